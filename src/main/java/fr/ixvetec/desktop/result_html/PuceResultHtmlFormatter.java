/*
 * Builds one printable HTML page for a team's stage result, in either a complete, table-based
 * layout or a reduced, line-based one. The public entry point wraps the chosen body in an HTML
 * document, with the raid's print header and footer when they are set. Every private helper is
 * static and appends into a `StringBuilder` that is passed along, so the order of the calls is the
 * order of the page. The reduced layout takes its punch rows from the stage-wide punch-state
 * vector, using a running offset that advances epreuve by epreuve. The colorize helpers print zero
 * plainly, bonus values in blue and malus values in red.
 */
package fr.ixvetec.desktop.result_html;

import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.data.BalisePunchStateVector;
import fr.ixvetec.domain.result.data.BaliseResult;
import fr.ixvetec.domain.result.epreuve.PuceEpreuveResult;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Stateless utility; every member is static and nothing is kept between calls, so concurrent calls
 * share no data.
 */
public class PuceResultHtmlFormatter {
    /**
     * HTML character reference printed in place of a final time when an epreuve is not timed.
     */
    private static final String CROSS_CHARACTER = "&#10060;";
    /**
     * Cell opener used only by the reduced punch table; the matching closer is the next constant.
     */
    private static final String START_HTML_TABLE_COLUMN = "<td height=0>";
    private static final String END_HTML_TABLE_COLUMN = "</td>";

    /**
     * Returns a complete HTML document string. The header and footer strings are appended as they
     * are, so any markup they contain is rendered. `isReducedResult` picks `_generateReducedHtml`
     * over `_generateCompleteHtml`.
     */
    public static String generateHtmlForPuceResult(PuceEtapeResult puceEtapeResult, Raid raid, boolean isReducedResult) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang='fr-FR'><head><meta charset='UTF-8'></head><body>");

        // An empty header adds nothing at all, not even the two line breaks that follow a
        // non-empty one; the footer check below works the same way.
        if (!raid.getPrintHeader().isEmpty()) {
            html.append("<font size=3>").append(raid.getPrintHeader()).append("</font><br><br>");
        }

        if (isReducedResult) {
            html.append(_generateReducedHtml(puceEtapeResult));
        } else {
            html.append(_generateCompleteHtml(puceEtapeResult));
        }

        if (!raid.getPrintFooter().isEmpty()) {
            html.append("<br><font size=3>").append(raid.getPrintFooter()).append("</font>");
        }
        html.append("</body></html>");

        return html.toString();
    }

    /**
     * Lists the codes in the order `getCodes` yields them, each preceded by one space. For codes
     * 31, 45, 32 the text ends in "&nbsp;: 31 45 32". With no codes only the bold label remains.
     * It is package-visible so tests can check it directly.
     */
    @NotNull
    @VisibleForTesting
    static String _getCodesToHtml(PuceResult puceResult) {
        StringBuilder builder = new StringBuilder("<b>Ordre de validation</b>&nbsp;:");
        for (int number : puceResult.getCodes()) {
            builder.append(" ").append(number);
        }
        return builder.toString();
    }


    /**
     * The identification and team blocks sit side by side as cells of a single outer table row.
     * Below them come the stage totals, the stage details, the validation order and then one block
     * per epreuve.
     */
    private static String _generateCompleteHtml(PuceEtapeResult etape) {
        StringBuilder html = new StringBuilder();
        PuceResult puceResult = etape.getPuceResult();

        html.append("<table><tr>");
        _parcoursIdentificationComplete(html, puceResult);
        _equipeComplete(html, puceResult);
        html.append("</tr></table>");

        _globalResultOfEtapeComplete(etape, html);
        _etapeComplete(etape, html);
        html.append("<br>");
        html.append(_getCodesToHtml(puceResult));
        html.append("<br>");
        _epreuvesComplete(etape, html);

        return html.toString();
    }

    /**
     * Unlike the complete layout, the team comes before the parcours here, and the stage section
     * prints only its non-zero amounts.
     */
    private static String _generateReducedHtml(PuceEtapeResult etape) {
        StringBuilder html = new StringBuilder();
        PuceResult puceResult = etape.getPuceResult();

        _equipeReduced(html, puceResult);
        _parcoursIdentificationReduced(html, puceResult);
        _etapeReduced(etape, html, puceResult);
        html.append("<br>");
        html.append(_getCodesToHtml(puceResult));
        html.append("<br>");
        _epreuvesReduced(etape, html);

        return html.toString();
    }

    /**
     * Writes rows of up to four code/time pairs taken from `items`, from position `index + 1`
     * through `index + epreuveBaliseVectorSize`. For example, index 0 and size 6 give one row with
     * items 1 to 4 and a second row with items 5 and 6. A size of 0 writes only the header row.
     * The table is left open; `_epreuvesReduced` closes it.
     */
    private static void _baliseReduced(StringBuilder html, BalisePunchStateVector items, int index, int epreuveBaliseVectorSize) {
        html.append("<table style='font-size:70%' cellpadding='5'>");
        html.append("<tr align=center style='font-weight:bold'><th>code</th><th>heure</th><th>code</th><th>heure</th><th>code</th><th>heure</th><th>code</th><th>heure</th></tr>");

        // `j` steps by four, once per row. The loop condition already guarantees the first pair,
        // so only pairs two to four are guarded against running past the slice.
        for (int j = 0; j < epreuveBaliseVectorSize; j += 4) {
            html.append("<tr align=center>");
            html.append(START_HTML_TABLE_COLUMN).append("<b>").append(items.get(index + j + 1).getCode()).append("</b>").append(END_HTML_TABLE_COLUMN);
            html.append(START_HTML_TABLE_COLUMN).append(items.get(index + j + 1).getPunchTimeAsString()).append(END_HTML_TABLE_COLUMN);
            if (j + 1 < epreuveBaliseVectorSize) {
                html.append(START_HTML_TABLE_COLUMN).append("<b>").append(items.get(index + j + 2).getCode()).append("</b>").append(END_HTML_TABLE_COLUMN);
                html.append(START_HTML_TABLE_COLUMN).append(items.get(index + j + 2).getPunchTimeAsString()).append(END_HTML_TABLE_COLUMN);
            }
            if (j + 2 < epreuveBaliseVectorSize) {
                html.append(START_HTML_TABLE_COLUMN).append("<b>").append(items.get(index + j + 3).getCode()).append("</b>").append(END_HTML_TABLE_COLUMN);
                html.append(START_HTML_TABLE_COLUMN).append(items.get(index + j + 3).getPunchTimeAsString()).append(END_HTML_TABLE_COLUMN);
            }
            if (j + 3 < epreuveBaliseVectorSize) {
                html.append(START_HTML_TABLE_COLUMN).append("<b>").append(items.get(index + j + 4).getCode()).append("</b>").append(END_HTML_TABLE_COLUMN);
                html.append(START_HTML_TABLE_COLUMN).append(items.get(index + j + 4).getPunchTimeAsString()).append(END_HTML_TABLE_COLUMN);
            }
            html.append("</tr>");
        }
    }

    /**
     * Plain lines rather than table cells, matching the rest of the reduced layout.
     */
    private static void _parcoursIdentificationReduced(StringBuilder html, PuceResult puceResult) {
        html.append("<br><b>Parcours</b> : ").append(puceResult.getParcours().getName()).append("<br>");
        html.append("<b>Étape</b> : ").append(puceResult.getEtape().getName()).append("<br>");
    }

    /**
     * Opens the left cell of the outer row that `_generateCompleteHtml` starts; `_equipeComplete`
     * supplies the next cell.
     */
    private static void _parcoursIdentificationComplete(StringBuilder html, PuceResult puceResult) {
        html.append("<td valign='top'><table cellpadding='8'>");
        html.append("<tr><td><b>Parcours</b> : ").append(puceResult.getParcours().getName()).append("</td></tr>");
        html.append("<tr><td>Étape : ").append(puceResult.getEtape().getName()).append("</td></tr>");
        html.append("</table>");
    }

    
    /**
     * Four rows of three cells each. Second-based amounts are multiplied by 1000 and minute-based
     * ones by 60000, so every value reaches `DateTimeUtils.millisecondsToTimeAsString` in
     * milliseconds.
     */
    private static void _etapeComplete(PuceEtapeResult etape, StringBuilder html) {
        html.append("<b>Détails de l'étape</b><br><table style='font-size:80%' cellpadding='5'>");
        html.append("<tr><td>Heure de départ : ").append(DateTimeUtils.millisecondsToTimeAsString(etape.getStartTimeInMs())).append("</td>");
        html.append("<td>Temps de bonification : ");
        html.append(_colorizeBonusDate(etape.getBaliseBonusTimeInS() * 1000L)).append("</td>");
        html.append("<td>Points de bonification : ");
        html.append(etape.getBaliseBonusPoints()).append("</td></tr>");
        
        html.append("<tr><td>Heure d'arrivée : ").append(DateTimeUtils.millisecondsToTimeAsString(etape.getFinishTimeInMs())).append("</td>");
        html.append("<td>Temps de pénalité : ");
        // Penalty time adds the balise malus time and the epreuves' overrun penalty time before
        // converting. For example, 120 s plus 60 s gives 180 s, which is 180000 ms, shown in red.
        html.append(_colorizeMalusDate((etape.getBaliseMalusTimeInS() + etape.getEpreuvesTimeOverrunPenaltyTimeInS()) * 1000L)).append("</td>");
        html.append("<td>Points de pénalité : ");
        html.append(_colorizeMalusPoints(etape.getBaliseMalusPoints())).append("</td></tr>");
    
        html.append("<tr><td>Temps de course : ");
        html.append(DateTimeUtils.millisecondsToTimeAsString(etape.getCourseDurationInMs())).append("</td>");
        html.append("<td>Gel du chronomètre : ");
        html.append(DateTimeUtils.millisecondsToTimeAsString(etape.getGelDurationInMs())).append("</td>");
        html.append("<td>Temps additionnel (multiplicateur): ");
        // The multiplier amount is already in milliseconds, so it is passed on unconverted.
        html.append(_colorizeMalusDate(etape.getTotalTimeMultiplierInMs())).append("</td></tr>");
    
        html.append("<tr>");
        html.append("<td>Temps de dépassement : ").append(_colorizeMalusDate(etape.getTimeOverrunInMs())).append("</td>");
        // The overrun penalty points are negated before display. A penalty of 10 therefore appears
        // as a red "-10", and zero stays plain.
        html.append("<td>Pénalité de dépassement (pts) : ").append(_colorizeMalusPoints(-etape.getEtapeTimeOverrunPenaltyPoints())).append("</td>");
        // Minutes to milliseconds. For example, 5 min gives 5 × 1000 × 60 = 300000 ms.
        html.append("<td>Pénalité de dépassement (tps) : ").append(_colorizeMalusDate(etape.getEtapeTimeOverrunPenaltyTimeInMn() * 1000L * 60)).append("</td></tr>");
        html.append("</table>");
    }

    /**
     * The course time here is computed as finish minus start rather than read from
     * `getCourseDurationInMs` as in the complete layout. Every line after "Temps final" appears
     * only when its amount is non-zero.
     */
    private static void _etapeReduced(PuceEtapeResult etape, StringBuilder html, PuceResult puceResult) {
        html.append("<br>");
        html.append("<b>Départ</b> : ").append(DateTimeUtils.millisecondsToTimeAsString(etape.getStartTimeInMs())).append("<br>");
        html.append("<b>Arrivée</b> : ").append(DateTimeUtils.millisecondsToTimeAsString(etape.getFinishTimeInMs())).append("<br>");
        html.append("<b>Temps de course</b> : ").append(DateTimeUtils.millisecondsToTimeAsString(etape.getFinishTimeInMs() - etape.getStartTimeInMs())).append("<br>");
        html.append("<b>Temps final</b> : ").append(DateTimeUtils.millisecondsToTimeAsString(etape.getTotalTimeInMs())).append("<br>");
    
        // The bonus points are printed against the stage's total available points. That total
        // comes from the variante the parcours assigns to this team, so 40 bonus points out of a
        // possible 60 print as "40 / 60".
        if (etape.getBaliseBonusPoints() != 0) {
            html.append("<b>Points avant Bonif/Penal</b> : ");
            Variante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
            int totalPoints = variante.getEtapeEpreuveMap().getTotalPoints(puceResult.getEtape());
            html.append(etape.getBaliseBonusPoints()).append(" / ").append(totalPoints).append("<br>");
        }
        if (etape.getBaliseMalusPoints() != 0) {
            html.append("<b>Points de pénalité</b> : ").append(_colorizeMalusPoints(etape.getBaliseMalusPoints())).append("<br>");
        }
        // Epreuve and etape overrun points together, as in the result table's overrun column.
        final int overrunPenaltyPoints = etape.getEpreuvesTimeOverrunPenaltyPoints() + etape.getEtapeTimeOverrunPenaltyPoints();
        if (overrunPenaltyPoints != 0) {
            // Negated for the same reason as in the complete layout, so a positive penalty count
            // reads as a negative red number.
            html.append("<b>Points de pénalité de dépassement</b> : ").append(_colorizeMalusPoints(-overrunPenaltyPoints)).append("<br>");
        }
        if (etape.getTotalPoints() != 0) {
            html.append("<b>Total des points</b> : ").append(etape.getTotalPoints()).append("<br>");
        }
        if (etape.getBaliseBonusTimeInS() != 0) {
            html.append("<b>Temps de bonification</b> : ").append(_colorizeBonusDate(etape.getBaliseBonusTimeInS() * 1000L)).append("<br>");
        }
        // The test is on the sum, so this line is printed whenever the combined penalty time is
        // non-zero, whichever part contributes it.
        if (etape.getBaliseMalusTimeInS() + etape.getEpreuvesTimeOverrunPenaltyTimeInS() != 0) {
            html.append("<b>Temps de pénalité</b> : ").append(_colorizeMalusDate((etape.getBaliseMalusTimeInS() + etape.getEpreuvesTimeOverrunPenaltyTimeInS()) * 1000L)).append("<br>");
        }
        if (etape.getGelDurationInMs() != 0) {
            html.append("<b>Gel du chronomètre</b> :&nbsp;");
            html.append(DateTimeUtils.millisecondsToTimeAsString(etape.getGelDurationInMs())).append("<br>");
        }
        if (etape.getEtapeTimeOverrunPenaltyTimeInMn() != 0) {
            // Minutes to milliseconds, as in `_etapeComplete`.
            html.append("<b>Temps de pénalité pour dépassement</b> : ").append(_colorizeMalusDate(etape.getEtapeTimeOverrunPenaltyTimeInMn() * 1000L * 60)).append("<br>");
        }
    }

    /**
     * One block per epreuve, in the order of the result vector. Each block has a title, an
     * optional small note on the rules, a three-column summary table and then its balise table.
     */
    private static void _epreuvesComplete(PuceEtapeResult etape, StringBuilder html) {
        for (PuceEpreuveResult epreuveResult : etape.getEpreuvePuceResultVector()) {
            Epreuve epreuve = epreuveResult.getEpreuve();
            
            html.append("<br><b>").append(epreuve.getType().toCapitalizeString()).append("</b> : ").append(epreuve.getName());
            html.append("</br>");
            html.append("<span style='font-size:80%';>");

            // A multiplier of 1 or less is not mentioned.
            if (epreuve.getTimeMultiplier() > 1) {
                html.append(" (Multiplicateur de temps : ").append(epreuve.getTimeMultiplier()).append(" )<br>");
            }

            // The penalty rule is printed only for limited epreuves. It gives the points and
            // minutes added for each started interval as configured on the epreuve, not as
            // computed for this team.
            if (epreuve.getLimitType() != LimitType.SANSLIMITE) {
                html.append(" Pénalité pour dépassement : ").append(_colorizeMalusPoints(epreuve.getPenaltyPoints())).append(" pts");
                html.append(" et ").append(epreuve.getPenaltyTimeInMn()).append(" min pour chaque ").append(epreuve.getPenaltyIntervalInMn()).append(" min<br>");
            }

            html.append("</span>");
            
            html.append("<table style='font-size:80%' cellpadding='5'>");

            // The absolute value is taken, so a negative duration is printed as its positive
            // magnitude.
            html.append("<tr><td>Durée de la section : ").append(DateTimeUtils.millisecondsToTimeAsString(Math.abs(epreuveResult.getDurationInMs()))).append("</td>");
            html.append("<td>Temps de bonification : ");
            html.append(_colorizeBonusDate(epreuveResult.getBaliseBonusTimeInS() * 1000L)).append("</td>");
            html.append("<td>Points de bonification : ");
            html.append(_colorizeBonusPoints(epreuveResult.getBaliseBonusPoints())).append("</td></tr>");
            
            html.append("<tr><td>Total des points : ");
            html.append(epreuveResult.getTotalPoints()).append("</td>");
            html.append("<td>Temps de pénalité : ");
            html.append(_colorizeMalusDate(epreuveResult.getBaliseMalusTimeInS() * 1000L)).append("</td>");
            html.append("<td>Points de pénalité : ");
            html.append(_colorizeMalusPoints(epreuveResult.getBaliseMalusPoints())).append("</td></tr>");
            
            html.append("<tr><td>Temps final : ");
            // Only timed epreuves show a final time; the others show the cross reference instead.
            if (epreuve.isTimed()) {
                html.append(DateTimeUtils.millisecondsToTimeAsString(epreuveResult.getTotalTimeInMs())).append("</td>");
            } else {
                html.append(CROSS_CHARACTER).append("</font><br>");
            }

            html.append("</td></tr>");

            html.append("<tr>");
            html.append("<td>Temps de dépassement : ").append(_colorizeMalusDate(epreuveResult.getTimeOverrunInMs()));
            html.append("<td>Pénalité de dépassement (pts) : ");
            html.append(_colorizeMalusPoints(-epreuveResult.getTimeOverrunPenaltyPoints())).append("</td>");
            html.append("<td>Pénalité de dépassement (tps) : ");
            html.append(_colorizeMalusDate(epreuveResult.getTimeOverrunPenaltyTimeInS() * 1000L)).append("</td></tr></table>");

            _balisesComplete(epreuveResult, html);
        }
    }

    /**
     * Lays out the balise results three per row, with four cells per balise. For example, 7
     * balises give rows starting at 0, 3 and 6, and the last row holds only one balise. Missing
     * slots in the last row are simply not written.
     */
    private static void _balisesComplete(PuceEpreuveResult epreuveResult, StringBuilder html) {
        html.append("<table style='font-size:70%;' cellpadding='5'>");

        html.append("<tr align=center style='font-weight:bold'><th>code</th><th>heure</th><th>pénalité<br>points</th><th>pénalité<br>temps</th>");
        html.append("<th>code</th><th>heure</th><th>pénalité<br>points</th><th>pénalité<br>temps</th>");
        html.append("<th>code</th><th>heure</th><th>pénalité<br>points</th><th>pénalité<br>temps</th></tr>");
        
        for (int j = 0; j < epreuveResult.getBaliseResultVector().size(); j += 3) {
            html.append("<tr>");
            for (int k = 0; k < 3; k++) {
                if (epreuveResult.getBaliseResultVector().size() > j + k) {
                    BaliseResult baliseResult = epreuveResult.getBaliseResultVector().get(j + k);
                    html.append("<td><b>").append(baliseResult.getBaliseCode()).append("</b></td>");
                    html.append("<td>");
                    // An unpunched balise shows "PM" where the punch time would go.
                    if (baliseResult.isPunched()) {
                        html.append(DateTimeUtils.millisecondsToTimeAsString(baliseResult.getPunchTimeInMs()));
                    } else {
                        html.append("PM").append("</td>");
                    }
                    // `_sign` adds "+" only for positive amounts; negative point amounts already
                    // carry their own minus from the number.
                    html.append("<td>").append(_sign(baliseResult.getPenaltyPoints())).append(baliseResult.getPenaltyPoints()).append("</td>");
                    html.append("<td>").append(_sign(baliseResult.getPenaltyTimeInS())).append(DateTimeUtils.millisecondsToTimeAsString(baliseResult.getPenaltyTimeInS() * 1000L)).append("</td>");
                }
            }
            html.append("</tr>");
        }
        html.append("</table>");
    }
    
    /**
     * `index` is a running offset into the stage-wide punch-state vector. Each epreuve reads the
     * next slice, sized by its own balise count. For example, epreuves with 5 and 3 balises read
     * items 1 to 5 and then 6 to 8. This relies on the epreuve order matching the order of the
     * punch vector.
     */
    private static void _epreuvesReduced(PuceEtapeResult etape, StringBuilder html) {
        int index = 0;
        for (PuceEpreuveResult epreuveResult : etape.getEpreuvePuceResultVector()) {
            Epreuve epreuve = epreuveResult.getEpreuve();
            html.append("<br><b>Épreuve</b> : ").append(epreuve.getName()).append("<br>");
            html.append("<font size=3>Durée de la section : ").append(DateTimeUtils.millisecondsToTimeAsString(Math.abs(epreuveResult.getDurationInMs()))).append("</font>").append("<br>");

            html.append("<font size=3>Temps final : ");
            if (epreuve.isTimed()) {
                html.append(DateTimeUtils.millisecondsToTimeAsString(epreuveResult.getTotalTimeInMs())).append("</font><br>");
            } else {
                html.append(CROSS_CHARACTER).append("</font><br>");
            }
            _baliseReduced(html, etape.getBalisePunchStateVector(), index, epreuveResult.getBaliseResultVector().size());
            // The offset must advance after the slice is written, otherwise the next epreuve would
            // repeat this one's punches.
            index += epreuveResult.getBaliseResultVector().size();
            // Closes the table that `_baliseReduced` opened and left open.
            html.append("</table>");
        }
    }

    /**
     * Right-hand cell of the outer row. It holds the bib number, the team name and a nested table
     * of team members, each rendered through `toString`.
     */
    private static void _equipeComplete(StringBuilder html, PuceResult puceResult) {
        html.append("<td><table cellpadding='8'>");
            
        html.append("<tr><td>Dossard : ").append(puceResult.getEquipe().getDossard()).append("</td></tr>");
        html.append("<tr><td>Équipe : ").append(puceResult.getEquipe().getName()).append("</td></tr>");
        html.append("<td><table cellpadding='0'>");
            
        for (Equipier equipier : puceResult.getEquipe().getEquipierVector()) {
            html.append("<tr><td><span style='font-size:85%'>").append(equipier.toString()).append("</span><br></td></tr>");
        }

        html.append("</table></td>");
        html.append("</table></td>");
    }

    /**
     * Compared with the complete layout, this version also shows the team's chip ids and its
     * category's long name.
     */
    private static void _equipeReduced(StringBuilder html, PuceResult puceResult) {
        html.append("<b>Dossard</b> : ").append(puceResult.getEquipe().getDossard()).append("<br>");
        html.append("<b>Puce</b> : ").append(puceResult.getEquipe().getPuceIdsAsString()).append("<br>");
        html.append("<b>Équipe</b> : ").append(puceResult.getEquipe().getName()).append("<br>");

        for (Equipier equipier : puceResult.getEquipe().getEquipierVector()) {
            html.append("<span style='font-size:85%'>").append(equipier.toString()).append("</span><br>");
        }
        html.append("<b>Catégorie</b> : ").append(puceResult.getEquipe().getCategorie().getLongName()).append("<br>");
    }

    /**
     * Stage totals printed above the detailed table: the final total time and the total points.
     */
    private static void _globalResultOfEtapeComplete(PuceEtapeResult etape, StringBuilder html) {
        html.append("<b>Résultats de l'étape</b><br>");
        html.append("<span style='font-size:80%'>Temps total final : ");
        html.append(DateTimeUtils.millisecondsToTimeAsString(etape.getTotalTimeInMs()));
        html.append("</span><br>");
        html.append("<span style='font-size:80%'>Total des points : ");
        html.append(etape.getTotalPoints());
        html.append("</span><br><br>");
    }

    /**
     * Zero is returned as plain text. Any other value, negative ones included, is wrapped in a
     * blue span.
     */
    @NotNull
    private static String _colorizeBonusPoints(int baliseBonusPoints) {
        if (baliseBonusPoints == 0) {
            return baliseBonusPoints + "";
        }
        return "<span style='color:blue'>" + baliseBonusPoints + "</span>";
    }

    /**
     * Takes milliseconds. A zero duration is formatted without colour, and any other duration is
     * wrapped in blue.
     */
    @NotNull
    private static String _colorizeBonusDate(long timeOverrunInMs) {
        if (timeOverrunInMs == 0) {
            return DateTimeUtils.millisecondsToTimeAsString(timeOverrunInMs);
        }
        return "<span style='color:blue'>" + DateTimeUtils.millisecondsToTimeAsString(timeOverrunInMs) + "</span>";
    }

    /**
     * Same rule as the bonus version but red; callers negate overrun penalty points before passing
     * them here.
     */
    @NotNull
    private static String _colorizeMalusPoints(int baliseMalusPoints) {
        if (baliseMalusPoints == 0) {
            return baliseMalusPoints + "";
        }
        return "<span style='color:red'>" + baliseMalusPoints + "</span>";
    }

    /**
     * Takes milliseconds. Zero is formatted without colour, and any other value is wrapped in red.
     */
    @NotNull
    private static String _colorizeMalusDate(long timeOverrunInMs) {
        if (timeOverrunInMs == 0) {
            return DateTimeUtils.millisecondsToTimeAsString(timeOverrunInMs);
        }
        return "<span style='color:red'>" + DateTimeUtils.millisecondsToTimeAsString(timeOverrunInMs) + "</span>";
    }

    /**
     * Returns "+" only for strictly positive values; zero and negatives return an empty string.
     * `int` penalty points widen to `long` on the call.
     */
    private static String _sign(long time) {
        return time > 0 ? "+" : "";
    }
}
