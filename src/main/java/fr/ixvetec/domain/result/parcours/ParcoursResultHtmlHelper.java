/*
 * Renders a parcours ranking as inline-styled HTML table rows: a header row and one row per result
 * for the full list, and a header row plus classified rows for the podium. Rows are read in the
 * order stored in the ParcoursPuceResultVector, so sorting and ranking must already be done. The
 * list header and list data methods go in pairs and must receive the same withPoints flag.
 */
package fr.ixvetec.domain.result.parcours;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.utils.DateTimeUtils;

/**
 * HTML rows for the result page and the podium. Data cells must follow the header cells in order
 * (six, or five without the points column), and there is no puce column, unlike the table data.
 */
final class ParcoursResultHtmlHelper {

    static String getTableColumnHeadersAsHtml(boolean withPoints) {
        // Without points the points header cell is left out, matching the data rows.
        String pointColumnHeader = withPoints ?
            "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.points.title") + "</td>" : "";
        return
            "<tr style='font-weight: bold;text-align:center'>" +
                "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.rank.title") + "</td>" +
                "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.dossard.title") + "</td>" +
                "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.equipe.title") + "</td>" +
                "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.categorie.title") + "</td>" +
                pointColumnHeader +
                "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>" + L10n.getString("table_header.column.temps.title") + "</td>" +
                "</tr>";
    }

    /**
     * Rows alternate white and light grey by position. The rank cell is green and shows NC for a
     * negative rank. The equipe cell adds the equipier names in brackets when
     * enabledDisplayTeammate is set.
     */
    static String getTableDataAsHtml(ParcoursPuceResultVector dataColumns, boolean enabledDisplayTeammate, boolean withPoints) {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < dataColumns.size(); i++) {
            html.append("<tr style='");
            if (i % 2 == 0) {
                html.append("background-color:#FFF;");
            } else {
                html.append("background-color:#EAEAEA;");
            }
            html.append("text-align:center'>");

            ParcoursPuceResult result = dataColumns.get(i);
            if (result.getRank() < 0) {
                html.append("<td style='").append("background-color:#008000;color:#FFF;").append("'>NC</td>");
            } else {
                html.append("<td style='").append("background-color:#008000;color:#FFF;").append("'>").append(result.getRank()).append("</td>");
            }
            Equipe equipe = result.getEquipe();
            html.append("<td>").append(equipe.getDossard()).append("</td>");

            String equipeNameText;
            if (enabledDisplayTeammate) {
                equipeNameText = equipe.getName() +
                    " (" +
                    equipe.getEquipierNamesAsString() +
                    ")";
            } else {
                equipeNameText = equipe.getName();
            }
            html.append("<td style='text-align:left'>").append(equipeNameText).append("</td>");
            html.append("<td>").append(equipe.getCategorie().getShortName()).append("</td>");

            // Must match the withPoints given to the header so each cell stays under its title.
            if (withPoints) {
                html.append("<td>").append(result.getTotalPoints()).append("</td>");
            }
            html.append("<td>").append(DateTimeUtils.millisecondsToTimeAsString(result.getTotalTimeInMs())).append("</td>");

            html.append("</tr>");
        }

        return html.toString();
    }

    /**
     * Six columns, always including points, matching the cells of getPodiumRowDataAsHtml.
     */
    static String getPodiumHeadersAsHtml() {
        return
            "<tr style='font-weight: bold;text-align:center'>" +
                "<td style='border:1px solid #000;'>" + L10n.getString("table_header.column.rank.title") + "</td>" +
                "<td style='border:1px solid #000;'>" + L10n.getString("table_header.column.dossard.title") + "</td>" +
                "<td style='border:1px solid #000;'>" + L10n.getString("table_header.column.equipe.title") + "</td>" +
                "<td style='border:1px solid #000;'>" + L10n.getString("table_header.column.categorie.title") + "</td>" +
                "<td style='border:1px solid #000;'>" + L10n.getString("table_header.column.points.title") + "</td>" +
                "<td style='border:1px solid #000;'>" + L10n.getString("table_header.column.temps.title") + "</td>" +
                "</tr>";
    }

    /**
     * Looks only at the first podiumSize rows and skips non-classified ones among them. Example: a
     * podium of 3 over 2 classified rows and 1 non-classified row prints 2 rows. A zero or
     * negative size gives an empty string.
     */
    static String getPodiumRowDataAsHtml(ParcoursPuceResultVector dataColumns, int podiumSize) {
        StringBuilder html = new StringBuilder();
        int size = Math.min(dataColumns.size(), podiumSize);
        for (int i = 0; i < size; ++i) {
            ParcoursPuceResult result = dataColumns.get(i);
            if (result.getRank() >= 0) {
                html.append("<tr>");

                html.append("<td>").append(result.getRank()).append("</td>");
                html.append("<td>").append(result.getEquipe().getDossard()).append("</td>");
                Equipe equipe = result.getEquipe();
                html.append("<td><b>").append(equipe.getName()).append("</b>");
                // Each equipier goes on its own line under the bold equipe name, written with its
                // toString.
                for (Equipier equipier : equipe.getEquipierVector()) {
                    html.append("<br>").append(equipier.toString());
                }
                html.append("</td>");
                html.append("<td>").append(equipe.getCategorie().getShortName()).append("</td>");

                // The podium always shows points, unlike the list, whose points column is
                // optional.
                html.append("<td>").append(result.getTotalPoints()).append("</td>");
                html.append("<td>").append(DateTimeUtils.millisecondsToTimeAsString(result.getTotalTimeInMs())).append("</td>");

                html.append("</tr>");
            }
        }

        return html.toString();
    }
}
