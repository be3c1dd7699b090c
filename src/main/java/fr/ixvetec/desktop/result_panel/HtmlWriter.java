/*
 * Produces the HTML output of results and sends tables to the printer. The full parcours file
 * comes from a resource template whose {% NAME %} markers are replaced by escaped raid, parcours
 * and file names plus a tab block: one tab for the overall parcours ranking, then one per etape up
 * to the first unfinished one. Each tab holds a scratch table and one table per categorie that has
 * data, built by ParcoursResult for the parcours and by EtapeResultHtmlFormatter for etapes.
 * Podium export and printing are separate entry points that reuse the same result classes.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.PrinterDialog;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.EtapeVisualizationLevel;
import fr.ixvetec.domain.result.ParcoursVisualizationLevel;
import fr.ixvetec.domain.result.etape.EtapeResult;
import fr.ixvetec.domain.result.parcours.ParcoursResult;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class HtmlWriter {
    private static final String HTML_SUFFIX = ".html";

    private HtmlWriter() {
    }

    /**
     * Example: MonRaid and P1 give MonRaid_P1.html; neither part is escaped or checked.
     */
    public static String createParcoursScratchRankingHtmlFilename(String filenameFromRaidName, String parcoursName) {
        return filenameFromRaidName + "_" + parcoursName + HTML_SUFFIX;
    }

    /**
     * Returns false rather than throwing when an IOException occurs, including while reading the
     * template. The target file is opened, and therefore created or truncated, before the template
     * is read, so a failure later on leaves it empty or incomplete.
     */
    static boolean saveAllRankingsOfTheParcoursInHtmlFile(String absoluteFilename, Parcours parcours, Raid raid, boolean useOnlyLicensedEquipes) {
        File file = new File(absoluteFilename);
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            String templateCode = _getHtmlCodeTemplate();
            StringBuilder classificationsCode = new StringBuilder();
            // RUBRIQUE
            String parcoursCode = "<input type='radio' name='tabs' value='tab1' id='tab1' checked><label for='tab1'>"
                    + L10n.getString("overall_ranking") + "</label>"
                    + "<div id='content1' class='tab-content'>"
                    + _createRankingsForOverallClassification(parcours, raid, useOnlyLicensedEquipes)//Classements pour le classement scratch
                    + "</div>";
            // The overall tab is tab1 and carries checked, so it is the tab shown when the page
            // opens.
            classificationsCode.append(parcoursCode);

            // Maintenant il faut boucler sur les étapes si le nombre d'étape est supérieur à 1
            int numberOfEtape = parcours.getEtapeVector().size();
            // A parcours with a single etape gets only the overall tab, since its etape ranking
            // would repeat it.
            if (numberOfEtape > 1) {
                boolean lastEtape = false;
                // The loop stops after the first unfinished etape, which is still included.
                // Example with three etapes where the second is unfinished: tabs tab2 and tab3 are
                // written for etapes 1 and 2, and etape 3 is skipped.
                for (int i = 0; i < numberOfEtape && !lastEtape; i++) {
                    // Etape index i maps to tab i + 2 because tab1 is already taken by the overall
                    // ranking; ids, labels and content divs must all use this same number.
                    int etapeIndex = 2 + i;// tab1 est la rubrique table1 = 2 donc tab2
                    Etape etape = parcours.getEtapeVector().get(i);
                    if (!etape.isFinished()) {
                        // pas besoin d'aller plus loin
                        lastEtape = true;
                    }
                    // The radio inputs share the name tabs, so only one is selected at a time; the
                    // label's for and the input's id must match.
                    String etapeCode = "<input type='radio' name='tabs' value='tab" + (etapeIndex)
                            + "' id='tab" + (etapeIndex) + "'>"
                            + "<label for='tab" + (etapeIndex) + "'>"
                            + L10n.getString("etape_ranking", (i + 1)) + "</label>"
                            + "<div id='content" + (etapeIndex) + "' class='tab-content'>"
                            + _createRankingsForEtapeClassification(parcours, raid,
                            useOnlyLicensedEquipes, etape)
                            + "</div>";
                    classificationsCode.append(etapeCode);
                }
            }
            Map<String, String> varVals = new HashMap<>();
            // The TITLE, RAID_NAME and PARCOURS_NAME values are escaped, while CLASSIFICATION is
            // inserted as is because it is already HTML built here.
            varVals.put("TITLE", _escapeHtml(file.getName()));
            varVals.put("RAID_NAME", _escapeHtml(raid.getRaidName()));
            varVals.put("PARCOURS_NAME", _escapeHtml(parcours.getName()));
            varVals.put("CLASSIFICATION", classificationsCode.toString());
            // Markers in the template with no entry in this map are kept unchanged in the output.
            String finalCode = _replaceVariablesByValues(templateCode, varVals);
            writer.write(finalCode);
        } catch (IOException ex) {
            // The exception is dropped; callers learn of the failure only through the false
            // result.
            return false;
        }
        return true;
    }

    /**
     * Cette méthode permet de faire l'export du podium d'un parcours pour une
     * catégorie.
     *
     * @param raid      le raid concerné
     * @param parcours  le parcours concerné
     * @param categorie la catégorie concernée
     * @return une String contenant le podium en html
     */
    static String exportPodiumAsHtmlForParcoursAndCategorie(Raid raid, Parcours parcours,
            Categorie categorie, boolean useOnlyLicensedEquipes, int podiumSize) {
        // Passing a categorie limits the ranking to it; podiumSize bounds how many rows
        // getPodiumDataAsHtml returns.
        ParcoursResult parcoursResults = new ParcoursResult(raid, parcours, categorie,
                ParcoursVisualizationLevel.SIMPLE, useOnlyLicensedEquipes, true, false);
        String dataAsHtml = parcoursResults.getPodiumDataAsHtml(podiumSize);
        // No podium rows means no output at all, not even the parcours and categorie title, so
        // callers can simply concatenate the results for every categorie.
        if (dataAsHtml.isEmpty()) {
            return "";
        }
        StringBuilder htmlCode = new StringBuilder();

        // Ajout du nom du parcours et de la catégorie
        htmlCode.append("<table style='text-align:center;border:0'><tr>");
        htmlCode.append("<td style='text-align:center;border:0'><p>")
                .append(L10n.getString("podium_parcours"))
                .append(" : <span style='font-weight:bold;'>")
                .append(_escapeHtml(parcours.getName()))
                .append("</span></p></td>");
        htmlCode.append("<td style='border:0'><p>")
                .append(L10n.getString("categorie"))
                .append(" : <span style='font-weight:bold'>")
                .append(_escapeHtml(categorie.getLongName()))
                .append("</span></p></td>");
        htmlCode.append("</tr></table>");
        htmlCode.append("<table style='text-align:center;border:0px solid #000;width:100%'>");
        String tableColumnHeadersAsHtml = parcoursResults.getPodiumHeadersAsHtml();
        htmlCode.append(tableColumnHeadersAsHtml).append(dataAsHtml);
        htmlCode.append("</table>");

        return htmlCode.toString();
    }

    static void printResults(String raidName, JTable resultTable, VisualizationType visualizationType,
            String parcoursName, String categorieName, String etapeName,
            String epreuveName, boolean isShortGlobalResultPrinting) throws PrinterException {
        // Short printing hands the table model itself to the PrinterJob, so the model must be the
        // class matching the visualization type, or the cast throws; any other type leaves no
        // Printable set before the dialog.
        if (isShortGlobalResultPrinting) {
            PrinterJob printerJob = PrinterJob.getPrinterJob();

            // ici on vient donc afficher les résultats abrégés
            switch (visualizationType) {
                case EPREUVE:
                    // The cast works because EpreuveTableModel implements Printable and supplies
                    // its own page header.
                    printerJob.setPrintable((EpreuveTableModel) resultTable.getModel());
                    break;
                case ETAPE:
                    printerJob.setPrintable((EtapeTableModel) resultTable.getModel());
                    break;
                case PARCOURS:
                    printerJob.setPrintable((ParcoursTableModel) resultTable.getModel());
                    break;
                default:
                    break;
            }
            PrinterDialog.print(printerJob);
        } else {
            // Full printing uses JTable.print with a one-line header. Example: raid R, parcours P,
            // type ETAPE with etape E and categorie C gives R - P - E - : C.
            StringBuilder header = new StringBuilder(raidName);
            header.append(" - ").append(parcoursName);
            if (visualizationType == VisualizationType.ETAPE
                    || visualizationType == VisualizationType.EPREUVE) {
                // The etape name is required for ETAPE and EPREUVE; the assert only checks it when
                // assertions are enabled.
                assert (etapeName != null);
                header.append(" - ").append(etapeName);
            }
            if (visualizationType == VisualizationType.EPREUVE) {
                header.append(" - ").append(epreuveName);
            }
            header.append(" - : ").append(categorieName);
            MessageFormat headerFormat = new MessageFormat("'" + header.toString().replace("'", "''") + "'");

            // FIT_WIDTH scales the table down so that all columns fit the page width; no footer is
            // printed.
            resultTable.print(JTable.PrintMode.FIT_WIDTH, headerFormat, null);
        }
    }

    @VisibleForTesting
    static String _replaceVariablesByValues(String template, Map<String, String> varVals) {
        // Splitting on {% puts the text before the first marker in parts[0]; every later part
        // begins with a key that must be closed by %} in the same part, or substring fails on
        // index -1.
        String[] parts = template.split("\\{%");
        StringBuilder result = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            int indexOf = part.indexOf("%}");
            // Example: a{% TITLE %}b splits into a and TITLE %}b; the key TITLE is trimmed and, if
            // present in the map, the output is a, the value, then b.
            String key = part.substring(0, indexOf).trim();
            if (varVals.containsKey(key)) {
                result.append(varVals.get(key));
                result.append(part.substring(indexOf + 2));
            } else {
                // Unknown keys are written back with their {% opening, so the marker survives
                // unchanged in the output.
                result.append("{%");
                result.append(part);
            }
        }
        return result.toString();
    }

    /**
     * Cette méthode retourne le code HTML concernant les
     * classements de l'ensemble des catégories
     *
     * @param parcours                 le parcours
     * @param raid                     le raid
     * @param filterEquipeFromLicense  true si nous n'affichons que les équipes des
     *                                 licenciés
     */
    private static String _createRankingsForOverallClassification(Parcours parcours, Raid raid,
            boolean filterEquipeFromLicense) {
        StringBuilder classificationsCode = new StringBuilder();
        // A null categorie is used for the scratch table covering the whole parcours; the worst
        // puce per equipe is kept and team penalties are not cumulated, as for every result built
        // in this class.
        ParcoursResult parcoursOverallResult = new ParcoursResult(raid,
                parcours, null, ParcoursVisualizationLevel.SIMPLE,
                filterEquipeFromLicense, true, false);
        // affichage du titre
        boolean withPoints = parcoursOverallResult.getWithPoints();
        // The withPoints value of the scratch result is also applied to every categorie table
        // below, so all tables in this tab have the same columns.
        String overallClassificationTableCode = L10n.getString("scratch_ranking")
                + "<table style='border: 1px solid #000;margin-right:auto;margin-left:auto;'>"
                + parcoursOverallResult.getTableColumnHeadersAsHtml(withPoints)
                + parcoursOverallResult.getDataAsHtml(withPoints) + "</table>";
        classificationsCode.append(overallClassificationTableCode);
        CategorieVector categorieVector = raid.getCategorieVector();
        // One ParcoursResult is computed per categorie of the raid, even for categories that have
        // no team on this parcours.
        for (Categorie categorie : categorieVector) {
            // nous procédons aux calculs
            ParcoursResult parcoursCategorieResults = new ParcoursResult(raid,
                    parcours, categorie, ParcoursVisualizationLevel.SIMPLE,
                    filterEquipeFromLicense, true, false);
            String dataAsHtml = parcoursCategorieResults.getDataAsHtml(withPoints);
            // A categorie with no rows is left out entirely, title included.
            if (!dataAsHtml.isEmpty()) {
                String categorieCode = L10n.getString("categorie") + " : "
                        + _escapeHtml(categorie.getLongName())
                        + "<table style='border: 1px solid #000;margin-right:auto;margin-left:auto;'>"
                        + parcoursCategorieResults.getTableColumnHeadersAsHtml(withPoints)
                        + dataAsHtml + "</table>";
                classificationsCode.append(categorieCode);
            }
        }
        return classificationsCode.toString();
    }

    private static String _createRankingsForEtapeClassification(Parcours parcours,
            Raid raid, boolean useOnlyLicensedEquipes, Etape etape) {
        StringBuilder etapeCode = new StringBuilder();
        // Null is passed for both the epreuve and the categorie, giving the scratch ranking of the
        // whole etape.
        EtapeResult etapeOverallResult = new EtapeResult(raid, etape, parcours,
                null, null, EtapeVisualizationLevel.SIMPLE, useOnlyLicensedEquipes,
                true, false);
        // affichage du titre
        boolean withPoints = etapeOverallResult.getWithPoints();
        // Whether teammates appear next to team names depends on the raid setting, not on the
        // caller.
        String overallEtapeClassificationTableCode = L10n.getString("scratch_ranking")
                + "<table style='border: 1px solid #000;margin-right:auto;margin-left:auto;'>"
                + EtapeResultHtmlFormatter.getTableHeaderAsHtml(withPoints)
                + EtapeResultHtmlFormatter.getTableDataAsHtml(etapeOverallResult.getDataTable(),
                raid.isDisplayedWithEquipiers(), withPoints)
                + "</table>";
        etapeCode.append(overallEtapeClassificationTableCode);
        CategorieVector categorieVector = raid.getCategorieVector();
        for (Categorie categorie : categorieVector) {
            // nous procédons aux calculs
            EtapeResult etapeCategorieResult = new EtapeResult(raid, etape, parcours,
                    null, categorie, EtapeVisualizationLevel.SIMPLE,
                    useOnlyLicensedEquipes, true, false);
            // The scratch table's withPoints value is reused here, so categorie tables keep the
            // same columns as the scratch table.
            String dataAsHtml = EtapeResultHtmlFormatter.getTableDataAsHtml(etapeCategorieResult.getDataTable(),
                    raid.isDisplayedWithEquipiers(), withPoints);
            // An empty string from the formatter means the categorie has no result on this etape,
            // and it is skipped.
            if (!dataAsHtml.isEmpty()) {
                String categorieCode = L10n.getString("categorie") + " : "
                        + _escapeHtml(categorie.getLongName())
                        + "<table style='border: 1px solid #000;margin-right:auto;margin-left:auto;'>"
                        + EtapeResultHtmlFormatter.getTableHeaderAsHtml(withPoints)
                        + dataAsHtml + "</table>";
                etapeCode.append(categorieCode);
            }
        }
        return etapeCode.toString();
    }

    /**
     * Same escaping as in EtapeResultHtmlFormatter: the five HTML-special characters become
     * entities, and null becomes the text null.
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

    /**
     * Reads the template from the classpath as UTF-8. An IOException from reading or closing
     * propagates to saveAllRankingsOfTheParcoursInHtmlFile, which turns it into a false result.
     */
    private static String _getHtmlCodeTemplate() throws IOException {
        StringBuilder contentBuilder = new StringBuilder();
        try (
                InputStream inputStream = HtmlWriter.class
                        .getResourceAsStream("/fr/ixvetec/template.html");
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream,
                        StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(inputStreamReader)) {
            String line;

            // Lire chaque ligne du fichier et les ajouter au StringBuilder
            while ((line = reader.readLine()) != null) {
                // readLine drops each line ending, so every line is rewritten with \n; CRLF line
                // endings become LF and the result always ends with a newline.
                contentBuilder.append(line).append("\n");
                // J'ajoute le \n car l'output final contient les sauts de lignes
            }
        }
        return contentBuilder.toString();
    }
}
