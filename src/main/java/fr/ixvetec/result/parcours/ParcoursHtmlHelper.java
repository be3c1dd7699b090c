/*
 * Builds HTML row fragments for course results: a full ranking table and a shorter podium table,
 * each with its own header row. Each header method emits six localized titles (rank, bib, team,
 * category, points, time), and each data method emits cells in that same order so columns line up.
 * Results are read by index from a ParcoursPuceResultVector. A negative rank is shown as NC in the
 * full table and is left out of the podium. None of the methods emits a table tag, only tr rows.
 */
package fr.ixvetec.result.parcours;

import fr.ixvetec.L10n;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.Equipier;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

final class ParcoursHtmlHelper {

    /**
     * Header cell style for the full ranking table: white text on a black fill with padding.
     */
    private final static String START_OF_TABLE_HEADER_COLUMN1 = "<td style='background-color:#000;" +
            "color:#FFF;padding:5px 3px 5px 3px;'>";

    /**
     * Header cell style for the podium table, which uses a plain black border instead of a fill.
     */
    private final static String START_OF_TABLE_HEADER_COLUMN2 = "<td style='border:1px solid #000;'>";
    private final static String END_OF_TABLE_COLUMN = "</td>";
    private final static String END_OF_TABLE_ROW = "</tr>";


    /**
     * Gives the six column titles for getTableDataAsHtml, so adding or moving a column means
     * changing both methods together.
     */
    static String getTableColumnHeadersAsHtml() {
        return "<tr align=center style='font-weight: bold;text-align:center'>" +
                START_OF_TABLE_HEADER_COLUMN1 + L10n.getString("table_header.column.rank.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN1 + L10n.getString("table_header.column.dossard.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN1 + L10n.getString("table_header.column.equipe.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN1 + L10n.getString("table_header.column.categorie.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN1 + L10n.getString("table_header.column.points.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN1 + L10n.getString("table_header.column.temps.title") + END_OF_TABLE_COLUMN +
                END_OF_TABLE_ROW;
    }

    static String getTableDataAsHtml(ParcoursPuceResultVector dataColumns, boolean enabledDisplayTeammate) {
        StringBuilder html = new StringBuilder();

        for(int i=0; i<dataColumns.size(); i++) {
            html.append("<tr style=");
            // Rows alternate by index, so index 0 is white, index 1 is grey and index 2 is white
            // again.
            if(i%2==0) {
                html.append("background-color:#FFF;");
            } else {
                html.append("background-color:#EAEAEA;");
            }
            html.append(" align=center>");

            ParcoursPuceResult result = dataColumns.get(i);
            // A negative rank marks an unclassified team. It still gets a row, with NC in the same
            // green rank cell instead of a number.
            if(result.getRank()<0) {
                html.append("<td style='").append("background-color:#008000;color:#FFF;")
                        .append("'>NC</td>");
            } else {
                html.append("<td style='").append("background-color:#008000;color:#FFF;")
                        .append("'>").append(result.getRank()).append(END_OF_TABLE_COLUMN);
            }

            Equipe equipe = result.getEquipe();
            html.append("<td>").append(equipe.getBib()).append(END_OF_TABLE_COLUMN);

            String equipeText;
            // When the flag is set, the team cell reads as the name followed by getEquipierNames
            // in parentheses. Otherwise it holds only the name.
            if(enabledDisplayTeammate) {
                equipeText = equipe.getName() + " (" + equipe.getEquipierNames() + ")";
            } else {
                equipeText = equipe.getName();
            }
            html.append("<td>").append(equipeText).append(END_OF_TABLE_COLUMN);
            html.append("<td>").append(equipe.getCategorie().getShortName()).append(END_OF_TABLE_COLUMN);
            html.append("<td>").append(result.getTotalPoints()).append(END_OF_TABLE_COLUMN);
            // The total time is held in milliseconds and is formatted by DateTimeUtils for
            // display.
            html.append("<td>").append(DateTimeUtils.millisecondsToTimeAsString(result.getTotalTime())).append(END_OF_TABLE_COLUMN);

            html.append(END_OF_TABLE_ROW);
        }

        return html.toString();
    }

    /**
     * Gives the same six titles in the same order as the full table header, but in bordered cells
     * for the podium.
     */
    static String getPodiumHeadersAsHtml() {
        return("<tr style='font-weight: bold;text-align:center'>" +
                START_OF_TABLE_HEADER_COLUMN2 + L10n.getString("table_header.column.rank.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN2 + L10n.getString("table_header.column.dossard.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN2 + L10n.getString("table_header.column.equipe.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN2 + L10n.getString("table_header.column.categorie.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN2 + L10n.getString("table_header.column.points.title") + END_OF_TABLE_COLUMN +
                START_OF_TABLE_HEADER_COLUMN2 + L10n.getString("table_header.column.temps.title") + END_OF_TABLE_COLUMN +
                END_OF_TABLE_ROW);
    }

    static String getPodiumRowDataAsHtml(ParcoursPuceResultVector dataColumns, int podiumSize) {
        StringBuilder html = new StringBuilder();
        // Looks at no more than podiumSize entries. With 10 results and podiumSize 3, only indices
        // 0 to 2 are checked. A zero or negative podiumSize gives an empty string.
        int size = Math.min(dataColumns.size(), podiumSize);

        for (int i = 0; i < size; i++) {
            ParcoursPuceResult result = dataColumns.get(i);
            // An unranked entry inside the first podiumSize is skipped and not replaced by a later
            // one. If index 1 has a negative rank and podiumSize is 3, only two rows come out.
            if (result.getRank() >= 0) {
                html.append("<tr>");
                // Rang
                html.append("<td>").append(result.getRank()).append(END_OF_TABLE_COLUMN);
                // Dossard
                html.append("<td>").append(result.getEquipe().getBib()).append(END_OF_TABLE_COLUMN);
                // Nom
                Equipe equipe = result.getEquipe();
                // The team name is bold, and each teammate follows on its own line inside the same
                // cell, using Equipier.toString.
                html.append("<td><b>").append(equipe.getName()).append("</b>");
                List<Equipier> equipierVector = equipe.getEquipierVector();
                for(Equipier equipier: equipierVector) {
                    html.append("<br>").append(equipier.toString());
                }
                html.append(END_OF_TABLE_COLUMN);
                // Catégorie
                html.append("<td>").append(equipe.getCategorie().getShortName()).append(END_OF_TABLE_COLUMN);
                // Points totaux
                html.append("<td>").append(result.getTotalPoints()).append(END_OF_TABLE_COLUMN);
                // Temps total
                html.append("<td>").append(DateTimeUtils.millisecondsToTimeAsString(result.getTotalTime())).append(END_OF_TABLE_COLUMN);
                html.append(END_OF_TABLE_ROW);
            }
        }

        return html.toString();
    }
}
