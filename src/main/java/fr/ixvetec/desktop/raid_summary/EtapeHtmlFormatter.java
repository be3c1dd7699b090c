/*
 * Describes one etape in HTML: a coloured title, a start line, and a time-limit sentence. The
 * start time is shown only for a group start. For a duration limit or a clock-time limit, the
 * sentence continues with the penalty clause built by the private helper. The result has no outer
 * element and no trailing break, so ParcoursHtmlFormatter places it inside a list item ahead of
 * the variante content.
 */
package fr.ixvetec.desktop.raid_summary;

import fr.ixvetec.domain.core.StartType;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.utils.DateTimeUtils;

/**
 * Etape to HTML formatter.
 */
public class EtapeHtmlFormatter {
    private EtapeHtmlFormatter() {}

    /**
     * Convert a etape to HTML
     * @param etape
     * @return HTML representation of the etape
     */
    public static String toHtml(Etape etape) {
        StringBuilder html = new StringBuilder();

        html.append("<p style='color:#FE7E00;font-size:1.1em;font-weight:bold;'>Étape : ").append(etape.getName()).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$

        // Start
        StartType startType = etape.getStartType();
        html.append("Départ : ").append(startType.toString()); //$NON-NLS-1$
        // Only a GROUPE start has a common clock time, so no other start type shows a time.
        if (startType == StartType.GROUPE) {
            html.append(" à ").append(DateTimeUtils.millisecondsToTimeAsString(etape.getStartTimeInMs())); //$NON-NLS-1$
        }
        html.append("<br>"); //$NON-NLS-1$

        // Time limit
        switch (etape.getLimitType()) {
        // These three cases cover the limit types. Any other value adds no limit text.
        case SANSLIMITE:
            html.append("Sans limite de temps"); //$NON-NLS-1$
            break;
        case AVECLIMITETEMPS:
            html.append("Avec limite de durée fixée à ").append( //$NON-NLS-1$
                    DateTimeUtils.millisecondsToTimeAsString(etape.getDurationLimitInMs())
            );
            // The helper's clause starts with " et" or ", mais", so it extends the limit sentence
            // just written.
            html.append(_timeLimitToHtml(etape));
            break;
        case AVECLIMITEHORAIRE:
            html.append("Avec limite horaire fixée à ").append( //$NON-NLS-1$
                    DateTimeUtils.millisecondsToTimeAsString(etape.getTimeLimitInMs())
            );
            html.append(_timeLimitToHtml(etape));
            break;
        }

        return html.toString();
    }

    /**
     * _Generate a HTML string for etape time limit
     * @param etape
     * @return HTML string for etape time limit
     */
    private static String _timeLimitToHtml(Etape etape) {
        // The three getters are called again in each branch rather than stored. For example, 3
        // penalty points, no penalty time and an interval of 10 give " et pénalité de 3 points par
        // 10 mn de dépassement."
        StringBuilder html = new StringBuilder();
        if (etape.getPenaltyTimeInMn() > 0 && etape.getPenaltyPoints() > 0) {
            html.append(" et pénalité de ").append(etape.getPenaltyPoints()).append(" points et ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(DateTimeUtils.millisecondsToTimeAsString(etape.getPenaltyTimeInMn() * 60L * 1000L))
                    .append(" par ").append(etape.getPenaltyIntervalInMn()) //$NON-NLS-1$
                    .append(" mn de dépassement."); //$NON-NLS-1$
        } else if (etape.getPenaltyTimeInMn() > 0) {
            html.append(" et pénalité de ") //$NON-NLS-1$
                    .append(DateTimeUtils.millisecondsToTimeAsString(etape.getPenaltyTimeInMn() * 60L * 1000L))
                    .append(" par ").append(etape.getPenaltyIntervalInMn()) //$NON-NLS-1$
                    .append(" mn de dépassement."); //$NON-NLS-1$
        } else if (etape.getPenaltyPoints() > 0) {
            html.append(" et pénalité de ").append(etape.getPenaltyPoints()).append(" points par ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(etape.getPenaltyIntervalInMn()).append(" mn de dépassement."); //$NON-NLS-1$
        } else {
            html.append(", mais sans pénalité de dépassement de temps."); //$NON-NLS-1$
        }
        return html.toString();
    }
}
