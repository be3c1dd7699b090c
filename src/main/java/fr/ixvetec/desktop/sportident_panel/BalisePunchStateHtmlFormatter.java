/*
 * Renders a punch-state vector as an HTML table for a Swing label. The table has three rows: a
 * summary of missing and unexpected punches, a colour-coded list of every code, and any codes
 * punched outside the course. The counting helpers are shared by the summary and visible to tests.
 * Every method builds HTML from values, and the only state is one constant.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.domain.result.data.BalisePunchState;
import fr.ixvetec.domain.result.data.BalisePunchStateVector;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;

import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

class BalisePunchStateHtmlFormatter {
    private static final String END_TABLE_COLUMN_HTML = "</td>";

    static String toHtml(BalisePunchStateVector balisePunchStateVector) {
        return "<html><table width=100%><tr>" + _summaryToHtml(balisePunchStateVector) + "</tr><tr>"
                + _codesStateToHtml(balisePunchStateVector) + "</tr><tr>"
                + _additionalCodesToHtml(balisePunchStateVector.getAdditionalCodes()) + "</tr></table></html>";
    }

    @VisibleForTesting
    static String _additionalCodesToHtml(List<Integer> extraCodes) {
        StringBuilder html = new StringBuilder();
        if (!extraCodes.isEmpty()) {
            html.append("<font color=blue>Postes hors parcours&nbsp;: ");
            for (int extraCode : extraCodes) {
                html.append(extraCode).append(" ");
            }
            html.deleteCharAt(html.length() - 1);
            html.append("</font>");
        }
        return html.toString();
    }

    @VisibleForTesting
    static int _getNumberOfMispunchedBalises(BalisePunchStateVector balisePunchStateVector) {
        int counter = 0;
        for (BalisePunchState balisePunchState : balisePunchStateVector) {
            if (!balisePunchState.isPunched() && balisePunchState.isToBePunched()) {
                counter++;
            }
        }
        return counter;
    }

    @VisibleForTesting
    static int _getNumberOfWrongPunchedBalises(BalisePunchStateVector balisePunchStateVector) {
        int counter = 0;
        for (BalisePunchState balisePunchState : balisePunchStateVector) {
            if (balisePunchState.isPunched() && !balisePunchState.isToBePunched()) {
                counter++;
            }
        }
        return counter;
    }

    private static String _codesStateToHtml(BalisePunchStateVector balisePunchStateVector) {
        StringBuilder html = new StringBuilder();
        html.append("<p style='font-family: monospace;font-size:11px'>");
        // Reads the vector's last entry before the loop, so the vector must not be empty. If that
        // entry is unpunched, a red "AAA" marker is put in front of the codes.
        if (!balisePunchStateVector.get(balisePunchStateVector.size() - 1).isPunched()) {
            html.append("<font color=red>AAA</font>");
        }
        for (BalisePunchState balisePunchState : balisePunchStateVector) {
            String code;
            // The start code is shown as a padded "D" and the finish code as "A"; every other code
            // goes through _formatInteger for width alignment.
            if (balisePunchState.getCode() == PuceEtapeResult.START_CODE) {
                code = "&nbsp;D&nbsp;";
            } else if (balisePunchState.getCode() == PuceEtapeResult.FINISH_CODE) {
                code = "A";
            } else {
                code = _formatInteger(balisePunchState.getCode());
            }
            // Colours: expected and punched green, expected but missed red, unexpected but punched
            // magenta, unexpected and unpunched green.
            if (balisePunchState.isToBePunched()) {
                if (balisePunchState.isPunched()) {
                    html.append("<font color=green>");
                } else {
                    html.append("<font color=red>");
                }
            } else {
                if (balisePunchState.isPunched()) {
                    html.append("<font color=#FF00FF>");
                } else {
                    html.append("<font color=green>");
                }
            }
            html.append(code).append("</font> ");
        }
        html.append("</p>");
        return html.toString();
    }

    private static String _summaryToHtml(BalisePunchStateVector balisePunchStateVector) {
        StringBuilder html = new StringBuilder("<table style='border:1px solid #000;width:100%;' >");
        html.append("<td style='background-color:green;'><span style='font-size:120%;color:white;font-weight:bold'>BILAN</span></td>");
        // With 2 missing and 0 decoys, only the red "Postes manquants : 2" cell follows BILAN.
        int pmCount = _getNumberOfMispunchedBalises(balisePunchStateVector);
        if (pmCount > 0) {
            html.append("<td width=100% center><span style='color:red;font-size:120%;'>")
                    .append(" Postes manquants : ")
                    .append(pmCount)
                    .append("</span></td>");
        }
        int wpCount = _getNumberOfWrongPunchedBalises(balisePunchStateVector);
        if (wpCount > 0) {
            html.append("<td width=100% center><span style='color:#FF00FF;font-size:120%;'>")
                    .append(" Postes leurres : ")
                    .append(wpCount)
                    .append("</span></td>");
        }
        // The thumbs-up cell appears only when both counts are zero.
        if (pmCount == 0 && wpCount == 0) {
            html.append("<td width=100%><span style='font-size:120%;'>&nbsp;&#x1F44D;</span></td>");
        }
        html.append("</table>");
        return html.toString();
    }

    private static String _formatInteger(int code) {
        // Codes below 100 are padded with a transparent digit to keep columns aligned
        if (code < 100) {
            return code + "<font color='#ffffff00'>0</font>";
        }
        return "" + code;
    }
}
