/*
 * Builds the ranking table for one epreuve of an etape, categorie and variante, with column
 * headers and tooltips built in parallel and row data taken from the etape's per-puce results.
 * Before sorting, when asked, the results of puces that share an equipe are combined. Each puce's
 * per-epreuve penalty lists are summed or merged, according to the epreuve's
 * TeamPenaltyCumulationType, into one equipe vector whose totals are then passed back to every
 * puce's PuceEpreuveResult. The rows are then sorted, non-classified equipes are moved last, the
 * rows are optionally reduced to the worst puce per equipe, and ranks are assigned.
 * getTableRowData renders each stored result into a row padded to the header count.
 */
package fr.ixvetec.domain.result.epreuve;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.TeamPenaltyCumulationType;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.EpreuveVisualizationLevel;
import fr.ixvetec.domain.result.RankingComparator;
import fr.ixvetec.domain.result.ResultCalculationHelper;
import fr.ixvetec.domain.result.data.EquipeHelper;
import fr.ixvetec.domain.result.etape.EtapeResult;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

public final class EpreuveResult
{
    //<editor-fold defaultstate="collapsed" desc="Données membres.">
    private final Raid _raid;
    private final Categorie _categorie;
    private final Etape _etape;
    private final Variante _variante;
    private final Epreuve _epreuve;
    /**
     * Per-puce results in display order, sorted and ranked once in the constructor, and empty when
     * no epreuve was given.
     */
    private final List<PuceEtapeResult> _tableRowData;
    /**
     * Passed to every row when rendering, so the width of each row follows the same level that
     * chose the headers.
     */
    private final EpreuveVisualizationLevel _visualizationLevel;

    // The following 2 arrays must always have the same length. They are the column headers of the TableModel
    private final String[] _tableColumnsHeaders;
    private final String[] _columnTooltips;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Traitement.">
    /** Instancie un gestionnaire de classement d'épreuve.
     *
     * @param raid Objet Raid
     * @param epreuve Objet Epreuve
     * @param etape Objet Etape
     * @param variante Objet Variante
     * @param categorie Objet Categorie
     * @param visualizationLevel Indicate the requested level of visualization
     * @param useOnlyLicensedEquipes true if only licensed equipes are to be used
     * @param useWorstEquipePuce true if only the worst dossard for a puce of a given equipe is to be displayed
     * @param useCumulativePenalites true if the penalties of all the puces of an equipe are combined
     */
    public EpreuveResult(Raid raid, Epreuve epreuve, Etape etape, Variante variante, Categorie categorie, EpreuveVisualizationLevel visualizationLevel, boolean useOnlyLicensedEquipes, boolean useWorstEquipePuce, boolean useCumulativePenalites)
    {
        _raid = raid;
        _epreuve = epreuve;
        _etape = etape;
        _variante = variante;
        _categorie = categorie;
        _visualizationLevel = visualizationLevel;
        // _epreuve must already be assigned at this point, because the header builder reads it to
        // decide whether balise columns are appended.
        String[][] columnHeaders = _createTableColumnsHeaders(visualizationLevel);
        _tableColumnsHeaders = columnHeaders[0];
        _columnTooltips      = columnHeaders[1];
        // Without an epreuve no results are computed, so getTableRowData returns an array with
        // zero rows.
        if (_epreuve != null)
            _tableRowData = _createTableRowData(useOnlyLicensedEquipes, useWorstEquipePuce, useCumulativePenalites);
        else
            _tableRowData = new ArrayList<>();
    }

    public Raid getRaid()
    {
         return _raid;
    }

    public Etape getEtape()
    {
         return _etape;
    }

    public Epreuve getEpreuve()
    {
         return _epreuve;
    }

    public Categorie getCategorie()
    {
         return _categorie;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Résultat.">

    public String[] getTableColumnHeaders()
    {
        // Returns the internal array itself, so a caller that changes an element changes it for
        // every later call.
        return _tableColumnsHeaders;
    }

    /**
     * Builds a fresh rows-by-headers grid on every call by asking each stored result for its
     * columns at the stored visualization level. A row may be shorter than the header array and is
     * then padded, but it must not be longer, or data[i][j] runs past cols. For example, with 15
     * headers and a row of 12 values, columns 12 to 14 hold empty strings.
     */
    public Object[][] getTableRowData()
    {
        int rows = _tableRowData.size();
        int cols = _tableColumnsHeaders.length;
        Object[][] data = new Object[rows][cols];
        for (int i = 0; i < rows; i++)
        {
            List<Object> dataColumns = _tableRowData.get(i).getDataColumns(_epreuve, _visualizationLevel);
            for (int j = 0; j < dataColumns.size(); j++)
            {
                data[i][j] = dataColumns.get(j);
            }
            for (int j = dataColumns.size(); j < cols; j++)
            {
                data[i][j] = ""; // Filling any missing columns with empty strings
            }
        }
        return data;
    }

    public String[] getTableColumnTooltips()
    {
        // Same internal array built in the constructor, index-aligned with getTableColumnHeaders.
        return _columnTooltips;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Calcul de pénalités.">

      /** Recalcule les pénalités d'une équipe donnée en fonction de tous les resultats courant pour toutes les puces de cette équipe.
     *
     * @param data              Les résultats pour l'épreuve
     */
    public static void cumulatePenalitesPerEquipe(List<PuceEtapeResult> data)
    {
        // Changes the given results in place and returns nothing, and returns at once on empty
        // input. Each PuceEtapeResult contributes its list of per-epreuve results. Each equipe
        // with two or more puces gets one combined penalty vector per epreuve, and that vector
        // then sets the penalties of every puce of the equipe.
        if (data.isEmpty())
            return;
        List<List<PuceEpreuveResult>> puceEpreuveResults = _extractEpreuvePuceResultsFromEtapePuceResult(data);
        if (puceEpreuveResults.isEmpty())
            return;

        // Identify all unique equipes and their associated dossards.
        Map<String, List<List<PuceEpreuveResult>>> equipes = EquipeHelper.groupEpreuveResultsByEquipe(puceEpreuveResults);

        // Each equipe is handled on its own: keys are the String keys from EquipeHelper, and each
        // value holds one epreuve list per puce of that equipe.
        for (Map.Entry<String, List<List<PuceEpreuveResult>>> equipe: equipes.entrySet())
        {
            List<List<PuceEpreuveResult>> puceResults = equipe.getValue(); // Extract all puce results for a given equipe
            if (puceResults.size() <= 1)
                continue; // only one dossard for the equipe, nothing to do


            // [puce][epreuve]
            EpreuvePenaltyData[][] epreuvePenaltiesOfAllPuces = calculatePenaltyVectorForAllEpreuvesOfAllPuces(puceResults);

            // [epreuve]
            EpreuvePenaltyData[] equipeEpreuvePenalties = buildInitialEpreuvePenaltyVector(puceResults);

            // Now loop through all puces and consolidate their bonus/malus for all epreuves
            calculateEquipeEpreuvePenaltyVector(puceResults, epreuvePenaltiesOfAllPuces, equipeEpreuvePenalties);

            // Must run after the combining step, because it reads the finished equipe vector and
            // hands its totals to every puce of the equipe.
            applyEquipeEpreuvePenaltyVectorToAllEpreuvesOfEquipe(equipeEpreuvePenalties, puceResults);
        }
    }

    /**
     * Gathers every puce's penalty data into a [puce][epreuve] grid. The second dimension is sized
     * from the first puce, so no puce may list more epreuves than the first one, or the assignment
     * runs past the row. The cells are the objects returned by getBaliseMalusList, and no copy is
     * made here.
     */
    @VisibleForTesting
    static EpreuvePenaltyData[][] calculatePenaltyVectorForAllEpreuvesOfAllPuces(List<List<PuceEpreuveResult>> puceResults)
    {
        EpreuvePenaltyData[][] epreuvePenalites = new EpreuvePenaltyData[puceResults.size()][puceResults.get(0).size()];
        for (int p = 0 ; p < puceResults.size(); p++)
        {
            List<PuceEpreuveResult> puceEpreuveResults = puceResults.get(p);
            for (int e = 0 ; e< puceEpreuveResults.size(); e++)
            {
                PuceEpreuveResult puceEpreuveResult = puceEpreuveResults.get(e);

                epreuvePenalites[p][e] = puceEpreuveResult.getBaliseMalusList();
            }
        }
        return epreuvePenalites;
    }

    /**
     * Reduces each epreuve's equipe penalty lists to one time total and one point total, then
     * passes those totals to recalculateTotalResults on every puce's result for that epreuve.
     * Epreuves whose cumulation type is NONE are skipped; their equipe lists were left empty, so
     * their totals would be 0 anyway. Example: a SUM epreuve with equipe time penalties [30, 60]
     * and points [0, 5] gives 90 and 5 to every puce.
     */
    private static void applyEquipeEpreuvePenaltyVectorToAllEpreuvesOfEquipe(EpreuvePenaltyData[] equipeEpreuveResult, List<List<PuceEpreuveResult>> epreuveResults)
    {
        // Conveniently flat the Equipe data to make it ready for the Epreuve to use
        long[] penalitesTimeInS = new long[equipeEpreuveResult.length];
        int[] penalitesPoints = new int[equipeEpreuveResult.length];
        for (int e = 0; e < equipeEpreuveResult.length; e++)
        {
            EpreuvePenaltyData epreuvePenaltyData = equipeEpreuveResult[e];
            List<Integer> pointPenalties = epreuvePenaltyData.pointPenalties;
            List<Long> timePenalties = epreuvePenaltyData.timePenalties;

            // The loop bound is the length of the point list, and the time list is read at the
            // same index, so both lists must have the same size.
            for (int k = 0; k < pointPenalties.size(); k++)
            {
                int pt = pointPenalties.get(k);
                long tp = timePenalties.get(k);
                penalitesPoints[e] += pt;
                penalitesTimeInS[e] += tp;
            }
        }

        // Now I can update all epreuve results with the right penalties.
        for (List<PuceEpreuveResult> puceEpreuveResults: epreuveResults)
        {
            // Index e must refer to the same epreuve as in the equipe vector, which holds when
            // every puce lists its epreuves in the same order.
            for (int e = 0; e < puceEpreuveResults.size(); e++)
            {
                Epreuve epreuve = puceEpreuveResults.get(e).getEpreuve();
                if (epreuve.getTeamPenaltyCumulationType() != TeamPenaltyCumulationType.NONE)
                {
                    PuceEpreuveResult result = puceEpreuveResults.get(e);
                    result.recalculateTotalResults(penalitesTimeInS[e], penalitesPoints[e]);
                }
            }
        }
    }

    /**
     * Folds each puce's penalty lists into the equipe vector, entry by entry, according to the
     * epreuve's cumulation type, and leaves NONE epreuves untouched. SUM adds the values, and
     * MERGE keeps the largest point value and the smallest time value. Example with two puces
     * whose time penalties are [30, 0] and [0, 60] and whose point penalties are [0, 5] and [3,
     * 0]: SUM gives time [30, 60] and points [3, 5], and MERGE gives time [0, 0] and points [3,
     * 5]. The equipe vector must come from buildInitialEpreuvePenaltyVector for the same epreuves.
     */
    private static void calculateEquipeEpreuvePenaltyVector(List<List<PuceEpreuveResult>> epreuveResults, EpreuvePenaltyData[][] epreuvePenalites, EpreuvePenaltyData[] equipeEpreuveResult)
    {
        for (int p = 0; p < epreuveResults.size(); p++)
        {
            List<PuceEpreuveResult> puceEpreuveResults = epreuveResults.get(p);
            for (int e = 0; e < puceEpreuveResults.size(); e++)
            {
                PuceEpreuveResult puceEpreuveResult = puceEpreuveResults.get(e);
                Epreuve epreuve = puceEpreuveResult.getEpreuve();
                if (epreuve.getTeamPenaltyCumulationType() == TeamPenaltyCumulationType.SUM)
                {
                    EpreuvePenaltyData epreuvePenaltyData = epreuvePenalites[p][e];

                    List<Integer> pointPenalties = epreuvePenaltyData.pointPenalties;
                    List<Long> timePenalties = epreuvePenaltyData.timePenalties;

                    EpreuvePenaltyData finalEpreuvePenalty = equipeEpreuveResult[e];

                    // Each puce's list may be no longer than the equipe list for this epreuve,
                    // which was sized from the first puce, or get(j) and set(j) fail.
                    for (int j = 0; j < epreuvePenaltyData.timePenalties.size(); j++)
                    {
                        int pt = finalEpreuvePenalty.pointPenalties.get(j) + pointPenalties.get(j);
                        long tp = finalEpreuvePenalty.timePenalties.get(j) + timePenalties.get(j);

                        finalEpreuvePenalty.pointPenalties.set(j, pt);
                        finalEpreuvePenalty.timePenalties.set(j, tp);
                    }
                }
                else if (epreuve.getTeamPenaltyCumulationType() == TeamPenaltyCumulationType.MERGE)
                {
                    EpreuvePenaltyData epreuvePenaltyData = epreuvePenalites[p][e];

                    for (int j = 0; j < epreuvePenaltyData.timePenalties.size(); j++)
                    {
                        List<Integer> pointPenalties = epreuvePenaltyData.pointPenalties;
                        List<Long> timePenalties = epreuvePenaltyData.timePenalties;

                        EpreuvePenaltyData finalEpreuvePenalty = equipeEpreuveResult[e];
                        // Because the start values are Integer.MIN_VALUE and Long.MAX_VALUE, the
                        // first puce's values always replace them; a later puce only changes an
                        // entry when it has a higher point value or a lower time.
                        int pt = Math.max(finalEpreuvePenalty.pointPenalties.get(j), pointPenalties.get(j));
                        long tp = Math.min(finalEpreuvePenalty.timePenalties.get(j), timePenalties.get(j));
                        finalEpreuvePenalty.pointPenalties.set(j, pt);
                        finalEpreuvePenalty.timePenalties.set(j, tp);
                    }
                }
            }
        }
    }

    /**
     * Creates the equipe vector with one EpreuvePenaltyData per epreuve of the first puce, using
     * new lists so the folding writes there and not into the puces' own penalty lists. Each list
     * gets as many entries as the first puce has time penalties for that epreuve. SUM and MERGE
     * lists are filled with the neutral value of their fold, while NONE keeps empty lists, which
     * later sum to 0.
     */
    private static EpreuvePenaltyData @NotNull [] buildInitialEpreuvePenaltyVector(List<List<PuceEpreuveResult>> epreuveResults)
    {
        // Now build the final Equipe result.
        // The initial values are 0 for SUM; for MERGE, points start at Integer.MIN_VALUE and time at Long.MAX_VALUE
        List<PuceEpreuveResult> firstPuceEpreuveResults = epreuveResults.get(0);
        EpreuvePenaltyData[] finalEpreuveResult = new EpreuvePenaltyData[firstPuceEpreuveResults.size()];
        for (int i = 0; i < firstPuceEpreuveResults.size(); i++)
        {
            PuceEpreuveResult puceEpreuveResult = firstPuceEpreuveResults.get(i);
            Epreuve epreuve = puceEpreuveResult.getEpreuve();

            finalEpreuveResult[i] = new EpreuvePenaltyData();
            finalEpreuveResult[i].pointPenalties = new ArrayList<>();
            finalEpreuveResult[i].timePenalties = new ArrayList<>();

            EpreuvePenaltyData baliseMalusList = puceEpreuveResult.getBaliseMalusList();
            if (epreuve.getTeamPenaltyCumulationType() == TeamPenaltyCumulationType.SUM)
            {
                // Same number of penalites for each, so chose one
                for (int j = 0; j < baliseMalusList.timePenalties.size(); j++)
                {
                    finalEpreuveResult[i].pointPenalties.add(j, 0);
                    finalEpreuveResult[i].timePenalties.add(j, 0L);
                }
            }
            else if (epreuve.getTeamPenaltyCumulationType() == TeamPenaltyCumulationType.MERGE)
            {
                for (int j = 0; j < baliseMalusList.timePenalties.size(); j++)
                {
                    finalEpreuveResult[i].pointPenalties.add(j, Integer.MIN_VALUE);
                    finalEpreuveResult[i].timePenalties.add(j, Long.MAX_VALUE);
                }
            }
        }
        return finalEpreuveResult;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Code privé.">
    private String[][] _createTableColumnsHeaders(EpreuveVisualizationLevel visualizationType)
    {
        // Fifteen fixed columns come first, each added as a header and tooltip pair so both lists
        // grow together. Their order must match the order of the values a row returns from
        // getDataColumns, because getTableRowData places values by position.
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

        // Balise columns are appended to both lists only for a level other than SIMPLE and only
        // when an epreuve exists. Because _epreuve is read here, the constructor must assign it
        // before this call.
        if (visualizationType != EpreuveVisualizationLevel.SIMPLE && _epreuve != null)
            EtapeResult._createBaliseColumns(columnHeaders, columnTooltips, _epreuve);
        // Index 0 holds the headers and index 1 the tooltips, which is how the constructor unpacks
        // them.
        return new String[][] { columnHeaders.toArray(new String[0]), columnTooltips.toArray(new String[0]) };
    }

    /**
     * Order matters. Penalties, when asked for, are combined before the sort, so the sort runs on
     * results that have already passed through recalculateTotalResults. Non-classified equipes are
     * moved last before the optional reduction to the worst puce per equipe. Ranking comes last,
     * so ranks are given only to the rows that remain.
     */
    private List<PuceEtapeResult> _createTableRowData(boolean useOnlyLicensedEquipes, boolean useWorstEquipePuce, boolean useCumulativePenalites)
    {
        List<PuceEtapeResult> data = _createEtapeResultsFromPuceResults(useOnlyLicensedEquipes);
        if (useCumulativePenalites)
            cumulatePenalitesPerEquipe(data);
        _sortEquipesFromPointsThenTime(data);
        ResultCalculationHelper.moveNonClassifiedEquipesAtTheEnd(data);
        if (useWorstEquipePuce)
            ResultCalculationHelper.keepOnlyWorstResultForEquipe(data);
        ResultCalculationHelper.rankClassifiedEquipes(data);
        return data;
    }

    /**
     * Delegates to EtapeResult with this object's raid, etape, categorie and variante, passing the
     * licensed-only flag through.
     */
    private List<PuceEtapeResult> _createEtapeResultsFromPuceResults(boolean useOnlyLicensedEquipes)
    {
        return EtapeResult.createEtapeResultsFromPuceResults(_raid, _etape, _categorie, _variante, useOnlyLicensedEquipes);
    }

    /**
     * Returns each puce's backing list from PuceEpreuveResultVector, not a copy, so penalty
     * updates on these elements reach the PuceEtapeResult rows. The outer index is the puce and
     * the inner index is the epreuve.
     */
    private static List<List<PuceEpreuveResult>> _extractEpreuvePuceResultsFromEtapePuceResult(List<PuceEtapeResult> puceEtapeResults)
    {
        List<List<PuceEpreuveResult>> puceEpreuveResultsByEtape = new ArrayList<>();
        for (PuceEtapeResult puceEtapeResult: puceEtapeResults)
        {
            List<PuceEpreuveResult> vector = puceEtapeResult.getEpreuvePuceResultVector().getVector();
            puceEpreuveResultsByEtape.add(vector);
        }
        return puceEpreuveResultsByEtape;
    }

    /**
     * Sorts in place with RankingComparator, and the later steps and the ranking rely on this
     * order.
     */
    private void _sortEquipesFromPointsThenTime(List<PuceEtapeResult> data)
    {
        data.sort(new RankingComparator());
    }
    //</editor-fold>
}
