/*
 * Builds the HTML description of the epreuves of one etape, as a list with one item per epreuve. A
 * gel section and an activity epreuve get different texts. Both describe the time limit in one
 * sentence: the limit value from DateTimeUtils, followed by a clause from the shared penalty
 * helper that begins with " et" or ", mais" so it reads as the end of that sentence. Each item
 * ends with the Balise list from BaliseHtmlFormatter.
 */
package fr.ixvetec.desktop.raid_summary;

import fr.ixvetec.domain.core.balise.BaliseVector;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.epreuve.GelEpreuve;
import fr.ixvetec.domain.core.epreuve.TeamPenaltyCumulationType;
import fr.ixvetec.utils.DateTimeUtils;

/**
 * {@link EpreuveVector} and {@link Epreuve} to HTML
 *
 */
public class EpreuveHtmlFormatter {
    private EpreuveHtmlFormatter() {}

    /**
     * Convert a EpreuveVector to HTML to be used within another HTML element
     * @param epreuves
     * @return HTML representation of the EpreuveVector
     */
    static String _toHtml(EpreuveVector epreuves) {
        StringBuilder htmlCode = new StringBuilder("<ul>"); //$NON-NLS-1$
        // Entries keep the order of getVector, so the list matches the epreuve order of the etape.
        for (Epreuve epreuve : epreuves.getVector()) {
            if (epreuve instanceof GelEpreuve) {
                htmlCode.append(_toHtml((GelEpreuve) epreuve));
            } else {
                // Every entry that is not a GelEpreuve is cast to ActivityEpreuve, so any other
                // Epreuve subtype throws ClassCastException here.
                htmlCode.append(_toHtml((ActivityEpreuve)epreuve));
            }
        }
        htmlCode.append("</ul>"); //$NON-NLS-1$

        return htmlCode.toString();
    }

    /**
     * Convert a {@link ActivityEpreuve} to HTML
     * @param epreuve
     * @return HTML representation of the {@link ActivityEpreuve}
     */
    private static String _toHtml(ActivityEpreuve epreuve) {
        StringBuilder html = new StringBuilder();
        html.append("<li><b>Épreuve : ").append(epreuve.getName()); //$NON-NLS-1$
        // A trailing star marks an epreuve flagged as a variante.
        if (epreuve.isVariante()) {
            html.append(" *"); //$NON-NLS-1$
        }
        html.append("</b><br>"); //$NON-NLS-1$
        // A limit type outside these three cases appends nothing, and the line break below still
        // follows.
        switch (epreuve.getLimitType()) {
            case SANSLIMITE:
                html.append("Sans limite de temps"); //$NON-NLS-1$
                break;
            case AVECLIMITETEMPS:
                html.append("Avec limite de durée fixée à ") //$NON-NLS-1$
                    .append(DateTimeUtils.millisecondsToTimeAsString(epreuve.getDurationLimitInMs()));
                // Appended straight after the limit value, so the penalty clause completes the
                // same sentence.
                html.append(_timeLimitPenaltyToHtml(epreuve));
                break;
            case AVECLIMITEHORAIRE:
                html.append("Avec barrière horaire fixée à ") //$NON-NLS-1$
                    .append(DateTimeUtils.millisecondsToTimeAsString(epreuve.getTimeLimitInMs()));
                html.append(_timeLimitPenaltyToHtml(epreuve));
                break;
        }
        html.append("<br>"); //$NON-NLS-1$

        // Builds one sentence from a start part and an end part. For example, an epreuve timed
        // from the etape start whose finish is neither the etape finish nor the next epreuve's
        // first balise gives "Épreuve chronométrée entre le départ de l'étape et la dernière
        // balise validée de l'épreuve."
        if (epreuve.isTimed()) {
            html.append("Épreuve chronométrée entre "); //$NON-NLS-1$
            if (epreuve.isStartTimeEtapeStartTime()) {
                // This literal already contains the joining " et ", which the other branch appends
                // separately.
                html.append("le départ de l'étape et "); //$NON-NLS-1$
            }
            else {
                if(epreuve.isStartTheLastBaliseOfPreviousEpreuve()) {
                    html.append("la dernière balise validée dans l'épreuve précédente"); //$NON-NLS-1$
                } else {
                    html.append("la première balise validée de l'épreuve"); //$NON-NLS-1$
                }
                html.append(" et "); //$NON-NLS-1$
            }
            if (epreuve.isFinishTimeEtapeFinishTime()) {
                html.append("l'arrivée de l'étape."); //$NON-NLS-1$
            } else {
                if (epreuve.isFinishTheFirstBaliseOfNextEpreuve()) {
                    html.append("la première balise validée de l'épreuve suivante"); //$NON-NLS-1$
                } else {
                    html.append("la dernière balise validée de l'épreuve"); //$NON-NLS-1$
                }
                html.append("."); //$NON-NLS-1$
            }

            html.append("<br>"); //$NON-NLS-1$
        } else {
            html.append("Épreuve non chronométrée.<br>"); //$NON-NLS-1$
        }

        if (epreuve.isToBeDoneAfterPreviousEpreuve()) {
            html.append("Postes à valider après l'épreuve précédente.<br>"); //$NON-NLS-1$
        }

        if (epreuve.isToBeDoneBeforeNextEpreuve()) {
            html.append("Postes à valider avant l'épreuve suivante.<br>"); //$NON-NLS-1$
        }

        // A multiplier of 1 or less adds no line, so only a real scaling is shown.
        if (epreuve.getTimeMultiplier() > 1) {
            html.append("Temps de l'épreuve &#215; ").append(epreuve.getTimeMultiplier()).append(".<br>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (epreuve.isEnLigne()) {
            html.append("Postes à valider en ordre imposé.<br>"); //$NON-NLS-1$
        } else {
            html.append("Postes à valider en ordre libre.<br>"); //$NON-NLS-1$
        }
        if (epreuve.isToBeDoneAfterFinish()) {
            html.append("Epreuve effectuée après l'arrivée.<br>"); //$NON-NLS-1$
        }

        // Any cumulation type other than SUM or MERGE adds no line.
        if (epreuve.getTeamPenaltyCumulationType() == TeamPenaltyCumulationType.SUM) {
            html.append("Cumul des pénalités en équipe: par équipier.<br>"); //$NON-NLS-1$
        } else if (epreuve.getTeamPenaltyCumulationType() == TeamPenaltyCumulationType.MERGE) {
            html.append("Cumul des pénalités en équipe : par répartition.<br>"); //$NON-NLS-1$
        }

        // Balises
        BaliseVector baliseVector = epreuve.getBaliseVector();
        // The count is written without a line break and is directly followed by the Balise list.
        html.append("Nombre de balises : ").append(baliseVector.size()); //$NON-NLS-1$

        html.append(BaliseHtmlFormatter._toHtml(baliseVector));

        html.append("</li>"); //$NON-NLS-1$
        return html.toString();
    }

    /**
     * Convert a GelEpreuve to HTML
     * @param epreuve
     * @return HTML representation of the GelEpreuve
     */
    private static String _toHtml(GelEpreuve epreuve) {
        StringBuilder html = new StringBuilder();
        html.append("<li><b>Section de gel : ").append(epreuve.getName()).append("</b><br>"); //$NON-NLS-1$ //$NON-NLS-2$

        switch (epreuve.getLimitType()) {
            case SANSLIMITE:
                html.append("Sans limite de temps."); //$NON-NLS-1$
                break;
            case AVECLIMITETEMPS:
                html.append("Avec limite de durée fixée à ") //$NON-NLS-1$
                    .append(DateTimeUtils.millisecondsToTimeAsString(epreuve.getDurationLimitInMs()));
                html.append(_timeLimitPenaltyToHtml(epreuve));
                break;
            case AVECLIMITEHORAIRE:
                html.append("Avec limite horaire fixée à ") //$NON-NLS-1$
                    .append(DateTimeUtils.millisecondsToTimeAsString(epreuve.getTimeLimitInMs()));
                html.append(_timeLimitPenaltyToHtml(epreuve));
                break;
        }
        html.append("<br>"); //$NON-NLS-1$

        html.append("Gel du chronomètre entre "); //$NON-NLS-1$
        // The gel interval is given only by the first and last balise codes of the section's
        // vector.
        int firstBaliseCode = epreuve.getBaliseVector().getFirstBaliseCode();
        html.append("la balise ").append(_colorizeUnknownBalise(firstBaliseCode)).append(" et "); //$NON-NLS-1$ //$NON-NLS-2$
        int lastBaliseCode = epreuve.getBaliseVector().getLastBaliseCode();
        html.append("la balise ").append(_colorizeUnknownBalise(lastBaliseCode)).append("."); //$NON-NLS-1$ //$NON-NLS-2$
        html.append("<br>"); //$NON-NLS-1$

        // This sentence has no line break of its own, so the Balise list follows it directly.
        if (epreuve.isBackAndForth()) {
            html.append("Cette section est utilisée en aller-retour."); //$NON-NLS-1$
        }
        html.append(BaliseHtmlFormatter._toHtml(epreuve.getBaliseVector()));

        html.append("</li>"); //$NON-NLS-1$
        return html.toString();
    }

    /**
     * _Generate a HTML string for epreuve time limit penalty
     * @param epreuve
     * @return HTML string for epreuve time limit penalty
     */
    private static String _timeLimitPenaltyToHtml(Epreuve epreuve) {
        // Chooses one of four clauses depending on which penalties are positive. For example, 10
        // points, 5 minutes and an interval of 15 give " et pénalité de 10 points et " plus the
        // text for 300000 ms, then " par 15 mn de dépassement." With both values at zero or below,
        // the clause says that there is no penalty.
        int penaltyPoints = epreuve.getPenaltyPoints();
        int penaltyTimeInMn = epreuve.getPenaltyTimeInMn();

        StringBuilder html = new StringBuilder();
        if (penaltyTimeInMn > 0 && penaltyPoints > 0) {
            html.append(" et pénalité de ").append(penaltyPoints).append(" points et ") //$NON-NLS-1$ //$NON-NLS-2$
                .append(DateTimeUtils.millisecondsToTimeAsString(penaltyTimeInMn * 60L * 1000L))
                .append(" par ").append(epreuve.getPenaltyIntervalInMn()) //$NON-NLS-1$
                .append(" mn de dépassement."); //$NON-NLS-1$
        }
        else if (penaltyTimeInMn > 0) {
            html.append(" et pénalité de ") //$NON-NLS-1$
                .append(DateTimeUtils.millisecondsToTimeAsString(penaltyTimeInMn * 60L * 1000L))
                .append(" par ").append(epreuve.getPenaltyIntervalInMn()) //$NON-NLS-1$
                .append(" mn de dépassement."); //$NON-NLS-1$
        }
        else if (penaltyPoints > 0) {
            html.append(" et pénalité de ").append(penaltyPoints).append(" points par ") //$NON-NLS-1$ //$NON-NLS-2$
                .append(epreuve.getPenaltyIntervalInMn()).append(" mn de dépassement."); //$NON-NLS-1$
        } else {
            html.append(", mais sans pénalité de dépassement de temps."); //$NON-NLS-1$
        }

        return html.toString();
    }

    /**
     * _Generate a string with color if unknown balise
     * @param firstBaliseCode
     * @return The string with color if unknown balise
     */
    private static String _colorizeUnknownBalise(int firstBaliseCode) {
        String text;
        // A code of 0 is shown in red. Any other value is written as a plain number.
        if (firstBaliseCode == 0) {
            text = "<span style='color:red'>" + firstBaliseCode + "</span>"; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            text = firstBaliseCode + ""; //$NON-NLS-1$
        }
        return text;
    }
}
