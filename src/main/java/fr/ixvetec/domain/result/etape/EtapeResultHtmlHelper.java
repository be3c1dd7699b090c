/*
 * Renders etape results as a compact HTML table with six columns: rank, dossard, equipe,
 * categorie, points and time. The header row and each data row must list these cells in the same
 * order. Rows alternate white and light grey backgrounds. Text taken from equipes is escaped
 * before insertion, while numbers and formatted times are appended directly.
 */
package fr.ixvetec.domain.result.etape;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

final class EtapeResultHtmlHelper {

    /**
     * The header cells are localized through L10n, and each one must match a data cell written by
     * getTableDataAsHtml.
     */
    static String getTableColumnHeadersAsHtml() {
        return "<tr style='font-weight: bold;text-align:center'>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.rank.title") + "</td>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.dossard.title") + "</td>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.equipe.title") + "</td>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.categorie.title") + "</td>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.points.title") + "</td>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.temps.title") + "</td>"
                + "</tr>";
    }

    static String getTableDataAsHtml(List<EtapePuceResult> dataColumns, boolean enabledDisplayTeammate) {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < dataColumns.size(); i++) {
            html.append("<tr style='");
            // Even indexes are white, so the first row (i = 0) is always white.
            if (i % 2 == 0) {
                html.append("background-color:#FFF;");
            } else {
                html.append("background-color:#EAEAEA;");
            }
            html.append("text-align:center'>");
            EtapePuceResult result = dataColumns.get(i);
            // A negative rank is displayed as NC instead of a number.
            if (result.getRank() < 0) {
                html.append("<td style='" + "background-color:#008000;color:#FFF;" + "'>NC</td>");
            } else {
                html.append("<td style='" + "background-color:#008000;color:#FFF;" + "'>" + result.getRank() + "</td>");
            }
            Equipe equipe = result.getEquipe();
            html.append("<td>").append(_escapeHtml(String.valueOf(equipe.getDossard()))).append("</td>");
            String equipeText;
            // With teammates enabled the cell reads as the name followed by the equipier names in
            // parentheses, and the whole string is escaped together.
            if (enabledDisplayTeammate) {
                equipeText = equipe.getName() + " (" + equipe.getEquipierNamesAsString() + ")";
            } else {
                equipeText = equipe.getName();
            }
            html.append("<td style='text-align:left'>").append(_escapeHtml(equipeText)).append("</td>");
            html.append("<td>").append(_escapeHtml(equipe.getCategorie().getShortName())).append("</td>");
            html.append("<td>").append(result.getTotalPoints()).append("</td>");
            // The total time is held in milliseconds and is formatted by DateTimeUtils.
            html.append("<td>").append(DateTimeUtils.millisecondsToTimeAsString(result.getTotalTimeInMs())).append("</td>");
            html.append("</tr>");
        }
        return html.toString();
    }

    /**
     * Replaces the five characters & < > " ' with entities, so "Tom's A&B" becomes "Tom&#39;s
     * A&amp;B". A null input returns null.
     */
    private static String _escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
