/*
 * Builds the ranking of one parcours, optionally limited to one categorie, from the raid's puce
 * results, and exposes it as table rows and HTML. The constructor does all the work once: it
 * builds the headers and tooltips and turns each matching puce result into a PuceEtapeResult with
 * its individual penalties. It then optionally spreads penalties over each equipe and merges the
 * results into rows per puce or per equipe. Finally it sorts the rows, moves non-classified ones
 * last and numbers the rest. The getters only read the stored rows, and HTML output is delegated
 * to ParcoursResultHtmlHelper.
 */
package fr.ixvetec.domain.result.parcours;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.puce.Puce;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.ParcoursVisualizationLevel;
import fr.ixvetec.domain.result.ResultCalculationHelper;
import fr.ixvetec.domain.result.StringArrayTableCell;
import fr.ixvetec.domain.result.data.EquipeHelper;
import fr.ixvetec.domain.result.etape.EtapeResult;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

public final class ParcoursResult {

    /**
     * useRegisteredEquipe keeps only licensed equipes, and useWorstEquipePuce merges an equipe's
     * puces into one row using the result ResultCalculationHelper keeps per etape.
     * useCumulativePenalites recalculates every etape result with the balise maluses summed over
     * its whole equipe.
     */
    public ParcoursResult(Raid raid,
                          Parcours parcours,
                          Categorie categorie,
                          fr.ixvetec.domain.result.ParcoursVisualizationLevel visualizationType,
                          boolean useRegisteredEquipe,
                          boolean useWorstEquipePuce,
                          boolean useCumulativePenalites //
    ) {
        _raid = raid;
        _categorie = categorie;
        _parcours = parcours;
        // Index 0 holds the titles and index 1 the tooltips, two parallel arrays of equal length.
        String[][] columnHeaders = _createTableColumnHeaders(visualizationType);
        _tableColumnsHeaders = columnHeaders[0];
        _columnTooltips = columnHeaders[1];
        // Ranking and totals are fixed here; later output still reads names and categories through
        // the Equipe objects at call time.
        _tableRowData = _createTableRowData(useRegisteredEquipe, useWorstEquipePuce, useCumulativePenalites);
    }

    public Parcours getParcours() {
        return _parcours;
    }

    public Categorie getCategorie() {
        return _categorie;
    }

    public String[] getTableColumnHeaders() {
        return _tableColumnsHeaders;
    }

    public String[] getTableColumnTooltips() {
        return _columnTooltips;
    }

    /**
     * Builds a fresh grid on each call: seven fixed columns for rank or NC, dossard, puce id,
     * equipe cell, categorie, total points and total time. One triple of name, points and time
     * follows per etape when the headers include etapes.
     */
    public Object[][] getTableRowData() {
        ParcoursPuceResultVector equipeResults = _tableRowData;

        Object[][] data = new Object[equipeResults.size()][_tableColumnsHeaders.length];
        for (int i = 0; i < equipeResults.size(); i++) {
            ParcoursPuceResult equipeResult = equipeResults.get(i);
            if (equipeResult.getRank() == -1) {
                data[i][0] = "NC";
            } else {
                data[i][0] = equipeResult.getRank();
            }

            data[i][1] = equipeResult.getEquipe().getDossard();
            data[i][2] = equipeResult.getPuceId();
            // The equipe cell carries the equipier names as a second value only when the raid is
            // set to display them.
            if (_raid.isDisplayedWithEquipiers()) {
                data[i][3] = new StringArrayTableCell(equipeResult.getEquipe().getName(),
                    equipeResult.getEquipe().getEquipierNamesAsString());
            } else {
                data[i][3] = new StringArrayTableCell(equipeResult.getEquipe().getName());
            }
            data[i][4] = equipeResult.getEquipe().getCategorie().getShortName();
            data[i][5] = equipeResult.getTotalPoints();
            data[i][6] = DateTimeUtils.millisecondsToTimeAsString(equipeResult.getTotalTimeInMs());

            // Row width comes from the headers, so etape columns appear only with AVEC_ETAPE.
            // Example: a parcours of 2 etapes gives 13 columns; j = 7 fills etape 0 and j = 10
            // fills etape 1.
            for (int j = 7; j < _tableColumnsHeaders.length; j += ETAPE_COLUMN_COUNT) {
                int etapeIndex = (j - 7) / ETAPE_COLUMN_COUNT;
                data[i][j] = equipeResult.getEtapeName(etapeIndex);
                data[i][j + 1] = equipeResult.getEtapePoints(etapeIndex);
                data[i][j + 2] = equipeResult.getEtapeTemps(etapeIndex);
            }
        }

        return data;
    }

    /**
     * True when at least one row has points, so that a points column is worth showing.
     */
    public boolean getWithPoints() {
        // Returns false for an empty ranking as well as when every total is zero.
        for (ParcoursPuceResult equipeResult : _tableRowData) {
            if (equipeResult.getTotalPoints() != 0) {
                return true;
            }
        }
        return false;
    }

    public String getTableColumnHeadersAsHtml(boolean withPoints) {
        return ParcoursResultHtmlHelper.getTableColumnHeadersAsHtml(withPoints);
    }

    public String getDataAsHtml(boolean withPoints) {
        return ParcoursResultHtmlHelper.getTableDataAsHtml(_tableRowData, _raid.isDisplayedWithEquipiers(), withPoints);
    }

    public String getPodiumHeadersAsHtml() {
        return ParcoursResultHtmlHelper.getPodiumHeadersAsHtml();
    }

    public String getPodiumDataAsHtml(int podiumSize) {
        return ParcoursResultHtmlHelper.getPodiumRowDataAsHtml(_tableRowData, podiumSize);
    }

    /**
     * Moves rows with a negative rank behind all others while keeping the relative order of both
     * groups. The loop runs size times, and each pass either steps past one kept row or sends the
     * row at index to the end, so every original row is examined once. Example: ranks [-1, 0, -1,
     * 0] become [0, 0, -1, -1].
     */
    @VisibleForTesting
    static void _moveNonClassifiedEquipesAtTheEnd(ParcoursPuceResultVector equipeResultsVector) {
        int index = 0;
        for (int i = 0; i < equipeResultsVector.size(); ++i) {
            if (equipeResultsVector.get(index).getRank() < 0) {
                ParcoursPuceResult equipeResult = equipeResultsVector.remove(index);
                equipeResultsVector.add(equipeResult);
            } else {
                index++;
            }
        }
    }

    /**
     * Expects non-classified rows already at the end, so classified rows get consecutive ranks 1,
     * 2, 3 from their positions; tied rows still get distinct ranks in sorted order.
     */
    @VisibleForTesting
    static void _rankClassifiedEquipes(ParcoursPuceResultVector equipeResultsVector) {
        for (int i = 0; i < equipeResultsVector.size(); ++i) {
            if (equipeResultsVector.get(i).getRank() > -1) {
                equipeResultsVector.get(i).setRank(i + 1);
            }
        }
    }

    /**
     * Seven fixed columns come first, then, for AVEC_ETAPE with a parcours, three more per etape.
     * The loop steps by ETAPE_COLUMN_COUNT up to three times the etape count, so it runs once per
     * etape.
     */
    private String[][] _createTableColumnHeaders(ParcoursVisualizationLevel visualizationType) {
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
        if (visualizationType == fr.ixvetec.domain.result.ParcoursVisualizationLevel.AVEC_ETAPE && _parcours != null) {
            for (int i = 0; i < ETAPE_COLUMN_COUNT * _parcours.getEtapeVector().size(); i += ETAPE_COLUMN_COUNT) {
                columnHeaders.add(L10n.getString("table_header.column.etape.title"));
                columnTooltips.add(L10n.getString("table_header.column.etape.tooltip"));
                columnHeaders.add(L10n.getString("table_header.column.points.title"));
                columnTooltips.add(L10n.getString("table_header.column.points.tooltip"));
                columnHeaders.add(L10n.getString("table_header.column.temps.title"));
                columnTooltips.add(L10n.getString("table_header.column.temps.tooltip"));
            }
        }

        return new String[][]{
            columnHeaders.toArray(new String[0]),
            columnTooltips.toArray(new String[0]) //
        };
    }

    /**
     * Penalty accumulation runs before rows are built, because calculateResultData reads each
     * result's totals when it adds them to a row.
     */
    private ParcoursPuceResultVector _createTableRowData(boolean filterRegisteredEquipe, boolean useWorstEquipePuce, boolean useCumulativePenalites) {
        List<PuceEtapeResult> data = _createEquipeResultsFromPuceResults(filterRegisteredEquipe);
        if (useCumulativePenalites) {
            _accumulatePenalitesForEachEquipe(data);
        }

        ParcoursPuceResultVector parcoursPuceResults;
        if (useWorstEquipePuce) {
            parcoursPuceResults = _createParcoursResultForEachEquipe(data);
        } else {
            parcoursPuceResults = _createParcoursResultForEachPuce(data);
        }

        return parcoursPuceResults;
    }

    /**
     * One row per puce id; every result of a puce flagged as abandoned is skipped, whatever its
     * etape.
     */
    private static ParcoursPuceResultVector _createParcoursResultForEachPuce(List<PuceEtapeResult> data) {
        ParcoursPuceResultVector equipeResults = new ParcoursPuceResultVector();
        // For each puce, for each parcours, assign each etape result to equipe and sum them

        for (PuceEtapeResult etapeResult : data) {
            PuceResult puceResult = etapeResult.getPuceResult();
            String puceId = puceResult.getPuceElectronique().getId();
            Puce puce = puceResult.getEquipe().getPuceVector().getPuce(puceId);
            assert puce != null;
            if (puce.isAbandoned()) {
                continue;
            }

            ParcoursPuceResult parcoursResult = equipeResults.getOrAddParcoursPuceResult(puceResult);
            parcoursResult.calculateResultData(etapeResult, puceResult);
        }

        // Order matters: sorting first lets the move keep non-classified rows in score order, and
        // ranking then reads final positions.
        _sortEquipes(equipeResults);
        _moveNonClassifiedEquipesAtTheEnd(equipeResults);
        _rankClassifiedEquipes(equipeResults);

        return equipeResults;
    }

    /**
     * Groups results by etape, lets EtapeResult sort each group and ResultCalculationHelper keep
     * one result per equipe, then merges what remains into one row per dossard. HashMap iteration
     * gives no fixed etape order. That order only affects when rows are first created, and so the
     * order of fully tied rows after the stable sort.
     */
    private static ParcoursPuceResultVector _createParcoursResultForEachEquipe(List<PuceEtapeResult> data) {
        // Remove results for each equipe, for each duplicated result for the same etape
        // Sort the results by points, then keep the worst one

        Map<Etape, List<PuceEtapeResult>> resultSortedByEtape = new HashMap<>();
        for (PuceEtapeResult etapeResult : data) {
            Etape etape = etapeResult.getPuceResult().getEtape();
            List<PuceEtapeResult> puceResults = resultSortedByEtape.computeIfAbsent(etape,
                k -> new ArrayList<>());
            puceResults.add(etapeResult);
        }

        List<PuceEtapeResult> sortedData = new ArrayList<>();
        for (Map.Entry<Etape, List<PuceEtapeResult>> entry : resultSortedByEtape.entrySet()) {
            List<PuceEtapeResult> puceResults = entry.getValue();
            EtapeResult.sortEquipesFromPointsThenTime(puceResults);
            ResultCalculationHelper.keepOnlyWorstResultForEquipe(puceResults);
            sortedData.addAll(puceResults);
        }

        ParcoursPuceResultVector parcoursEquipeResults = new ParcoursPuceResultVector();
        for (PuceEtapeResult etapePuceResult : sortedData) {
            PuceResult puceResult = etapePuceResult.getPuceResult();
            String puceId = puceResult.getPuceElectronique().getId();
            Puce puce = puceResult.getEquipe().getPuceVector().getPuce(puceId);
            assert puce != null;

            Etape etape = etapePuceResult.getPuceResult().getEtape();
            int etapeIndexInParcours = puceResult.getParcours().getIndexOfEtape(etape);
            // Unlike the per-puce path, abandonment is checked per etape, using the etape's index
            // in the parcours.
            if (puce.isAbandonedForEtape(etapeIndexInParcours)) {
                continue;
            }

            ParcoursPuceResult parcoursResult = parcoursEquipeResults.getOrAddParcoursPuceResultOfEquipe(puceResult);
            parcoursResult.calculateResultData(etapePuceResult, puceResult);
        }

        _sortEquipes(parcoursEquipeResults);
        _moveNonClassifiedEquipesAtTheEnd(parcoursEquipeResults);
        _rankClassifiedEquipes(parcoursEquipeResults);

        return parcoursEquipeResults;
    }

    /**
     * Sums balise malus time and points over all results of an equipe, then passes those totals to
     * each of its results. Every etape result is thus recalculated with the penalties of the whole
     * equipe.
     */
    private static void _accumulatePenalitesForEachEquipe(List<PuceEtapeResult> data) {
        Map<String, List<PuceEtapeResult>> equipes = EquipeHelper.groupEtapeResultsByEquipe(data);
        for (Map.Entry<String, List<PuceEtapeResult>> equipe : equipes.entrySet()) {
            List<PuceEtapeResult> results = equipe.getValue();

            long penalitesTimeInS = 0;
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
     * Collects one PuceEtapeResult per puce result of this parcours, matched by name rather than
     * identity. It skips results without an equipe, absent equipes, unlicensed equipes when
     * filtering, and other categories.
     */
    private List<PuceEtapeResult> _createEquipeResultsFromPuceResults(boolean filterRegisteredEquipe) {
        List<PuceEtapeResult> data = new ArrayList<>();
        // A categorie that is not among the raid's categories stands for the selection of all
        // categories.
        boolean isAllCategoriesSelected = _raid.getCategorieVector().notContains(_categorie);
        for (PuceResult puceResult : _raid.getPuceResultVector()) {
            Parcours parcours = puceResult.getParcours();
            Equipe equipe = puceResult.getEquipe();
            // Not that possible with error on import
            if ((equipe == null ||
                !_parcours.hasSameNameAs(parcours)) ||
                equipe.isAbsent() ||
                (filterRegisteredEquipe && !equipe.isLicensed())) {
                continue;
            }

            boolean categorieMatch = isAllCategoriesSelected || equipe.getCategorie().equals(_categorie);
            if (!categorieMatch) {
                continue;
            }

            // Get etape, puce,... and fill the list
            Etape etape = puceResult.getEtape();
            String puceId = puceResult.getPuceElectronique().getId();
            // Index 0 is the penalty in points and index 1 the time in seconds, in the order
            // PuceEtapeResult takes them.
            int[] individualPenalties = _raid.getPenaliteVector().getIndividualPenaltyPointsAndTimeInS(parcours, etape, puceId);
            data.add(new PuceEtapeResult(puceResult, individualPenalties[0], individualPenalties[1], _raid.isDisplayedWithEquipiers()));
        }

        return data;
    }

    private static void _sortEquipes(ParcoursPuceResultVector equipeResults) {
        equipeResults.sort();
    }

    /**
     * Each etape adds a name, a points and a time column.
     */
    private static final int ETAPE_COLUMN_COUNT = 3;

    private final Raid _raid;
    private final Parcours _parcours;
    private final Categorie _categorie;
    private final ParcoursPuceResultVector _tableRowData;
    private final String[] _tableColumnsHeaders;
    private final String[] _columnTooltips;
}
