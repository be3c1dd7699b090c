/*
 * Builds the ranked results table for one etape, as localized column headers, matching tooltips
 * and one row per puce. The constructor builds the headers first and the rows second. Rows come
 * from the raid's puce results, filtered by etape, parcours, categorie, variante and equipe
 * status. Equipe penalties can then be summed, and the rows are sorted, reordered and ranked.
 * SIMPLE has 19 fixed columns. Other levels add 11 columns for each epreuve of the longest
 * variante, and COMPLET adds 4 more per balise. getTableRowData pads or cuts each row to the
 * header count, so a row's length never has to match the headers exactly.
 */
package fr.ixvetec.domain.result.etape;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.puce.Puce;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.EtapeVisualizationLevel;
import fr.ixvetec.domain.result.RankingComparator;
import fr.ixvetec.domain.result.ResultCalculationHelper;
import fr.ixvetec.domain.result.data.EquipeHelper;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every field is assigned once in the constructor; the header and tooltip arrays and the row list
 * are returned as they are, not copied.
 */
public final class EtapeResult {
    private final Raid _raid;
    private final Categorie _categorie;
    private final Etape _etape;
    private final Parcours _parcours;
    private final Variante _variante;
    /**
     * Rows after filtering and ranking, in display order; ranked rows come before non-classified
     * ones.
     */
    private final List<PuceEtapeResult> _tableRowData;
    private final EtapeVisualizationLevel _visualizationLevel;
    /**
     * Parallel to _columnTooltips: index i of one describes the same column as index i of the
     * other, so both always have the same length.
     */
    private final String[] _tableColumnsHeaders;
    private final String[] _columnTooltips;


    public EtapeResult(Raid raid, Etape etape, Parcours parcours, Variante variante, Categorie categorie,
                       EtapeVisualizationLevel visualizationLevel,
                       boolean filterRegisteredEquipe, boolean useWorstEquipePuce, boolean useCumulativePenalites) {
        _raid = raid;
        _etape = etape;
        _variante = variante;
        _parcours = parcours;
        _categorie = categorie;
        _visualizationLevel = visualizationLevel;
        // This must come after the field assignments above, because header building reads _etape,
        // _variante and _parcours.
        String[][] columnHeaders = _createTableColumnsHeaders(visualizationLevel);
        _tableColumnsHeaders = columnHeaders[0];
        _columnTooltips = columnHeaders[1];
        // Row building does not depend on the headers, but getTableRowData later uses the header
        // count to bound every row.
        _tableRowData = _createTableRowData(filterRegisteredEquipe, useWorstEquipePuce, useCumulativePenalites);
    }

    public Raid getRaid() {
        return _raid;
    }

    public Etape getEtape() {
        return _etape;
    }

    public Categorie getCategorie() {
        return _categorie;
    }

    public String[] getTableColumnHeaders() {
        return _tableColumnsHeaders;
    }

    /**
     * Builds a new rectangular array on each call, with as many columns as there are headers. A
     * row with fewer data columns is padded with empty strings, and a row with more has its extra
     * columns dropped.
     */
    public Object[][] getTableRowData() {
        int rows = _tableRowData.size();
        int cols = _tableColumnsHeaders.length;
        Object[][] data = new Object[rows][cols];
        for (int i = 0; i < rows; i++) {
            List<Object> dataColumns = _tableRowData.get(i).getDataColumns(_visualizationLevel);
            for (int j = 0; j < cols; j++) {
                if (j < dataColumns.size()) {
                    try {
                        data[i][j] = dataColumns.get(j);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        data[i][j] = "";
                    }
                } else {
                    data[i][j] = "";
                }
            }
        }
        return data;
    }

    public String[] getTableColumnTooltips() {
        return _columnTooltips;
    }

    /**
     * The ranked rows themselves, not a copy, in display order, for the HTML formatter.
     */
    public List<PuceEtapeResult> getDataTable() {
        return _tableRowData;
    }

    /**
     * True when at least one row has points, so that a points column is worth showing.
     */
    public boolean getWithPoints() {
        // An empty table returns false.
        for (PuceEtapeResult result : _tableRowData) {
            if (result.getTotalPoints() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the given list in place, so it must be mutable; the order is whatever
     * RankingComparator defines.
     */
    public static void sortEquipesFromPointsThenTime(List<PuceEtapeResult> data) {
        data.sort(new RankingComparator());
    }

    private String[][] _createTableColumnsHeaders(EtapeVisualizationLevel visualizationLevel) {
        List<String> columnHeaders = new ArrayList<>();
        List<String> columnTooltips = new ArrayList<>();
        columnHeaders.add(L10n.getString("table_header.column.rank.title"));
        columnTooltips.add(L10n.getString("table_header.column.rank.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.dossard.title"));
        columnTooltips.add(L10n.getString("table_header.column.dossard.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.puce.title"));
        columnTooltips.add(L10n.getString("table_header.column.puce.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.equipe.title"));
        columnTooltips.add(L10n.getString("table_header.column.equipe.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.categorie.title"));
        columnTooltips.add(L10n.getString("table_header.column.categorie.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.points.title"));
        columnTooltips.add(L10n.getString("table_header.column.points.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.temps.title"));
        columnTooltips.add(L10n.getString("table_header.column.temps.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.depart.title"));
        columnTooltips.add(L10n.getString("table_header.column.depart.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.arrivee.title"));
        columnTooltips.add(L10n.getString("table_header.column.arrivee.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.temps_course.title"));
        columnTooltips.add(L10n.getString("table_header.column.temps_course.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.temps_bonus.title"));
        columnTooltips.add(L10n.getString("table_header.column.temps_bonus.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.temps_malus.title"));
        columnTooltips.add(L10n.getString("table_header.column.temps_malus.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.temps_overrun.title"));
        columnTooltips.add(L10n.getString("table_header.column.temps_overrun.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.duree_gel.title"));
        columnTooltips.add(L10n.getString("table_header.column.duree_gel.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.temps_hors_epreuve.title"));
        columnTooltips.add(L10n.getString("table_header.column.temps_hors_epreuve.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.points_bonus.title"));
        columnTooltips.add(L10n.getString("table_header.column.points_bonus.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.points_malus.title"));
        columnTooltips.add(L10n.getString("table_header.column.points_malus.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.points_overrun.title"));
        columnTooltips.add(L10n.getString("table_header.column.points_overrun.tooltip"));
        columnHeaders.add(L10n.getString("table_header.column.points_hors_epreuve.title"));
        columnTooltips.add(L10n.getString("table_header.column.points_hors_epreuve.tooltip"));
        // With SIMPLE, or with no etape, only the 19 fixed columns above are produced.
        if (visualizationLevel != EtapeVisualizationLevel.SIMPLE && _etape != null) {
            boolean completeDisplay = visualizationLevel == EtapeVisualizationLevel.COMPLET;
            // Uses the variante with the most epreuves on this etape, so that any team's epreuve
            // columns fit under the headers. A null result adds no epreuve columns.
            Variante variante = _getLongestVariante();
            if (variante != null) {
                EpreuveVector epreuveVector = variante.getEpreuvesOfEtape(_etape);
                for (Epreuve epreuve : epreuveVector) {
                    columnHeaders.add(L10n.getString("table_header.column.epreuve.title"));
                    columnTooltips.add(L10n.getString("table_header.column.epreuve.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.points.title"));
                    columnTooltips.add(L10n.getString("table_header.column.points.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.temps.title"));
                    columnTooltips.add(L10n.getString("table_header.column.temps.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.temps_course.title"));
                    columnTooltips.add(L10n.getString("table_header.column.temps_course.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.temps_bonus.title"));
                    columnTooltips.add(L10n.getString("table_header.column.temps_bonus.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.temps_malus.title"));
                    columnTooltips.add(L10n.getString("table_header.column.temps_malus.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.temps_overrun.title"));
                    columnTooltips.add(L10n.getString("table_header.column.temps_overrun.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.duree_gel.title"));
                    columnTooltips.add(L10n.getString("table_header.column.duree_gel.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.points_bonus.title"));
                    columnTooltips.add(L10n.getString("table_header.column.points_bonus.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.points_malus.title"));
                    columnTooltips.add(L10n.getString("table_header.column.points_malus.tooltip"));
                    columnHeaders.add(L10n.getString("table_header.column.points_overrun.title"));
                    columnTooltips.add(L10n.getString("table_header.column.points_overrun.tooltip"));
                    // Balise columns come right after their own epreuve's 11 columns, so the
                    // layout alternates epreuve block, then its balises.
                    if (completeDisplay) {
                        _createBaliseColumns(columnHeaders, columnTooltips, epreuve);
                    }
                }
            }
        }
        // Example: COMPLET with 2 epreuves of 3 balises each gives 19 + 2 × (11 + 3 × 4) = 65
        // headers. The same etape at a non-SIMPLE, non-COMPLET level gives 19 + 2 × 11 = 41.
        return new String[][]{columnHeaders.toArray(new String[0]), columnTooltips.toArray(new String[0])};
    }

    /**
     * Appends 4 header/tooltip pairs (code, ok/pm, points, time) for each balise of the epreuve.
     * An epreuve with no balises adds nothing.
     */
    public static void _createBaliseColumns(List<String> columnHeaders, List<String> columnTooltips, Epreuve epreuve) {
        for (int j = 0; j < epreuve.getBaliseVector().size(); j++) {
            columnHeaders.add(L10n.getString("table_header.column.code.title"));
            columnTooltips.add(L10n.getString("table_header.column.code.tooltip"));
            columnHeaders.add(L10n.getString("table_header.column.ok_pm.title"));
            columnTooltips.add(L10n.getString("table_header.column.ok_pm.tooltip"));
            columnHeaders.add(L10n.getString("table_header.column.points.title"));
            columnTooltips.add(L10n.getString("table_header.column.points.tooltip"));
            columnHeaders.add(L10n.getString("table_header.column.temps.title"));
            columnTooltips.add(L10n.getString("table_header.column.temps.tooltip"));
        }
    }

    /**
     * Returns the variante given to the constructor when there is one. Otherwise _parcours must be
     * set, and its variantes are scanned for the one with the most epreuves on _etape.
     */
    private Variante _getLongestVariante() {
        if (_variante == null) {
            Variante variante = null;
            int maxSize = 0;
            for (Variante v : _parcours.getVarianteVector()) {
                EpreuveVector epreuveVector = v.getEpreuvesOfEtape(_etape);
                // The strict comparison keeps the first of several equal variantes. It also means
                // the result stays null when every variante has zero epreuves on this etape.
                if (epreuveVector.size() > maxSize) {
                    variante = v;
                    maxSize = epreuveVector.size();
                }
            }
            return variante;
        } else {
            return _variante;
        }
    }

    /**
     * The steps run in this order: summed penalties change the totals that sorting compares.
     * Non-classified rows are moved only after sorting. Worst-result filtering then works on the
     * sorted rows, and ranks are given last to the final list.
     */
    private List<PuceEtapeResult> _createTableRowData(final boolean filterRegisteredEquipe,
                                                     final boolean useWorstEquipePuce,
                                                     final boolean useCumulativePenalites) {
        List<PuceEtapeResult> data = createEtapeResultsFromPuceResults(_raid, _etape, _categorie, _variante, filterRegisteredEquipe);
        if (useCumulativePenalites) {
            // This runs before sorting so that the ranking uses the recalculated totals.
            _accumulatePenalitesForEachEquipe(data);
        }
        sortEquipesFromPointsThenTime(data);
        ResultCalculationHelper.moveNonClassifiedEquipesAtTheEnd(data);
        if (useWorstEquipePuce) {
            // Keeps one row per equipe; it runs after the sort, so it sees the rows in ranked
            // order.
            ResultCalculationHelper.keepOnlyWorstResultForEquipe(data);
        }
        ResultCalculationHelper.rankClassifiedEquipes(data);
        return data;
    }

    /**
     * Two passes per equipe. The first sums the balise malus time and points of all the equipe's
     * rows. The second recalculates every row with those totals. Example: rows with 60 s / 2 pts
     * and 30 s / 1 pt both get recalculated with 90 s and 3 pts.
     */
    private static void _accumulatePenalitesForEachEquipe(List<PuceEtapeResult> data) {
        // Rows are grouped by a string key per equipe, so all puces of one equipe share one list.
        Map<String, List<PuceEtapeResult>> equipes = EquipeHelper.groupEtapeResultsByEquipe(data);
        for (Map.Entry<String, List<PuceEtapeResult>> equipe : equipes.entrySet()) {
            List<PuceEtapeResult> results = equipe.getValue();
            long penalitesTimeInS = 0L;
            int penalitesPoints = 0;
            for (PuceEtapeResult result : results) {
                penalitesTimeInS += result.getBaliseMalusTimeInS();
                penalitesPoints += result.getBaliseMalusPoints();
            }
            for (PuceEtapeResult result : results) {
                result.recalculateTotalResults(penalitesTimeInS, penalitesPoints);
            }
        }
    }

    /**
     * Keeps one row per puce result that is for this etape, on a parcours with the same name, from
     * a present equipe and with a puce still registered to that equipe. Also used by EpreuveResult,
     * which ranks the same rows on one epreuve.
     */
    public static List<PuceEtapeResult> createEtapeResultsFromPuceResults(Raid raid, Etape etape, Categorie categorie,
                                                                         Variante variante, boolean filterRegisteredEquipe) {
        List<PuceEtapeResult> data = new ArrayList<>();
        // A categorie that is not among the raid's categories switches off categorie filtering
        // entirely.
        boolean isAllCategories = raid.getCategorieVector().notContains(categorie);
        Parcours parcours = raid.getParcoursFromEtape(etape);
        for (PuceResult puceResult : raid.getPuceResultVector()) {
            Equipe equipe = puceResult.getEquipe();
            // The etape is matched by identity (==), while the parcours is matched by name, so a
            // puce result on another parcours object with the same name still counts.
            if (equipe != null && puceResult.getEtape() == etape && parcours != null &&
                    puceResult.getParcours().hasSameNameAs(parcours) && !equipe.isAbsent()) {
                // On saute si on veut filtrer les équipes en règle
                if (filterRegisteredEquipe) {
                    if (!equipe.isLicensed()) {
                        continue;
                    }
                }
                Puce puce = equipe.getPuceVector().getPuce(puceResult.getPuceElectronique().getId());
                // The etape's position in its parcours is what the abandonment check below is
                // indexed by.
                int etapeIndexInParcours = parcours.getIndexOfEtape(etape);
                // Puce absente de l'équipe, on saute
                if (puce == null) {
                    continue;
                }
                // L'équipe a déjà abandonné pour cette étape
                if (puce.isAbandonedForEtape(etapeIndexInParcours)) {
                    continue;
                }
                boolean categorieMatch =  isAllCategories || equipe.getCategorie().equals(categorie);
                // A null variante accepts every equipe.
                boolean varianteMatch = variante == null || variante.containsEquipe(equipe);
                if (categorieMatch && varianteMatch) {
                    String puceId = puceResult.getPuceElectronique().getId();
                    // The individual penalties for this puce on this etape are looked up by puce
                    // id. Index 0 is passed as points and index 1 as time, in that order, to the
                    // row.
                    int[] individualPenalties = raid.getPenaliteVector().getIndividualPenaltyPointsAndTimeInS(parcours, etape, puceId);
                    data.add(new PuceEtapeResult(puceResult, individualPenalties[0], individualPenalties[1], raid.isDisplayedWithEquipiers()));
                }
            }
        }
        return data;
    }
}
