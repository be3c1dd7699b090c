/*
 * Accumulates one row of a parcours ranking, for a single puce or for a whole equipe. Each call to
 * calculateResultData adds one etape result to the point and time totals. It also fills that
 * etape's name, points and time cells at the etape's position in the parcours. The natural
 * ordering puts the better row first, and ParcoursResult writes the rank back once the rows are
 * sorted. The three per-etape arrays share the parcours's etape count as their length.
 */
package fr.ixvetec.domain.result.parcours;

import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Arrays;

import org.jetbrains.annotations.VisibleForTesting;

final class ParcoursPuceResult implements Comparable<ParcoursPuceResult> {

    private final Parcours _parcours;
    private final Equipe _equipe;
    private final String _puceId;
    /**
     * Parallel arrays indexed by the etape's position in the parcours; an empty string marks an
     * etape with no result yet.
     */
    private final String[] _etapes;
    private final String[] _points;
    private final String[] _temps;
    /**
     * -1 marks a non-classified equipe and stays that way, since ranking only overwrites ranks
     * above -1; 0 means classified but not ranked yet.
     */
    private int _rank;
    private int _totalPoints = 0;
    private long _totalTime = 0;
    /**
     * Count of etapes whose time cell is filled, recomputed after every result; it serves as the
     * second sort key.
     */
    private int _numberOfEtapes = 0;

    ParcoursPuceResult(Parcours parcours, Equipe equipe, String puceId) {
        _parcours = parcours;
        _equipe = equipe;
        _puceId = puceId;
        _rank = equipe.isNotClassified() ? -1 : 0;

        int numberOfEtape = parcours.getEtapeVector().size();
        _etapes = new String[numberOfEtape];
        Arrays.fill(_etapes, "");
        _points = new String[numberOfEtape];
        Arrays.fill(_points, "");
        _temps = new String[numberOfEtape];
        Arrays.fill(_temps, "");
    }

    @Override
    public int compareTo(ParcoursPuceResult result) {
        return _compareTo(_totalPoints, result._totalPoints,
            _numberOfEtapes, result._numberOfEtapes,
            _totalTime, result._totalTime);
    }

    Equipe getEquipe() {
        return _equipe;
    }

    int getRank() {
        return _rank;
    }

    void setRank(int value) {
        _rank = value;
    }

    String getEtapeName(int index) {
        return _etapes[index];
    }

    String getEtapePoints(int index) {
        return _points[index];
    }

    String getEtapeTemps(int index) {
        return _temps[index];
    }

    int getTotalPoints() {
        return _totalPoints;
    }

    /**
     * Retourne le temps cumulé/compensé
     *
     * @return temps cumulé/compensé
     */
    long getTotalTimeInMs() {
        return _totalTime;
    }

    String getPuceId() {
        return _puceId;
    }

    /**
     * Totals are summed but etape cells are overwritten, so a second result for the same etape
     * adds to the totals while its cells show only the latest one.
     */
    void calculateResultData(PuceEtapeResult result, PuceResult puceResult) {
        _totalPoints += result.getTotalPoints();
        _totalTime += result.getTotalTimeInMs();

        Etape etape = puceResult.getEtape();
        int index = _parcours.getIndexOfEtape(etape);
        _etapes[index] = etape.getName();
        _points[index] = "" + result.getTotalPoints();
        _temps[index] = DateTimeUtils.millisecondsToTimeAsString(result.getTotalTimeInMs());
        _numberOfEtapes = _countNumberOfEtapes(_temps);
    }

    /**
     * Orders by more points first, then more etapes, then less time. Example: 10 points over 2
     * etapes in 5000 ms against 10 points over 3 etapes in 9000 ms gives 1, so the second row
     * ranks ahead despite its longer time.
     */
    @VisibleForTesting
    static int _compareTo(int totalPoints1, int totalPoints2, int numberOfEtapes1, int numberOfEtapes2, long compensatedTime1, long compensatedTime2) {
        if (totalPoints1 > totalPoints2) {
            return -1;
        } else if (totalPoints1 < totalPoints2) {
            return 1;
        }

        if (numberOfEtapes1 > numberOfEtapes2) {
            return -1;
        } else if (numberOfEtapes1 < numberOfEtapes2) {
            return 1;
        }

        return Long.compare(compensatedTime1, compensatedTime2);
    }

    @VisibleForTesting
    static int _countNumberOfEtapes(String[] array) {
        return (int) Arrays.stream(array).filter(element -> !element.isEmpty()).count();
    }
}
