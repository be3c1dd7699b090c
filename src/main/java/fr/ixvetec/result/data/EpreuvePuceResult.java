/*
 * Turns one team's PuceResult into per-balise results and totals for one Epreuve. The constructor
 * does the whole calculation in a fixed order. A strategy from PunchValidatorFactory yields punch
 * states and times, and checks against the neighbouring epreuves may then clear states.
 * BaliseResult entries are built from those states, start and finish dates are derived, balise
 * bonus and malus are summed, gel time or overrun penalties are computed, and the totals come
 * last. Afterwards, only recalculateTotalResults, setExcluded and the testing hooks change the
 * calculated fields.
 */
package fr.ixvetec.result.data;

import fr.ixvetec.core.LimitType;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.balise.BaliseVector;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.epreuve.GelEpreuve;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.etape.EtapeEpreuveMap;
import fr.ixvetec.core.parcours.ParcoursVariante;
import fr.ixvetec.result.puce.Puce;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Résultat d'une épreuve pour une équipe.
 * <p>
 * Garde la correspondance entre un code de balise et son poinçonnage sous forme de liste de BaliseResult.
 * <p>
 * Ce BaliseResult contient le temps de poinçonnage ainsi que les points de poinçonnage (et les points de temps associés).
 */
@SuppressWarnings({"PublicField", "ProtectedField", "NonFinalFieldReferencedInHashCode", "FieldNotUsedInToString"})
public final class EpreuvePuceResult {

    private final Epreuve _epreuve;
    private final List<BaliseResult> _baliseResultVector;
    // Codes from epreuve.getCodes(). The code indexes this array, the two punch arrays and the
    // epreuve's balise vector with the same i, so they must line up. It is null only in the test
    // constructor.
    private final int[] _epreuveBaliseCodes;
    private final String _equipeBib;

    // Raw start-to-finish duration minus _gelDurationInMs.
    private final long _durationInMs;
    private final long _gelDurationInMs;
    // Punch time per balise, in the strategy's order; read only where the matching state is true.
    private final long[] _balisePunchTimesInMs;
    // Punch state per balise from the strategy. The neighbour-epreuve checks may set entries back
    // to false before the BaliseResults are built.
    private final boolean[] _balisePunchStates;

    // Sum of the per-balise times in seconds that are zero or negative, so it is never positive.
    private final long _baliseBonusTimeInS;
    // Sum of the per-balise points that are strictly positive.
    private final int _baliseBonusPoints;

    // Calculated values
    private long _totalTimeMultiplierInMs = 0;
    // Bonus points plus malus points minus overrun penalty points.
    private int _totalPoints = 0;
    private long _totalTimeInMs = 0;
    // Starts as the sum of positive per-balise times. recalculateTotalResults overwrites it
    // instead of adding to it.
    private long _baliseMalusTimeInS = 0;
    // Starts as the sum of per-balise points that are zero or negative.
    private int _baliseMalusPoints = 0;
    // Amount by which the limit was exceeded, clamped to 0 when the limit was not exceeded.
    private long _timeOverrunInMs = 0;
    private long _timeOverrunPenaltyTimeInS = 0;
    private int _timeOverrunPenaltyPoints = 0;
    private boolean _usedInResult = true;

    // Empty result for tests: it has no codes and no punch arrays, every total is zero and the bib
    // is empty.
    @VisibleForTesting
    EpreuvePuceResult(Epreuve epreuve) {
        _epreuve = epreuve;
        _epreuveBaliseCodes = null;
        _totalPoints = 0;
        _totalTimeInMs = 0;
        _totalTimeMultiplierInMs = 0;
        _gelDurationInMs = 0;
        _durationInMs = 0;
        _baliseResultVector = new ArrayList<>();
        _balisePunchTimesInMs = null;
        _balisePunchStates = null;
        _baliseBonusTimeInS = 0;
        _baliseMalusTimeInS = 0;
        _baliseBonusPoints = 0;
        _baliseMalusPoints = 0;
        _equipeBib = "";
    }

    /**
     * Constructeur principal.
     *
     * @param epreuve    L'épreuve associée au résultat
     * @param puceResult La puce associée au résultat.
     */
    EpreuvePuceResult(Epreuve epreuve, PuceResult puceResult) {
        _epreuve = epreuve;
        _equipeBib = puceResult.getEquipe().getBib();
        _epreuveBaliseCodes = epreuve.getCodes();

        // The epreuve's own flags decide which strategy runs (ascenseur, en ligne or score). The
        // strategy supplies both punch arrays.
        IPunchValidatorStrategy strategy = PunchValidatorFactory.createPunchValidator(epreuve, _epreuveBaliseCodes, puceResult.getCodes(),
                puceResult.getTimeInMilliseconds());

        _balisePunchStates = strategy.getBalisePunchStates();
        _balisePunchTimesInMs = strategy.getBalisePunchTimesInMs();

        // Both ordering checks change _balisePunchStates in place. They must run before the
        // BaliseResults are built at the next step, so that a cleared balise gets mispunching
        // values instead of punching values.
        if (epreuve.isToBeDoneBeforeNextEpreuve()) {
            _setPmToBalisesPunchedAfterStartOfNextEpreuve(epreuve, puceResult, _balisePunchStates, _epreuveBaliseCodes);
        }

        if (epreuve.isToBeDoneAfterPreviousEpreuve()) {
            _setPmToBalisesPunchedBeforeFinishOfPreviousEpreuve(epreuve, puceResult, _balisePunchStates, _epreuveBaliseCodes);
        }

        _baliseResultVector = _buildEquipeBaliseResults(epreuve, _balisePunchStates, _balisePunchTimesInMs);

        Date startDate = _calculateStartDate(epreuve, puceResult);
        Date finishDate = _calculateFinishDate(epreuve, puceResult);
        long durationInMs;

        // If either end is missing, the duration is 0 and the finish is null. A time-of-day limit
        // then applies no overrun penalty at all.
        if (finishDate.compareTo(DateTimeUtils.NO_DATE) == 0 || startDate.compareTo(DateTimeUtils.NO_DATE) == 0) {
            durationInMs = 0;
            finishDate = null;
        }
        else {
            durationInMs = _epreuve.computeDurationInMs(startDate, finishDate);
        }

        // The array order is bonus points, malus points, bonus time, malus time. The two point
        // sums are narrowed back to int.
        long[] bonusAndMalus = _calculateBonusAndMalusFromBalises();

        _baliseBonusPoints = (int) bonusAndMalus[0];
        _baliseMalusPoints = (int) bonusAndMalus[1];
        _baliseBonusTimeInS = bonusAndMalus[2];
        _baliseMalusTimeInS = bonusAndMalus[3];

        if (epreuve instanceof GelEpreuve) {
            // A gel epreuve computes its own overrun penalties, one frozen interval at a time,
            // instead of going through the limit-type dispatch below.
            _gelDurationInMs = _calculateGelDurationAndOverrunPenalites();
        }
        else {
            // For an untimed epreuve, the duration becomes 0 and the finish becomes null. The
            // dispatch then finds no overrun: the time-of-day branch is skipped, and a duration
            // limit gives 0 minus the limit, which is never positive.
            if (!epreuve.isTimed()) {
                if (epreuve.isToBeDoneAfterFinish()) {
                    _gelDurationInMs = 0;
                }
                else {
                    _gelDurationInMs = durationInMs;
                }

                durationInMs = 0;
                finishDate = null;
            }
            else {
                _gelDurationInMs = 0;
            }

            _calculateTimeOverrunPenalites(durationInMs, finishDate);
        }

        // Example: a raw duration of 3,600,000 ms with 600,000 ms of gel gives 3,000,000 ms.
        _durationInMs = durationInMs - _gelDurationInMs;
        // Only the extra part from the multiplier is kept here. With a multiplier of 3 and a
        // duration of 1,000,000 ms, this gives 2,000,000 ms.
        _totalTimeMultiplierInMs = _durationInMs * (_epreuve.getTimeMultiplier() - 1);

        // Must come last, because the totals read every field set above.
        _calculateTotalResults();
    }

    // Builds a new array on every call, with one flag per balise in balise-vector order.
    public boolean[] getAreBalisesToBePunched() {
        BaliseVector baliseVector = _epreuve.getBaliseVector();
        boolean[] areToBePunched = new boolean[baliseVector.size()];

        for (int i = 0; i < baliseVector.size(); i++) {
            Balise balise = baliseVector.get(i);
            areToBePunched[i] = balise.hasToBePunched();
        }

        return areToBePunched;
    }

    public String getEquipeBib() {
        return _equipeBib;
    }

    // Replaces the balise malus values rather than adding to them. Bonus values, overrun penalties
    // and duration stay as they are.
    public void recalculateTotalResults(long penalitesTimeInS, int penalitesPoints) {
        _baliseMalusTimeInS = penalitesTimeInS;
        _baliseMalusPoints = penalitesPoints;
        _calculateTotalResults();
    }

    public int getBaliseMalusPoints() {
        return _baliseMalusPoints;
    }

    public long getBaliseMalusTimeInS() {
        return _baliseMalusTimeInS;
    }

    void _calculateTotalResults() {
        // Example: bonus 30, malus -10 and overrun penalty 5 give 15 points.
        _totalPoints = _baliseBonusPoints + _baliseMalusPoints - _timeOverrunPenaltyPoints;
        // The full duration is multiplied here, and every seconds value is scaled to ms. Example:
        // 600,000 ms × 2, plus a -60 s bonus, a 120 s malus and a 300 s overrun, gives 1,200,000 -
        // 60,000 + 120,000 + 300,000 = 1,560,000 ms.
        _totalTimeInMs = _durationInMs * _epreuve.getTimeMultiplier() + (_baliseBonusTimeInS * 1000) + (_baliseMalusTimeInS * 1000) +
                (_timeOverrunPenaltyTimeInS * 1000);
    }

    int getTotalPoints() {
        return _totalPoints;
    }

    long getTimeOverrunInMs() {
        return _timeOverrunInMs;
    }

    long getTimeOverrunPenaltyTimeInS() {
        return _timeOverrunPenaltyTimeInS;
    }

    int getBaliseBonusPoints() {
        return _baliseBonusPoints;
    }

    int getTimeOverrunPenaltyPoints() {
        return _timeOverrunPenaltyPoints;
    }

    long getTotalTimeInMs() {
        return _totalTimeInMs;
    }

    long getDurationInMs() {
        return _durationInMs;
    }

    long getGelDurationInMs() {
        return _gelDurationInMs;
    }

    long getBaliseBonusTimeInS() {
        return _baliseBonusTimeInS;
    }

    // Returns the live list, not a copy. The same applies to the array getters below.
    List<BaliseResult> getBaliseResultVector() {
        return _baliseResultVector;
    }

    boolean isExcluded() {
        return !_usedInResult;
    }

    void setExcluded() {
        _usedInResult = false;
    }

    Epreuve getEpreuve() {
        return _epreuve;
    }

    int[] getEpreuveBaliseCodes() {
        return _epreuveBaliseCodes;
    }

    boolean[] getBalisePunchStates() {
        return _balisePunchStates;
    }

    long[] getBalisePunchTimesInMs() {
        return _balisePunchTimesInMs;
    }

    long getTotalTimeMultiplierInMs() {
        return _totalTimeMultiplierInMs;
    }

    @VisibleForTesting
    void _calculateTimeOverrunPenalites(long actualTimeInMs, long timeLimitInMs) {
        // Both arguments must use the same unit and base: either two durations, or two epoch
        // timestamps.
        _timeOverrunInMs = actualTimeInMs - timeLimitInMs;

        if (_timeOverrunInMs > 0) {
            float timeOverrunInMn = _timeOverrunInMs / 60000.0F;
            // Any started interval counts in full. A 7-minute overrun with a 5-minute interval
            // gives ceil(1.4) = 2 intervals.
            int numberOfOverrunIntervals = (int) Math.ceil(timeOverrunInMn / _epreuve.getPenaltyIntervalInMn());
            _timeOverrunPenaltyTimeInS = numberOfOverrunIntervals * _epreuve.getPenaltyTimeInMn() * 60L;
            _timeOverrunPenaltyPoints = numberOfOverrunIntervals * _epreuve.getPenaltyPoints();
        }
        else {
            // When the limit is not exceeded, the penalty fields keep whatever values they already
            // had.
            _timeOverrunInMs = 0;
        }
    }

    @VisibleForTesting
    List<BaliseResult> _buildEquipeBaliseResults(Epreuve epreuve, boolean[] balisePunchStates, long[] balisePunchTimesInMs) {
        List<Balise> baliseVector = epreuve.getBaliseVector();
        List<BaliseResult> baliseResultVector = new ArrayList<>();

        for (int i = 0; i < baliseVector.size(); i++) {
            Balise balise = baliseVector.get(i);
            BaliseResult baliseResult = new BaliseResult();

            baliseResult.setBaliseCode(balise.getCode());

            if (balisePunchStates[i]) {
                baliseResult.setPenaltyPoints(balise.getPunchingPoints());
                baliseResult.setPenaltyTimeInS(balise.getPunchingTimeInS());
                baliseResult.setPunchTimeInMs(balisePunchTimesInMs[i]);
            }
            else {
                baliseResult.setPenaltyPoints(balise.getMispunchingPoints());
                baliseResult.setPenaltyTimeInS(balise.getMispunchingTimeInS());
            }

            baliseResultVector.add(baliseResult);
        }

        return baliseResultVector;
    }

    /**
     * Positionne les PM pour chaque balise déjà poinçonnée alors que l'épreuve suivante a commencée.
     */
    private void _setPmToBalisesPunchedAfterStartOfNextEpreuve(Epreuve epreuve, PuceResult puceResult, boolean[] balisePunchStates,
            int[] epreuveBaliseCodes) {
        // Returns early when there is no next epreuve in the etape, or when the next epreuve has
        // no balise vector.
        ParcoursVariante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();
        Etape etape = puceResult.getEtape();

        if (etapeEpreuveMap.isLastEpreuveOfEtape(etape, epreuve)) {
            return;
        }

        BaliseVector nextEpreuveBalises = variante.getEtapeEpreuveMap().getBalisesOfNextEpreuve(etape, epreuve);

        if (nextEpreuveBalises == null) {
            return;
        }

        // A punched balise is cleared when it sits later on the chip than any next-epreuve balise
        // that is present on the chip (index > -1). Example: own balise at chip index 7 and next
        // balise at index 5 gives a cleared state. The label leaves the inner loop at the first
        // such hit.
        nextEpreuveBalise:
        for (int i = 0; i < balisePunchStates.length; i++) {
            if (balisePunchStates[i]) {
                int baliseIndex = puceResult.getPuceIndex(epreuveBaliseCodes[i]);

                for (Balise nextEpreuveBalise : nextEpreuveBalises) {
                    int nextBaliseIndex = puceResult.getPuceIndex(nextEpreuveBalise.getCode());

                    if (nextBaliseIndex > -1 && baliseIndex > nextBaliseIndex) {
                        balisePunchStates[i] = false;
                        continue nextEpreuveBalise;
                    }
                }
            }
        }
    }

    /**
     * Positionne les PM pour chaque balise déjà poinçonnée alors que l'épreuve précédente n'a pas finie.
     */
    private void _setPmToBalisesPunchedBeforeFinishOfPreviousEpreuve(Epreuve epreuve, PuceResult puceResult, boolean[] balisePunchStates,
            int[] epreuveBaliseCodes) {
        ParcoursVariante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();
        Etape etape = puceResult.getEtape();

        if (etapeEpreuveMap.isFirstEpreuveOfEtape(etape, epreuve)) {
            return;
        }

        // Get the balises from the previous epreuve.
        BaliseVector previousEpreuveBalises = variante.getEtapeEpreuveMap().getBalisesOfPreviousEpreuve(etape, epreuve);

        if (previousEpreuveBalises == null) {
            return;
        }

        // This mirrors the check above. A punched balise is cleared when it sits on the chip
        // before any previous-epreuve balise found there.
        previousEpreuveBalise:
        for (int i = 0; i < balisePunchStates.length; i++) {
            if (balisePunchStates[i]) {
                int baliseIndex = puceResult.getPuceIndex(epreuveBaliseCodes[i]);

                for (Balise previousEpreuveBalise : previousEpreuveBalises) {
                    int previousBaliseIndex = puceResult.getPuceIndex(previousEpreuveBalise.getCode());

                    if (previousBaliseIndex > -1 && baliseIndex < previousBaliseIndex) {
                        balisePunchStates[i] = false;
                        continue previousEpreuveBalise;
                    }
                }
            }
        }
    }

    private Date _calculateStartDate(Epreuve epreuve, PuceResult puceResult) {
        ParcoursVariante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();
        Etape etape = puceResult.getEtape();
        Puce puce = puceResult.getPuce();

        // The etape start is used first. GROUPE takes the etape start hour and BOITIER takes the
        // chip start time. Any other start type falls through to the rules below.
        if (epreuve.isStartTimeEtapeStartTime()) {
            switch (etape.getStartType()) {
                case GROUPE:
                    return etape.getStartHour();

                case BOITIER:
                    return puce.getStartTime();
            }
        }

        if (!etapeEpreuveMap.isFirstEpreuveOfEtape(etape, epreuve) && epreuve.isStartTheLastBaliseOfPreviousEpreuve()) {
            return puce.getTimeOfLastPunchedBaliseOfPreviousEpreuves(_epreuveBaliseCodes);
        }

        Date startTime = DateTimeUtils.NO_DATE;

        // With no codes, the result is NO_DATE, which makes the duration 0 in the constructor.
        if (_epreuveBaliseCodes.length > 0) {
            if (epreuve.isAscenseur()) {
                int baliseIndex = _findFirstAscenseurCodeWithTime(puceResult, _epreuveBaliseCodes);
                // A start is only taken when the first matched code is at one end of the code
                // list, so the ascenseur can be entered from either end. A -1 (no match) or a
                // middle index leaves NO_DATE, and the fallback below then applies.
                boolean isAscendingOrder = baliseIndex == 0;
                boolean isDescendingOrder = baliseIndex == _epreuveBaliseCodes.length - 1;

                if (isAscendingOrder || isDescendingOrder) {
                    startTime = puce.getTimeOfCodeUsingNaturalTraversalOrder(_epreuveBaliseCodes[baliseIndex]);
                }
            }
            else {
                if (epreuve.isEnLigne()) {
                    startTime = puce.getTimeOfCodeUsingNaturalTraversalOrder(_epreuveBaliseCodes[0]);
                }
                else {
                    startTime = puce.getTimeOfFirstPunchedBalise(_epreuveBaliseCodes);
                }
            }

            // Fallback: the time of the last punched balise of the previous epreuves.
            if (startTime == DateTimeUtils.NO_DATE) {
                startTime = puce.getTimeOfLastPunchedBaliseOfPreviousEpreuves(_epreuveBaliseCodes);
            }
        }

        return startTime;
    }

    @VisibleForTesting
    static int _findFirstAscenseurCodeWithTime(PuceResult puceResult, int[] epreuveBaliseCodes) {
        Puce puce = puceResult.getPuce();
        List<Integer> punchedCodes = puce.getCodes();

        for (Integer punchedCode : punchedCodes) {
            for (int j = 0; j < epreuveBaliseCodes.length; j++) {
                if (punchedCode == epreuveBaliseCodes[j]) {
                    return j;
                }
            }
        }

        return -1;
    }

    @VisibleForTesting
    static int _findLastAscenseurCodeWithTime(PuceResult puceResult, int[] epreuveBaliseCodes) {
        Puce puce = puceResult.getPuce();
        List<Integer> punchedCodes = puce.getCodes();

        // For in reverse order
        for (int i = punchedCodes.size() - 1; i >= 0; i--) {
            Integer punchedCode = punchedCodes.get(i);

            for (int j = 0; j < epreuveBaliseCodes.length; j++) {
                if (punchedCode == epreuveBaliseCodes[j]) {
                    return j;
                }
            }
        }

        return -1;
    }

    private Date _calculateFinishDate(Epreuve epreuve, PuceResult puceResult) {
        ParcoursVariante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();
        Etape etape = puceResult.getEtape();
        Puce puce = puceResult.getPuce();

        // Priority order: the etape finish time, then the next-epreuve rule, then the epreuve's
        // own balises, and finally the after-finish adjustment.
        if (epreuve.isFinishTimeEtapeFinishTime()) {
            return puce.getFinishTime();
        }

        boolean isLastEpreuveOfEtape = etapeEpreuveMap.isLastEpreuveOfEtape(etape, epreuve);

        if (!isLastEpreuveOfEtape && epreuve.isFinishTheFirstBaliseOfNextEpreuve()) {
            return puce.getTimeOfFirstPunchedBaliseOfPreviousEpreuves(_epreuveBaliseCodes);
        }

        Date finishTime = DateTimeUtils.NO_DATE;

        if (_epreuveBaliseCodes.length > 0) {
            if (_epreuve.isAscenseur()) {
                // Ascenseur: the finish is taken only when the last matched code is the first or
                // last code of the list.
                int baliseIndex = _findLastAscenseurCodeWithTime(puceResult, _epreuveBaliseCodes);
                boolean isAscendingOrder = baliseIndex == 0;
                boolean isDescendingOrder = baliseIndex == _epreuveBaliseCodes.length - 1;

                if (isAscendingOrder || isDescendingOrder) {
                    finishTime = puce.getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[baliseIndex]);
                }
            }
            else {
                if (epreuve.isEnLigne()) {
                    finishTime = puce.getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[_epreuveBaliseCodes.length - 1]);
                }
                else {
                    finishTime = puce.getTimeLastPunchedBalise(_epreuveBaliseCodes);
                }
            }

            // This returns directly, so the after-finish adjustment below is skipped whenever no
            // finish was found on the epreuve's own balises.
            if (finishTime == DateTimeUtils.NO_DATE) {
                return puce.getTimeOfFirstPunchedBaliseOfPreviousEpreuves(_epreuveBaliseCodes);
            }
        }

        if (epreuve.isToBeDoneAfterFinish()) {
            finishTime = _calculateOffTimedFinishTime(epreuve, puceResult, variante, finishTime, isLastEpreuveOfEtape);
        }

        return finishTime;
    }

    // Classifies each BaliseResult by sign. Points above 0 count as bonus, and 0 or less as malus.
    // Times of 0 or less count as bonus, and above 0 as malus. Example: points [10, -5, 0] give
    // bonus 10 and malus -5.
    private long[] _calculateBonusAndMalusFromBalises() {
        long baliseBonusPoints = 0;
        long baliseMalusPoints = 0;
        long baliseBonusTimeInS = 0;
        long baliseMalusTimeInS = 0;

        for (BaliseResult baliseResult : _baliseResultVector) {
            // Points
            int points = baliseResult.getPenaltyPoints();

            if (points > 0) {
                baliseBonusPoints += points;
            }
            else {
                baliseMalusPoints += points;
            }

            // Temps
            long penaltyTimeInS = baliseResult.getPenaltyTimeInS();

            if (penaltyTimeInS <= 0) {
                baliseBonusTimeInS += penaltyTimeInS;
            }
            else {
                baliseMalusTimeInS += penaltyTimeInS;
            }
        }

        return new long[]{baliseBonusPoints, baliseMalusPoints, baliseBonusTimeInS, baliseMalusTimeInS};
    }

    private void _calculateTimeOverrunPenalites(long totalDurationInMs, Date finishTime) {
        switch (_epreuve.getLimitType()) {
            case AVECLIMITEHORAIRE:
                // A null finish means no usable end time, so no time-of-day penalty applies. Any
                // limit type other than the two listed gives no penalty.
                boolean isTimed = finishTime != null;

                if (isTimed) {
                    // Compares two epoch timestamps: the finish instant against the configured
                    // time limit.
                    _calculateTimeOverrunPenalites(finishTime.getTime(), _epreuve.getTimeLimit().getTime());
                }

                break;

            case AVECLIMITETEMPS:
                _calculateTimeOverrunPenalites(totalDurationInMs, _epreuve.getDurationLimit().getTime());
                break;
        }
    }

    @VisibleForTesting
    long _calculateGelDurationAndOverrunPenalites() {
        long gelDurationInMs = 0;
        boolean timed = true;
        long timeStopTimeInMs = 0;

        List<Balise> baliseVector = _epreuve.getBaliseVector();

        for (int i = 0; i < baliseVector.size(); i++) {
            // Punched while timed: the frozen period starts here
            if (_balisePunchStates[i] && timed) {
                timed = false;
                timeStopTimeInMs = _balisePunchTimesInMs[i];
            }
            else if (_balisePunchStates[i] && !timed) {
                timed = true;
                long durationInMs = Math.abs(_balisePunchTimesInMs[i] - timeStopTimeInMs);

                // Each frozen interval above the duration limit is checked on its own. Every call
                // overwrites the penalty fields, so only the last such interval sets them.
                if (_epreuve.getLimitType() == LimitType.AVECLIMITETEMPS && durationInMs > _epreuve.getDurationLimit().getTime()) {
                    _calculateTimeOverrunPenalites(durationInMs, _epreuve.getDurationLimit().getTime());
                }

                gelDurationInMs += durationInMs;
            }
            else if (!timed) { // Badly punched the balise so continue
                timed = true;
            }
        }

        return gelDurationInMs;
    }

    private Date _calculateOffTimedFinishTime(Epreuve epreuve, PuceResult puceResult, ParcoursVariante variante, Date finishTime,
            boolean lastEpreuve) {
        Date offTimedFinishTime = finishTime;

        // Without this branch, an empty code list returns finishTime unchanged.
        if (!lastEpreuve && epreuve.isFinishTheFirstBaliseOfNextEpreuve()) {
            int firstCode = variante.getEtapeEpreuveMap().getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);
            offTimedFinishTime = puceResult.getPuce().getTimeOfCodeUsingNaturalTraversalOrder(firstCode);
        }
        else if (_epreuveBaliseCodes.length > 0) {
            if (_epreuve.isAscenseur()) {
                int baliseIndex = _findLastAscenseurCodeWithTime(puceResult, _epreuveBaliseCodes);
                boolean isAscendingOrder = baliseIndex == 0;
                boolean isDescendingOrder = baliseIndex == _epreuveBaliseCodes.length - 1;

                if (isAscendingOrder || isDescendingOrder) {
                    // The time is taken with reverse traversal. A middle index or -1 gives
                    // NO_DATE, which the fallback below replaces.
                    offTimedFinishTime = puceResult.getPuce().getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[baliseIndex]);
                }
                else {
                    offTimedFinishTime = DateTimeUtils.NO_DATE;
                }
            }
            else {
                offTimedFinishTime = puceResult.getPuce().getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[_epreuveBaliseCodes.length -
                        1]);
            }

            // Fallback: the first code of the next epreuve, searched in natural traversal order.
            if (offTimedFinishTime.compareTo(DateTimeUtils.NO_DATE) == 0) {
                int firstCode = variante.getEtapeEpreuveMap().getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);
                offTimedFinishTime = puceResult.getPuce().getTimeOfCodeUsingNaturalTraversalOrder(firstCode);
            }
        }

        return offTimedFinishTime;
    }
}
