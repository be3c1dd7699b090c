/*
 * Computes one team's result for one epreuve from its electronic chip readout. The constructor
 * picks a punch-validation strategy from the epreuve kind and gets per-balise punch states and
 * times from it. It then clears punches that belong to the neighbouring epreuve, builds per-balise
 * results, and derives start and finish instants. Next it sums bonus and malus, computes either
 * gel (frozen) time or time-overrun penalties, and finally the totals. These steps must run in
 * this order because each one reads fields written by the one before. After construction, only
 * recalculateTotalResults changes state, replacing the balise malus and recomputing the totals.
 */
package fr.ixvetec.domain.result.epreuve;

import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.balise.BaliseVector;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.GelEpreuve;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.etape.EtapeEpreuveMap;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.result.data.BaliseResult;
import fr.ixvetec.domain.result.data.EpreuveAuScoreStrategy;
import fr.ixvetec.domain.result.data.EpreuveEnAscenseurStrategy;
import fr.ixvetec.domain.result.data.EpreuveEnLigneStrategy;
import fr.ixvetec.domain.result.data.IPunchValidatorStrategy;
import fr.ixvetec.domain.result.puce.PuceElectronique;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Resultat d'une epreuve pour une equipe déterminée.
 */
public final class PuceEpreuveResult {

    /**
     * The epreuve being scored; its balise vector fixes the index order shared by the punch arrays
     * and the balise results.
     */
    private final Epreuve                _epreuve;
    /**
     * Used only when the epreuve's start is the last punch of the previous epreuve; may be null,
     * and then that rule is skipped.
     */
    private final Epreuve                _previousEpreuve;
    /**
     * Used when the finish is the first punch of the next epreuve; null also means "last epreuve
     * of the etape" when the after-finish finish time is computed.
     */
    private final Epreuve                _nextEpreuve;
    private final List<BaliseResult>     _baliseResultVector;
    /**
     * Codes of the epreuve's balises, in the same order as _balisePunchStates and
     * _balisePunchTimesInMs.
     */
    private final int[]                  _epreuveBaliseCodes;
    private final String                 _equipeDossard;

    /**
     * Raw start-to-finish duration minus the gel duration, so frozen time is never counted.
     */
    private final long                   _durationInMs;
    private final long                   _gelDurationInMs;
    /**
     * For a non-timed epreuve that is not done after the finish, the whole raw duration. It is
     * subtracted from the total time and reported through getGelDurationInMs.
     */
    private final long                   _untimedEpreuveDuration;
    /**
     * Punch time per epreuve balise, as returned by the validation strategy; it is only read where
     * the matching punch state is true.
     */
    private final long[]                 _balisePunchTimesInMs;
    /**
     * Punch state per epreuve balise. It is filled by the strategy and may then be switched from
     * true to false by the two neighbour-epreuve checks, never the other way.
     */
    private final boolean[]              _balisePunchStates;

    /**
     * Sum of the non-positive per-balise times, so it is zero or negative and lowers the total
     * time when added.
     */
    private final long                   _baliseBonusTimeInS;
    /**
     * Sum of the positive per-balise points.
     */
    private final int                    _baliseBonusPoints;

    /**
     * Extra time due to the time multiplier. For example, a 3,000,000 ms duration with multiplier
     * 3 gives 6,000,000 ms.
     */
    private long                         _totalTimeMultiplierInMs   = 0;
    private int                          _totalPoints               = 0;
    private long                         _totalTimeInMs             = 0;
    /**
     * Sum of the positive per-balise times in seconds; recalculateTotalResults can replace it.
     */
    private long                         _baliseMalusTimeInS        = 0;
    /**
     * Sum of the zero-or-negative per-balise points, so adding it lowers the total;
     * recalculateTotalResults can replace it.
     */
    private int                          _baliseMalusPoints         = 0;
    /**
     * Clamped to zero when there is no overrun. These three overrun fields stay zero unless
     * _calculateTimeOverrunPenalitesAgainstLimit runs.
     */
    private long                         _timeOverrunInMs           = 0;
    private long                         _timeOverrunPenaltyTimeInS = 0;
    private int                          _timeOverrunPenaltyPoints  = 0;

    /**
     * Sets only the epreuve; codes, punch states and punch times stay null and the balise result
     * list is empty, with every number zero.
     */
    @VisibleForTesting
    PuceEpreuveResult(Epreuve epreuve)
    {
        _epreuve = epreuve;
        _previousEpreuve = null;
        _nextEpreuve = null;

        _epreuveBaliseCodes = null;

        _totalPoints = 0;
        _totalTimeInMs = 0;
        _totalTimeMultiplierInMs = 0;
        _gelDurationInMs = 0;
        _untimedEpreuveDuration = 0;
        _durationInMs = 0;

        _baliseResultVector = new ArrayList<>();
        _balisePunchTimesInMs = null;
        _balisePunchStates = null;

        _baliseBonusTimeInS = 0;
        _baliseMalusTimeInS = 0;
        _baliseBonusPoints = 0;
        _baliseMalusPoints = 0;

        _equipeDossard = "";
    }

    public PuceEpreuveResult(Epreuve epreuve,
            PuceResult puceResult,
            Epreuve previousEpreuve,
            Epreuve nextEpreuve)
    {
        _epreuve = epreuve;
        _previousEpreuve = previousEpreuve;
        _nextEpreuve = nextEpreuve;
        // The dossard is copied once at construction and is not updated afterwards.
        _equipeDossard = puceResult.getEquipe().getDossard();

        // @formatter:off
        _epreuveBaliseCodes = epreuve.getCodes();
        // The strategy matches the chip's punched codes and times against the epreuve codes; its
        // arrays become this object's punch state and punch time fields.
        IPunchValidatorStrategy punchValidatorStrategy =
                PunchValidatorFactory.createPunchValidator(epreuve, _epreuveBaliseCodes, 
                        puceResult.getCodes(),
                        puceResult.getTimeInMilliseconds());
        
        // The states array is kept as returned and then edited in place by the two neighbour
        // checks below.
        _balisePunchStates = punchValidatorStrategy.getBalisePunchStates();
        _balisePunchTimesInMs = punchValidatorStrategy.getBalisePunchTimesInMs();

        // Both neighbour checks may run for the same epreuve; each one only turns punches off, so
        // their order does not change the outcome.
        if (epreuve.isToBeDoneBeforeNextEpreuve())
        {
            _setPmToBalisesPunchedAfterStartOfNextEpreuve(epreuve, puceResult, _balisePunchStates, _epreuveBaliseCodes);
        }
        if (epreuve.isToBeDoneAfterPreviousEpreuve())
        {
            _setPmToBalisesPunchedBeforeFinishOfPreviousEpreuve(epreuve, 
                    puceResult, _balisePunchStates, _epreuveBaliseCodes);
        }
        
        // Built after the neighbour checks, so a punch cleared there is scored with the balise's
        // mispunching values.
        _baliseResultVector = _buildEquipeBaliseResults(epreuve, _balisePunchStates, _balisePunchTimesInMs);

        // Start and finish are computed before the gel/overrun branch because both the duration
        // and the horaire limit need them.
        long durationInMs;
        long[] bonusAndMalus;
        Instant startTime = _calculateStartTime(epreuve, puceResult);
        Instant finishTime = _calculateFinishTime(epreuve, puceResult);

        // Without both instants the raw duration is zero. The finish is set to null so that an
        // AVECLIMITEHORAIRE overrun check is skipped later.
        if (DateTimeUtils.isNoDate(finishTime) || DateTimeUtils.isNoDate(startTime))
        {
            // Si temps de start ou finish est vide, le temps est de 0.
            durationInMs = 0;
            finishTime = null;
        }
        else
        {
            // The epreuve converts the two epoch-millisecond instants into a duration.
            durationInMs = _epreuve.computeDurationInMs( 
                    startTime.toEpochMilli(),
                    finishTime.toEpochMilli());
        }

        // The array order is bonus points, malus points, bonus time, malus time, as returned by
        // _calculateBonusAndMalusFromBalises.
        bonusAndMalus = _calculateBonusAndMalusFromBalises();
        _baliseBonusPoints = (int) bonusAndMalus[0];
        _baliseMalusPoints = (int) bonusAndMalus[1];
        _baliseBonusTimeInS = bonusAndMalus[2];
        _baliseMalusTimeInS = bonusAndMalus[3];
        
        // A GelEpreuve computes its overrun inside the gel calculation, per gel interval, so
        // _calculateTimeOverrunPenalites is not called for it.
        if (epreuve instanceof GelEpreuve)
        {
            _gelDurationInMs = _calculateGelDurationAndOverrunPenalites();
            _untimedEpreuveDuration = 0;
        }
        else
        {
            // For a non-timed epreuve the finish is set to null, so only a duration limit
            // (AVECLIMITETEMPS) can still give an overrun.
            if (!epreuve.isTimed())
            {
                _gelDurationInMs = 0;
                
                // An after-finish epreuve adds no untimed duration. Its raw duration therefore
                // stays fully counted in _durationInMs.
                if (epreuve.isToBeDoneAfterFinish())
                {
                    _untimedEpreuveDuration = 0;
                }
                else
                {
                    _untimedEpreuveDuration = durationInMs;
                }
                finishTime = null;
            }
            else
            {
                _gelDurationInMs = 0;
                _untimedEpreuveDuration = 0;
            }
            // Reads durationInMs before the gel subtraction below; only the GelEpreuve branch ever
            // sets the gel duration.
            _calculateTimeOverrunPenalites(durationInMs, finishTime);
        }
        
        // For example, a raw 3,600,000 ms with 600,000 ms of gel leaves 3,000,000 ms.
        _durationInMs = durationInMs - _gelDurationInMs;        
        
        // Si le timeMultiplier de l'epreuve est different de 1, il faut calculer 
        // le temps suplementaire qui doit etre comptabilise.
        _totalTimeMultiplierInMs = _durationInMs * (_epreuve.getTimeMultiplier() - 1);
        // Must run last because it reads the duration, the untimed duration, the balise
        // bonus/malus and the overrun fields set above.
        _calculateTotalResults();
        // @formatter:on
    }

    /**
     * Indique pour chaque balise de l'epreuve si elle doit etre poinconnee.
     */
    public boolean[] shouldPunchBalises()
    {
        // The result reflects the epreuve definition only, one flag per balise in vector order,
        // and does not depend on this team's punches.
        BaliseVector baliseVector = _epreuve.getBaliseVector();

        boolean[] balisesToPunch = new boolean[baliseVector.size()];

        for (int i = 0; i < baliseVector.size(); i++)
        {
            Balise balise = baliseVector.get(i);

            balisesToPunch[i] = balise.hasToBePunched();
        }

        return balisesToPunch;
    }

    public String getEquipeDossard()
    {
        return _equipeDossard;
    }

    /**
     * Remplace les penalites des balises et recalcule les totaux.
     * 
     * @param penalitesTimeInS
     * @param penalitesPoints
     */
    public void recalculateTotalResults(long penalitesTimeInS, int penalitesPoints)
    {
        // The values are added to the totals as given, so callers keep the sign convention of
        // _calculateBonusAndMalusFromBalises: malus points zero or negative, malus time positive.
        // Bonus and overrun values are kept.
        _baliseMalusTimeInS = penalitesTimeInS;
        _baliseMalusPoints = penalitesPoints;
        _calculateTotalResults();

    }

    public int getBaliseMalusPoints()
    {
        return _baliseMalusPoints;
    }

    public long getBaliseMalusTimeInS()
    {
        return _baliseMalusTimeInS;

    }

    public int getTotalPoints()
    {
        return _totalPoints;
    }

    public long getTimeOverrunInMs()
    {
        return _timeOverrunInMs;
    }

    public long getTimeOverrunPenaltyTimeInS()
    {
        return _timeOverrunPenaltyTimeInS;
    }

    public int getBaliseBonusPoints()
    {
        return _baliseBonusPoints;
    }

    public int getTimeOverrunPenaltyPoints()
    {
        return _timeOverrunPenaltyPoints;
    }

    public long getTotalTimeInMs()
    {
        return _totalTimeInMs;
    }

    /**
     * @return the durationInMs in milliseconds
     */
    public long getDurationInMs()
    {
        return _durationInMs;
    }

    public long getGelDurationInMs()
    {
        // For a non-timed epreuve this reports the whole untimed duration as frozen time, together
        // with any gel.
        return _gelDurationInMs + _untimedEpreuveDuration;
    }

    public long getBaliseBonusTimeInS()
    {
        return _baliseBonusTimeInS;
    }

    public List<BaliseResult> getBaliseResultVector()
    {
        // Returns the live list built in the constructor, not a copy.
        return _baliseResultVector;
    }

    public Epreuve getEpreuve()
    {
        return _epreuve;
    }

    public int[] getEpreuveBaliseCodes()
    {
        // The same array is used to build the results, so changing it through this getter affects
        // this object.
        return _epreuveBaliseCodes;
    }

    public boolean[] getBalisePunchStates()
    {
        // Returns the array after the neighbour-epreuve checks, so it can differ from what the
        // strategy first produced.
        return _balisePunchStates;
    }

    public long[] getBalisePunchTimesInMs()
    {
        return _balisePunchTimesInMs;
    }

    public long getTotalTimeMultiplierInMs()
    {
        return _totalTimeMultiplierInMs;
    }

    /**
     * Retourne la liste des points et temps de penalite pour chaque balise.
     * 
     * @return la liste des penalites
     */
    public EpreuvePenaltyData getBaliseMalusList()
    {
        // Gives one entry per balise in vector order, holding whichever values were applied:
        // punching values if punched, mispunching values if not. The two lists are parallel.
        int points;
        long time;
        EpreuvePenaltyData epreuvePenaltyData = new EpreuvePenaltyData();

        epreuvePenaltyData.timePenalties = new ArrayList<>();
        epreuvePenaltyData.pointPenalties = new ArrayList<>();

        // Reads the stored balise results, so the values do not reflect a malus set by
        // recalculateTotalResults.
        for (BaliseResult baliseResult : _baliseResultVector)
        {
            points = baliseResult.getPenaltyPoints();
            epreuvePenaltyData.pointPenalties.add(points);

            time = baliseResult.getPenaltyTimeInS();
            epreuvePenaltyData.timePenalties.add(time);
        }

        return epreuvePenaltyData;
    }

    void _calculateTotalResults()
    {
        // Overrun points are subtracted, so bonus 30, malus -10 and overrun 5 give 15 points.
        // Total time is duration times multiplier, minus untimed time, plus the three second-based
        // times in ms. For example, 3,000,000 × 2 − 0 − 60,000 + 120,000 + 300,000 = 6,360,000.
        // For an untimed epreuve with multiplier 1, the duration and untimed terms cancel out.
        _totalPoints = _baliseBonusPoints + _baliseMalusPoints - _timeOverrunPenaltyPoints;

        // Le temps total calcule aussi en fonction du time multiplier et des temps de penalites.
        _totalTimeInMs = _durationInMs * _epreuve.getTimeMultiplier() - _untimedEpreuveDuration
                + (_baliseBonusTimeInS * 1000) + (_baliseMalusTimeInS * 1000)
                + (_timeOverrunPenaltyTimeInS * 1000);
    }

    /**
     * Calcule le depassement de temps ainsi que le temps et les points de 
     * penalite associes.
     * 
     * @param actualTimeInMs The duree effective de l'epreuve
     * @param timeLimitInMs The duree maximum de l'epreuve
     */
    @VisibleForTesting
    void _calculateTimeOverrunPenalitesAgainstLimit(long actualTimeInMs, long timeLimitInMs)
    {
        // Depassement du temps
        _timeOverrunInMs = actualTimeInMs - timeLimitInMs;

        // For example, an overrun of 450,000 ms is 7.5 minutes; with a 5-minute interval,
        // ceil(1.5) = 2 intervals are penalised.
        if (_timeOverrunInMs > 0)
        {
            // @formatter:off
            // Chaque intervalle de penalite entame compte comme un intervalle complet.
            final float timeOverrunInMn = _timeOverrunInMs / 60000.0f;
            // The minute value is a float, so any started interval counts as a full one; an exact
            // multiple such as 10.0 / 5 gives exactly 2.
            final int numberOfOverrunIntervals = (int) Math.ceil(
                    timeOverrunInMn / _epreuve.getPenaltyIntervalInMn());

            // The 60L literal makes the product long before the conversion from minutes to
            // seconds. Each call assigns these fields rather than adding to them.
            _timeOverrunPenaltyTimeInS = numberOfOverrunIntervals * _epreuve.getPenaltyTimeInMn() * 60L;
            _timeOverrunPenaltyPoints = numberOfOverrunIntervals * _epreuve.getPenaltyPoints();
            // @formatter:on
        }
        else
        {
            // Il n'y a pas de depassement du temps
            _timeOverrunInMs = 0;
        }
    }

    /**
     * Construit le resultat de chaque balise de l'epreuve.
     * 
     * @param epreuve
     * @param balisePunchStates
     * @param balisePunchTimesInMs
     * @return la liste des resultats par balise
     */
    @VisibleForTesting
    List<BaliseResult> _buildEquipeBaliseResults(Epreuve epreuve, boolean[] balisePunchStates, long[] balisePunchTimesInMs)
    {
        // Indexes balisePunchStates and balisePunchTimesInMs by balise vector position, so both
        // arrays must be at least as long as the vector.
        BaliseVector baliseVector = epreuve.getBaliseVector();

        List<BaliseResult> baliseResultVector = new ArrayList<>();

        for (int i = 0; i < baliseVector.size(); i++)
        {
            Balise balise = baliseVector.get(i);
            BaliseResult baliseResult = new BaliseResult();
            baliseResult.setBaliseCode(balise.getCode());

            // A punched balise gets its punching points and time plus the punch time; an unpunched
            // one gets the mispunching values and no punch time.
            if (balisePunchStates[i])
            {
                // If punched then we get a bonus
                baliseResult.setPenaltyPoints(balise.getPunchingPoints());
                baliseResult.setPenaltyTimeInS(balise.getPunchingTimeInS());
                baliseResult.setPunchTimeInMs(balisePunchTimesInMs[i]);
            }
            else
            {
                // If not punched then we get a malus
                baliseResult.setPenaltyPoints(balise.getMispunchingPoints());
                baliseResult.setPenaltyTimeInS(balise.getMispunchingTimeInS());
            }
            baliseResultVector.add(baliseResult);
        }
        return baliseResultVector;
    }

    /**
     * Retourne l'index du premier code utilise dans l'epreuve en ascenseur
     * 
     * @param puceResult
     * @param epreuveBaliseCodes
     * @return l'index du code dans la liste des codes de l'epreuve, -1 si aucun
     */
    @VisibleForTesting
    // package-private
    static int _findFirstAscenseurCodeWithTime(PuceResult puceResult, int[] epreuveBaliseCodes)
    {
        // Scans chip codes in punch order and returns the epreuve index of the first one that
        // belongs to the epreuve. For codes {31,32,33} and chip [40,33,32] it returns 2.
        PuceElectronique puce = puceResult.getPuceElectronique();
        List<Integer> punchedCodes = puce.getCodes();

        for (Integer punchedCode : punchedCodes)
        {
            for (int j = 0; j < epreuveBaliseCodes.length; j++)
            {
                // The Integer is unboxed here, so codes are compared by value. If an epreuve code
                // repeats, its lowest index is returned.
                if (punchedCode == epreuveBaliseCodes[j])
                {
                    return j;
                }
            }
        }

        return -1;
    }

    /**
     * Retourne l'index du dernier code utilise dans l'epreuve en ascenseur
     * 
     * @return l'index du code dans la liste des codes de l'epreuve
     */
    @VisibleForTesting
    // package-private
    static int _findLastAscenseurCodeWithTime(PuceResult puceResult, int[] epreuveBaliseCodes)
    {
        // Scans chip codes from the most recent punch backwards. For codes {31,32,33} and chip
        // [31,32,40] it returns 1.
        PuceElectronique puce = puceResult.getPuceElectronique();
        List<Integer> punchedCodes = puce.getCodes();

        for (int i = punchedCodes.size() - 1; i >= 0; i--)
        {
            Integer punchedCode = punchedCodes.get(i);
            for (int j = 0; j < epreuveBaliseCodes.length; j++)
            {
                if (punchedCode == epreuveBaliseCodes[j])
                {
                    return j;
                }
            }
        }

        return -1;
    }

    /**
     * Calcule la duree pendant laquelle une epreuve est en geler, a partir des
     * etats et des temps de poinconnage des balises de l'epreuve.
     */
    @VisibleForTesting
    long _calculateGelDurationAndOverrunPenalites()
    {
        // Punched balises pair up in vector order: the first stops the clock and the next restarts
        // it, adding the gap between them. For example, punches at 1,000 and 61,000 ms add 60,000
        // ms of gel.
        long gelDurationInMs = 0;
        boolean timed = true;
        long timeStopTimeInMs = 0;

        BaliseVector baliseVector = _epreuve.getBaliseVector();

        for (int i = 0; i < baliseVector.size(); i++)
        {
            // Unpunched balises are skipped while the clock runs, so the next punched balise in
            // vector order always opens the pair.
            if (_balisePunchStates[i] && timed)
            {
                // Le poinçon debute un geler, donc on stop le timer
                timed = false;

                // Set the timer stop time
                timeStopTimeInMs = _balisePunchTimesInMs[i];
            }
            else if (_balisePunchStates[i] && !timed)
            {
                // Le poinçon debute un degel, donc on restart le timer
                timed = true;

                // Calcul la duree entre le stop et le start
                final long durationInMs = Math.abs(_balisePunchTimesInMs[i] - timeStopTimeInMs);
                // Each gel interval is checked on its own against the duration limit. A later
                // overrunning interval replaces the penalty fields set by an earlier one.
                if (_epreuve.getLimitType() == LimitType.AVECLIMITETEMPS)
                {
                    // Il faut calculer le depassement ici
                    if (durationInMs > _epreuve.getDurationLimitInMs())
                    {
                        _calculateTimeOverrunPenalitesAgainstLimit(durationInMs, _epreuve.getDurationLimitInMs());
                    }
                }

                gelDurationInMs = (gelDurationInMs + durationInMs);
            }
            else if (!timed)
            {
                // Le geler n'a pas de poinçon de degel correspondant, il est ignore.
                timed = true;
            }
        }

        return gelDurationInMs;
    }

    /**
     * Retire le poincon des balises de l'epreuve poinconnees apres une balise
     * de l'epreuve suivante.
     * 
     * @param epreuve
     * @param puceResult
     * @param balisePunchStates
     * @param epreuveBaliseCodes
     */
    private void _setPmToBalisesPunchedAfterStartOfNextEpreuve(Epreuve epreuve,
            PuceResult puceResult,
            boolean[] balisePunchStates,
            int[] epreuveBaliseCodes)
    {
        // Order is judged by position on the chip (getPuceIndex), not by punch time. The variante
        // comes from the parcours for this team.
        Variante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());

        EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();

        // Je verifie que l'epreuve ne soit pas la derniere de l'etape
        Etape etape = puceResult.getEtape();
        if (etapeEpreuveMap.isLastEpreuveOfEtape(etape, epreuve))
        {
            // si epreuve est la derniere de l'etape il n'ya pas d'epreuve
            // suivante donc
            // on ne fait rien
            return;
        }

        BaliseVector nextEpreuveBalises = variante.getEtapeEpreuveMap().getBalisesOfNextEpreuve(etape, epreuve);
        if (nextEpreuveBalises == null)
            return;

        // A current punch is cleared when it appears on the chip after any punched balise of the
        // next epreuve. For example, a current code at chip index 5 and a next-epreuve code at
        // index 3 clears it.
        for (int i = 0; i < balisePunchStates.length; i++)
        {
            if (balisePunchStates[i])
            {
                // Find the index of the Pm field
                int baliseIndex = puceResult.getPuceIndex(epreuveBaliseCodes[i]);

                for (Balise nextEpreuveBalise : nextEpreuveBalises)
                {
                    // @formatter:off
                    // Puis, trouve si la balise de l'epreuve suivante a ete poinconnee
                    final int nextBaliseIndex = puceResult.getPuceIndex(nextEpreuveBalise.getCode());
                    // A next-epreuve balise with index -1 was not punched and cannot move the
                    // current punch.
                    if (nextBaliseIndex > -1)
                    {
                        // La balise a ete poinconnee, maintenant verifie si
                        // la balise de l'epreuve courante a ete poinconnee APRES
                        // cette balise. Si c'est le cas, j'enleve le pm parce que
                        // ca fait partie de la prochaine epreuve.
                        if (baliseIndex > nextBaliseIndex)
                        {
                            // Comme la balise courante a ete poinconnee apres celle 
                            // de l'epreuve suivante on efface le point de malus.
                            balisePunchStates[i] = false;
                            break;
                        }
                    }
                    // @formatter:on
                }
            }
        }
    }

    /**
     * Retire le poincon des balises de l'epreuve poinconnees avant une balise
     * de l'epreuve precedente.
     * 
     * @param epreuve
     * @param puceResult
     * @param balisePunchStates
     * @param epreuveBaliseCodes
     */
    private void _setPmToBalisesPunchedBeforeFinishOfPreviousEpreuve(Epreuve epreuve,
            PuceResult puceResult,
            boolean[] balisePunchStates,
            int[] epreuveBaliseCodes)
    {

        // Mirrors the next-epreuve check: a current punch found earlier on the chip than any
        // punched balise of the previous epreuve is cleared.
        Variante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());

        EtapeEpreuveMap etapeEpreuveMap = variante.getEtapeEpreuveMap();

        // Je verifie que l'epreuve ne soit pas la premiere de l'etape
        Etape etape = puceResult.getEtape();
        if (etapeEpreuveMap.isFirstEpreuveOfEtape(etape, epreuve))
        {
            // Si epreuve est la premiere epreuve de l'etape alors on ne fait rien 
            return;
        }

        BaliseVector previousEpreuveBalises = variante.getEtapeEpreuveMap().getBalisesOfPreviousEpreuve(etape, epreuve);
        if (previousEpreuveBalises == null)
            return;

        // Only punches still set are examined, so punches already cleared by the next-epreuve
        // check are left as they are.
        for (int i = 0; i < balisePunchStates.length; i++)
        {
            if (balisePunchStates[i])
            {
                // Find the index of the Pm field in the puce
                int baliseIndex = puceResult.getPuceIndex(epreuveBaliseCodes[i]);

                for (Balise previousEpreuveBalise : previousEpreuveBalises)
                {
                    // @formatter:off
                    // Puis, trouve si la balise de l'epreuve precedente a ete poinconnee
                    final int previousBaliseIndex = puceResult.getPuceIndex(previousEpreuveBalise.getCode());
                    if (previousBaliseIndex > -1)
                    {
                        // La balise a ete poinconnee, maintenant verifie si
                        // la balise de l'epreuve courante a ete poinconnee AVANT
                        // cette balise. Si c'est le cas, j'enleve le pm parce que
                        // ca fait partie de l'epreuve precedente.
                        if (baliseIndex < previousBaliseIndex)
                        {
                            // Comme la balise courante a ete poinconnee avant celle 
                            // de l'epreuve precedente on efface le point de malus.
                            balisePunchStates[i] = false;
                            break;
                        }
                    }
                    // @formatter:on
                }
            }
        }
    }

    /**
     * Retourne le timestamp de depart de l'epreuve.
     * 
     * @param epreuve
     * @param puceResult
     * @return le timestamp de depart de l'epreuve
     */
    private Instant _calculateStartTime(Epreuve epreuve, PuceResult puceResult)
    {
        // Order of precedence: the etape start (group time or chip start), then the previous
        // epreuve's last punch, then a lookup by epreuve kind. Start types other than GROUPE and
        // BOITIER fall through to the later rules.
        Etape etape = puceResult.getEtape();
        PuceElectronique puce = puceResult.getPuceElectronique();

        // Je verifie si l'on peut calculer le temps de depart de l'epreuve
        // via le temps de depart de l'etape
        if (epreuve.isStartTimeEtapeStartTime())
        {
            // @formatter:off
            switch (etape.getStartType())
            {
                case GROUPE:
                    // Le temps de l'etape a ete specifie au groupe de departant
                    return Instant.ofEpochMilli(etape.getStartTimeInMs());

                case BOITIER:
                    // Le depart est pris dans la puce electronique.
                    return Instant.ofEpochMilli(puce.getStartTimeInMs());
                    
				default:
					break;
            }
            // @formatter:on
        }

        // When there is no previous epreuve, this rule is skipped and the start comes from this
        // epreuve's own balises.
        if (epreuve.isStartTheLastBaliseOfPreviousEpreuve() && _previousEpreuve != null)
        {
            final int[] codes = _previousEpreuve.getCodes();

            return puce.getTimeOfLastPunchedBaliseOfPreviousEpreuve(codes);
        }

        // Si le temps de l'etape n'a pas ete specifie, je regarde le temps de la premiere
        // balise de l'epreuve.
        Instant startTime = DateTimeUtils.noDate();

        // Verifie que les callouts existent
        if (_epreuveBaliseCodes.length > 0)
        {
            // Pour une epreuve en ascenseur, le depart n'est pris que si la premiere
            // balise poinconnee de l'epreuve est a l'une de ses extremites.
            if (epreuve.isAscenseur())
            {
                // The start is taken only if the first epreuve code on the chip is at one end of
                // the code list. For codes {31,32,33}, a first punch of 32 gives index 1 and no
                // start.
                final int baliseIndex = _findFirstAscenseurCodeWithTime(puceResult, _epreuveBaliseCodes);
                boolean isAscendingOrder = baliseIndex == 0;
                boolean isDescendingOrder = baliseIndex == (_epreuveBaliseCodes.length - 1);

                if (isAscendingOrder || isDescendingOrder)
                {
                    startTime = puce.getTimeOfCodeUsingNaturalTraversalOrder(_epreuveBaliseCodes[baliseIndex]);
                }
            }
            else if (epreuve.isEnLigne())
            {
                // An en ligne epreuve always starts at its first code, found by the chip's natural
                // traversal order.
                startTime = puce.getTimeOfCodeUsingNaturalTraversalOrder(_epreuveBaliseCodes[0]);
            }
            else
            {
                startTime = puce.getTimeOfFirstPunchedBalise(_epreuveBaliseCodes);
            }

            // Si l'equipe a oublie de partir... Ca arrive tjs...
            if (DateTimeUtils.isNoDate(startTime))
            {
                // When no start was found from the epreuve's own codes, a second chip lookup is
                // made with the same codes.
                startTime = puce.getTimeOfFirstPunchedBaliseOfNextEpreuve(_epreuveBaliseCodes);
            }
        }
        // Le temps de départ de l'epreuve est egal au temps du premier poinçon
        return startTime;
    }

    /**
     * Retourne le timestamp de fin de l'epreuve courante.
     * 
     * @param epreuve
     *            epreuve courante
     * @param puceResult
     * @return le timestamp de fin de l'epreuve courante.
     */
    private Instant _calculateFinishTime(Epreuve epreuve, PuceResult puceResult)
    {
        // Order of precedence: the chip finish, then the next epreuve's first punch, then a lookup
        // by epreuve kind, then an after-finish adjustment.
        Variante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        PuceElectronique puce = puceResult.getPuceElectronique();

        // Je verifie si l'on peut calculer le temps de fin de l'epreuve
        // via le temps de fin de l'etape
        if (epreuve.isFinishTimeEtapeFinishTime())
        {
            // La fin est prise dans la puce electronique.
            return Instant.ofEpochMilli(puce.getFinishTimeInMs());
        }

        // When there is no next epreuve, this rule is skipped and the finish comes from this
        // epreuve's own balises.
        if (epreuve.isFinishTheFirstBaliseOfNextEpreuve() && _nextEpreuve != null)
        {
            // Le temps de fin d'epreuve est le temps de la premiere balise
            // poinconnee de l'epreuve suivante.
            final int[] codes = _nextEpreuve.getCodes();

            return puce.getTimeOfFirstPunchedBaliseOfNextEpreuve(codes);
        }

        // Si le temps de l'etape n'a pas ete specifie, je regarde le temps de la 
        // derniere balise de l'epreuve.
        Instant finishTime = DateTimeUtils.noDate();

        // A assurer que les callouts existent
        if (_epreuveBaliseCodes.length > 0)
        {
            // Pour une epreuve en ascenseur, la fin n'est prise que si la derniere
            // balise poinconnee de l'epreuve est a l'une de ses extremites.
            if (_epreuve.isAscenseur())
            {
                // As with the start, the finish counts only if the last epreuve code on the chip
                // is at either end of the code list.
                final int baliseIndex = _findLastAscenseurCodeWithTime(puceResult, _epreuveBaliseCodes);
                boolean isAscendingOrder = baliseIndex == 0;
                boolean isDescendingOrder = baliseIndex == (_epreuveBaliseCodes.length - 1);

                if (isAscendingOrder || isDescendingOrder)
                {
                    finishTime = puce.getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[baliseIndex]);
                }
            }
            else if (epreuve.isEnLigne())
            {
                // Epreuve en ligne : on prend le dernier poinçon du dernier code de l'epreuve.
                finishTime = puce.getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[_epreuveBaliseCodes.length - 1]);
            }
            else
            {
                finishTime = puce.getTimeLastPunchedBalise(_epreuveBaliseCodes);
            }

            // Si l'equipe a oublie de terminer l'epreuve, on se rabat sur une
            // autre recherche dans la puce.
            if (DateTimeUtils.isNoDate(finishTime))
            {
                // This fallback returns at once, so the after-finish adjustment below is not
                // applied to it.
                return puce.getTimeOfLastPunchedBaliseOfPreviousEpreuve(_epreuveBaliseCodes);
            }
        }

        // Also reached when the epreuve has no codes, with finishTime still at noDate. A missing
        // next epreuve is passed as "last epreuve of the etape".
        if (epreuve.isToBeDoneAfterFinish())
        {
            finishTime = _calculateOffTimedFinishTime(epreuve, puceResult, variante, finishTime, 
                    _nextEpreuve == null);
        }

        return finishTime;
    }

    /**
     * Calcule les points et les temps de bonus et de malus pour les balises.
     * 
     * @return bonus points, malus points, bonus temps et malus temps
     */
    private long[] _calculateBonusAndMalusFromBalises()
    {
        // Points and times are split by sign: positive points are bonus and the rest malus, while
        // positive times are malus and the rest bonus. For example, (10 pts, −30 s) and (−5 pts,
        // 60 s) give {10, −5, −30, 60}.
        long baliseBonusPoints = 0;
        long baliseMalusPoints = 0;
        long baliseBonusTimeInS = 0;
        long baliseMalusTimeInS = 0;
        
        for (BaliseResult baliseResult : _baliseResultVector)
        {
            int points = baliseResult.getPenaltyPoints();
            
            if (points > 0)
            {
                baliseBonusPoints += points;
            }
            else
            {
                baliseMalusPoints += points;
            }
            
            long penaltyTimeInS = baliseResult.getPenaltyTimeInS();
            
            if (penaltyTimeInS > 0)
            {
                baliseMalusTimeInS += penaltyTimeInS;
            }
            else
            {
                baliseBonusTimeInS += penaltyTimeInS;
            }
        }
        
        return new long[] { baliseBonusPoints, baliseMalusPoints, 
                baliseBonusTimeInS, baliseMalusTimeInS };
    }

    /**
     * Calcule les temps et points supplementaires en fonction du temps
     * consomme pour faire l'epreuve si celle-ci depasse le temps re-
     * glementaire.
     * 
     * @param totalDurationInMs
     * @param finishTime
     */
    private void _calculateTimeOverrunPenalites(long totalDurationInMs, Instant finishTime)
    {
        // Limit types other than the two handled below produce no overrun penalty.
        switch (_epreuve.getLimitType())
        {
            case AVECLIMITEHORAIRE:
                {
                    // finishTime is null when a date was missing or the epreuve is not timed, and
                    // then a clock-time limit cannot apply.
                    boolean isTimed = finishTime != null;
    
                    if (isTimed)
                    {
                        // The finish instant is compared to the time limit in epoch milliseconds,
                        // so the limit is a time of day, not a duration.
                        _calculateTimeOverrunPenalitesAgainstLimit(finishTime.toEpochMilli(),
                                _epreuve.getTimeLimitInMs());
                    }
                }
                break;
                
            case AVECLIMITETEMPS:
                // On ne regarde pas l'heure de fin, mais le temps total
                // passe à faire l'epreuve.
                _calculateTimeOverrunPenalitesAgainstLimit(totalDurationInMs, _epreuve.getDurationLimitInMs());
                break;
                
			default:
				break;
        }
    }

    /**
     * Calcule le temps de fin d'une epreuve a faire apres l'arrivee.
     * 
     * @param epreuve
     * @param puceResult
     * @param variante
     * @param finishTime
     * @param isLastEpreuveOfEtape
     */
    private Instant _calculateOffTimedFinishTime(Epreuve epreuve,
            PuceResult puceResult, Variante variante, Instant finishTime, 
            boolean isLastEpreuveOfEtape)
    {
        // Starts from the finish already computed and replaces it with the first matching rule
        // below. When the epreuve has no codes and the first branch does not apply, that finish is
        // returned unchanged.
        Instant offTimedFinishTime = finishTime;
        
        if (!isLastEpreuveOfEtape && epreuve.isFinishTheFirstBaliseOfNextEpreuve())
        {
            // Je recupere le temps de la premiere balise de la prochaine epreuve.
            int firstCode = variante.getEtapeEpreuveMap()
                    .getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);
            offTimedFinishTime = puceResult.getPuceElectronique().
                    getTimeOfCodeUsingNaturalTraversalOrder(firstCode);
        }
        // Verifie que les callouts existent
        else if (_epreuveBaliseCodes.length > 0)
        {
            // An ascenseur finish whose last code is not at either end of the code list is set to
            // noDate instead of keeping the earlier finish.
            if (_epreuve.isAscenseur())
            {
                final int baliseIndex = _findLastAscenseurCodeWithTime(puceResult, _epreuveBaliseCodes);
                if (baliseIndex == 0 || baliseIndex == (_epreuveBaliseCodes.length - 1))
                {
                    offTimedFinishTime = puceResult.getPuceElectronique().getTimeOfCodeUsingReverseTraversalOrder(
                            _epreuveBaliseCodes[baliseIndex]);
                }
                else
                {
                    // Le calcul de la duree ne fait pas sens, pas de temps de fin
                    // dans ce cas.
                    offTimedFinishTime = DateTimeUtils.noDate();
                }
            }
            else
            {
                // En ligne and score epreuves both use the last epreuve code found by reverse
                // traversal.
                offTimedFinishTime = puceResult.getPuceElectronique().
                        getTimeOfCodeUsingReverseTraversalOrder(
                                _epreuveBaliseCodes[_epreuveBaliseCodes.length - 1]);
            }

            // Si l'equipe a oublie de terminer l'epreuve je repete ma recherche
            // via la premiere balise de l'epreuve suivante.
            if (DateTimeUtils.isNoDate(offTimedFinishTime))
            {
                // When no finish was found, falls back to the first code of the next epreuve in
                // this etape, looked up by natural order.
                int firstCode = variante.getEtapeEpreuveMap()
                        .getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);
                offTimedFinishTime = puceResult.getPuceElectronique().
                        getTimeOfCodeUsingNaturalTraversalOrder(firstCode);
            }
        }
        
        return offTimedFinishTime;
    }

    // @formatter:off
    /**
     * Factory for selecting the appropriate IPunchValidator strategy
     *
     */
    private static final class PunchValidatorFactory {

        /**
         * Kinds are tested in order, so an epreuve flagged both ascenseur and en ligne uses the
         * ascenseur strategy. Anything else is scored as a score epreuve.
         */
        static IPunchValidatorStrategy createPunchValidator(
                Epreuve epreuve, 
                int[] epreuveBaliseCodes,
                List<Integer> punchedBaliseCodes, 
                List<Long> balisePunchTimesInMs) 
        {
            if (epreuve.isAscenseur()) {
                // The back-and-forth flag is passed only to the ascenseur strategy.
                return new EpreuveEnAscenseurStrategy(epreuveBaliseCodes, punchedBaliseCodes,
                        balisePunchTimesInMs, epreuve.isBackAndForth());
            }
            if (epreuve.isEnLigne()) {
                return new EpreuveEnLigneStrategy(epreuveBaliseCodes,
                        punchedBaliseCodes, balisePunchTimesInMs);
            }
            return new EpreuveAuScoreStrategy(epreuveBaliseCodes,
                    punchedBaliseCodes, balisePunchTimesInMs);
        }
    }
    // @formatter:on
}
