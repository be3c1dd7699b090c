/*
 * Builds the HTML table rows for etape rankings: one header row and one row per PuceEtapeResult,
 * using the same column order in both. The columns are rank, dossard, team, categorie, optionally
 * points, then time, so header and data must be built with the same withPoints flag. Rows are
 * shaded alternately, and unranked entries show NC instead of a number. Text taken from team and
 * categorie names passes through _escapeHtml so that it cannot break the markup. An empty result
 * list produces an empty string, which lets callers leave out an empty table.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

/**
 * Cette classe est juste une classe utilitaire pour la création du code HTML des
 * classements du raid
 */
final class EtapeResultHtmlFormatter {

    private EtapeResultHtmlFormatter() {
        // Ajout d'un constructeur privé pour cacher le constructeur public
    }

    /**
     * Cette méthode retourne un code HTML correspondant à la ligne d'entête d'un
     * tableau
     * de résultats.
     *
     * @param withPoints devrions-nous avoir une colonne s'il y a des points
     * @return HTML table header as HTML code
     */
    static String getTableHeaderAsHtml(boolean withPoints) {
        // The points header cell is an empty string when withPoints is false, so the column
        // disappears entirely rather than leaving an empty cell.
        String pointColumnHeader = withPoints ? "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>"
                + L10n.getString("table_header.column.points.title") + "</td>" : "";

        return "<tr style='font-weight: bold;text-align:center'>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>"
                + L10n.getString("table_header.column.rank.title")
                + "</td>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>"
                + L10n.getString("table_header.column.dossard.title")
                + "</td>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>"
                + L10n.getString("table_header.column.equipe.title")
                + "</td>"
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>"
                + L10n.getString("table_header.column.categorie.title")
                + "</td>"
                + pointColumnHeader
                + "<td style='background-color:#000;color:#FFF;padding:5px 3px 5px 3px;'>"
                + L10n.getString("table_header.column.temps.title")
                + "</td>"
                + "</tr>";
    }

    static String getTableDataAsHtml(List<PuceEtapeResult> dataColumns, boolean enabledDisplayTeammate,
            boolean withPoints) {
        StringBuilder html = new StringBuilder();
        // Row index i drives the shading; with no results the loop never runs and the method
        // returns an empty string.
        for (int i = 0; i < dataColumns.size(); i++) {
            // première colonne avec le style
            html.append("<tr style='");
            // Even indexes are white and odd ones grey, so rows 0, 1, 2 come out white, grey,
            // white.
            if (i % 2 == 0) {
                // lignes paires
                html.append("background-color:#FFF;");
            } else {
                // lignes impaires
                html.append("background-color:#EAEAEA;");
            }
            // Pour l'alignement des données
            html.append("text-align:center'>");
            PuceEtapeResult result = dataColumns.get(i);
            // Any negative rank prints NC; a rank of 0 or above is printed as the number itself.
            if (result.getRank() < 0) { // rang négatif : NC, non classé
                html.append("<td style='")
                        .append("background-color:#008000;color:#FFF;")
                        .append("'>")
                        .append("NC")
                        .append("</td>");
            } else {
                // Affichage du rang
                html.append("<td style='")
                        .append("background-color:#008000;color:#FFF;")
                        .append("'>")
                        .append(result.getRank())
                        .append("</td>");
            }
            // The cells that follow must keep the header order: dossard, team, categorie, then
            // points when enabled, then the total time formatted by DateTimeUtils.
            Equipe equipe = result.getEquipe();
            // Affichage du dossard
            html.append("<td>")
                    .append(equipe.getDossard())
                    .append("</td>");
            // Affichage de l'équipe avec le nom des équipiers si formulaire avec équipiers
            // cocher
            String equipeText;
            // With teammates the cell reads like Team A (Ann, Bob); the whole text, teammates
            // included, is escaped below.
            if (enabledDisplayTeammate) {
                // Affichage de l'équipe avec la liste de ces équipiers
                equipeText = equipe.getName() + " (" + equipe.getEquipierNamesAsString() + ")";
            } else {
                // Affichage de l'équipe avec uniquement son nom
                equipeText = equipe.getName();
            }
            html.append("<td style='text-align:left;font-weight:bold'>")
                    .append(_escapeHtml(equipeText))
                    .append("</td>");
            // Affichage de la catégorie
            html.append("<td>")
                    .append(_escapeHtml(equipe.getCategorie().getShortName()))
                    .append("</td>");
            // Affichage des points
            if (withPoints) {
                // This cell exists only when withPoints is true, matching the optional header
                // cell.
                html.append("<td>")
                        .append(result.getTotalPoints())
                        .append("</td>");
            }
            // Affichage du temps
            html.append("<td style='font-weight:bold;color:#06402B'>")
                    .append(DateTimeUtils.millisecondsToTimeAsString(result.getTotalTimeInMs()))
                    .append("</td>");
            // finalisation de la ligne
            html.append("</tr>");
        }
        return html.toString();
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes: A&B <x> becomes
     * A&amp;B &lt;x&gt;. A null argument becomes the text null through String.valueOf.
     */
    private static String _escapeHtml(String text) {
        String value = String.valueOf(text);
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c); break;
            }
        }
        return escaped.toString();
    }
}
