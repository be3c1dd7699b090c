/*
 * Computes one team's result for one epreuve from its electronic chip: which balises count as
 * punched, the net timed duration, the point and time bonuses and maluses, the over-limit
 * penalties, and the totals. All of the work happens in the public constructor, in a fixed order.
 * A punch validator gives per-balise states and times. Those states are then narrowed by the punch
 * order against the neighbouring epreuves and turned into per-balise results. Start and finish
 * dates give the raw duration, less any gel time. The overrun penalties and totals follow. Only
 * `recalculateTotalResults` changes the totals afterwards, by replacing the malus values.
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
import fr.ixvetec.domain.result.data.IPunchValidatorStrategy;
import fr.ixvetec.domain.result.puce.PuceElectronique;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Les durées sont stockées en ms.
 * Les pénalités et bonus en temps sont stockés en S.
 */
public final class EpreuvePuceResult
{
    /**
     * Previous and next epreuves are used only to choose the start and finish dates from their
     * codes; either may be null.
     */
    private final Epreuve     _epreuve;
    private final Epreuve     _previousEpreuve;
    private final Epreuve     _nextEpreuve;

    // Relations
    private final List<BaliseResult>  _baliseResultVector;

    /**
     * Balise codes in epreuve order; index i lines up with the balise vector and with
     * `_balisePunchStates` and `_balisePunchTimesInMs`.
     */
    private final int[]            _epreuveBaliseCodes;

    private final String           _equipeDossard;

    // Durées
    private final long        _durationInMs;
    /**
     * Time spent between paired gel balises, taken off the raw duration to give `_durationInMs`;
     * zero for any epreuve that is not a `GelEpreuve`.
     */
    private final long        _gelDurationInMs;
    private final long[]      _balisePunchTimesInMs;
    /**
     * One flag per balise, true when validly punched; set by the validator, then some flags are
     * cleared by the neighbour-epreuve checks in the constructor.
     */
    private final boolean[]   _balisePunchStates;

    // Balises pénalités
    private final long _baliseBonusTimeInS; // Secondes
    /**
     * Sum of the positive per-balise points; the matching malus holds the sum of the zero or
     * negative ones.
     */
    private final int  _baliseBonusPoints;

    // Total
    private long _totalTimeMultiplierInMs = 0;
    /**
     * Bonus plus malus points minus overrun penalty points, rebuilt by `_calculateTotalResults`.
     */
    private int  _totalPoints = 0;

    private long _totalTimeInMs = 0;

    private long _baliseMalusTimeInS = 0; // S
    private int  _baliseMalusPoints = 0;

    /**
     * Overrun past the duration or hour limit, clamped to zero when within the limit; the penalty
     * fields keep their zero defaults in that case.
     */
    private long _timeOverrunInMs = 0;
    private long _timeOverrunPenaltyTimeInS = 0; // S
    private int  _timeOverrunPenaltyPoints = 0;

    /**
     * Cleared only by `setExcludedFromResults`; nothing in this class resets it.
     */
    private boolean _usedInResult = true;


    /**
     * Builds a new array on each call, one entry per balise in balise-vector order, so it lines up
     * with the punch state and time arrays.
     */
    public boolean[] getAreBalisesToBePunched()
    {
        BaliseVector baliseVector = _epreuve.getBaliseVector();
        boolean[] areToBePunched = new boolean[baliseVector.size()];

        for(int i=0;i<baliseVector.size();i++)
        {
            Balise balise = baliseVector.get(i);
            areToBePunched[i] = balise.hasToBePunched();
        }

        return areToBePunched;
    }

    public String getEquipeDossard()   { return _equipeDossard;   }

    //----------------------------------------------------------------------------------------------

    @VisibleForTesting
    EpreuvePuceResult(final Epreuve epreuve)
    {
        // Test-only constructor: codes, punch arrays and neighbours stay null and every figure is
        // zero. Methods that read the codes or punch arrays need those arrays, so they are not
        // usable on such an instance.
        _epreuve           = epreuve;
        _previousEpreuve   = null;
        _nextEpreuve       = null;
        _epreuveBaliseCodes             = null;

        // Total
        _totalPoints            = 0;
        _totalTimeInMs          = 0;
        _totalTimeMultiplierInMs= 0;

        _gelDurationInMs        = 0;
        _durationInMs           = 0;
        _baliseResultVector     = new ArrayList<>();
        _balisePunchTimesInMs   = null;
        _balisePunchStates      = null;

        // Balises pénalités
        _baliseBonusTimeInS = 0;
        _baliseMalusTimeInS = 0;
        _baliseBonusPoints  = 0;
        _baliseMalusPoints  = 0;

        _equipeDossard = "";
    }

    public EpreuvePuceResult(final Epreuve epreuve, final PuceResult puceResult, final Epreuve previousEpreuve, final Epreuve nextEpreuve)
    {
        _epreuve         = epreuve;
        _previousEpreuve = previousEpreuve;
        _nextEpreuve     = nextEpreuve;

        // The dossard is copied so the result can name the team without keeping `puceResult`.
        _equipeDossard = puceResult.getEquipe().getDossard();
        _epreuveBaliseCodes             = epreuve.getCodes();

        // Construction des poinçonnages de cette équipe pour l'épreuve en cours.
        IPunchValidatorStrategy strategy = PunchValidatorFactory.createPunchValidator(epreuve, _epreuveBaliseCodes , puceResult.getCodes(), puceResult.getTimeInMilliseconds());
        // The states and times come from the same strategy, so both arrays index the balises of
        // the epreuve in the same order.
        _balisePunchStates = strategy.getBalisePunchStates();
        _balisePunchTimesInMs = strategy.getBalisePunchTimesInMs();

        // Invalider les balises poinçonnées après le début de l'épreuve suivante
        if(epreuve.isToBeDoneBeforeNextEpreuve())
        {
            // This check runs before the balise results are built, so a balise punched after the
            // next epreuve's balises earns its mispunch points and time instead of its punch
            // values.
            _setPmToBalisesPunchedAfterStartOfNextEpreuve(epreuve, puceResult, _balisePunchStates, _epreuveBaliseCodes);
        }

        // Invalider les balises poinçonnées avant la fin de l'épreuve précédente
        if(epreuve.isToBeDoneAfterPreviousEpreuve())
        {
            _setPmToBalisesPunchedBeforeFinishOfPreviousEpreuve(epreuve, puceResult, _balisePunchStates, _epreuveBaliseCodes);
        }

        // Built from the narrowed states, so `_calculateBonusAndMalusFromBalises` below sums the
        // values after invalidation.
        _baliseResultVector     = _buildEquipeBaliseResults(epreuve, _balisePunchStates, _balisePunchTimesInMs);

        // Durée
        Date startTime                 = _calculateStartTime(epreuve, puceResult);
        Date finishTime                = _calculateFinishTime(epreuve, puceResult);
        long durationInMs;
        // A missing start or finish gives a duration of zero. Nulling `finishTime` also makes the
        // hour-limit overrun check skip this team.
        if(finishTime.compareTo(DateTimeUtils.NO_DATE)==0 || startTime.compareTo(DateTimeUtils.NO_DATE)==0)
        {
            durationInMs = 0;
            finishTime   = null;
        }
        else
            durationInMs = _epreuve.computeDurationInMs(startTime, finishTime);

        // Order of the array is bonus points, malus points, bonus time, malus time, as returned by
        // `_calculateBonusAndMalusFromBalises`.
        long[] bonusAndMalus = _calculateBonusAndMalusFromBalises();
        _baliseBonusPoints  = (int)bonusAndMalus[0];
        _baliseMalusPoints  = (int)bonusAndMalus[1];
        _baliseBonusTimeInS = bonusAndMalus[2];
        _baliseMalusTimeInS = bonusAndMalus[3];

        // For a gel epreuve the overrun is judged per gel segment inside the gel calculation, not
        // on the whole duration, so the non-gel overrun call is skipped.
        if(epreuve instanceof GelEpreuve)
            _gelDurationInMs = _calculateGelDurationAndOverrunPenalites();
        else
        {
            // An untimed epreuve keeps no duration. With the duration at zero, a duration-limit
            // check finds no overrun, and the null finish skips the hour-limit check.
            if(!epreuve.isTimed())
            {
                _gelDurationInMs = 0;
                durationInMs     = 0;
                finishTime       = null;  // Sinon la date de fin est utilisée dans le calcul du timeOverrun
            }
            else
                _gelDurationInMs = 0;

            _calculateTimeOverrunPenalites(durationInMs, finishTime);
        }

        // Example: raw 3,600,000 ms with 600,000 ms of gel gives 3,000,000 ms.
        _durationInMs           = durationInMs-_gelDurationInMs;
        // This is the extra time added by the multiplier alone. Example: 3,000,000 ms at
        // multiplier 2 gives 3,000,000 ms; at multiplier 1 it is 0.
        _totalTimeMultiplierInMs= _durationInMs*(_epreuve.getTimeMultiplier()-1);

        // Calcul des résultats totaux de l'équipe
        _calculateTotalResults();
    }

    /**
     * Replaces the balise-derived malus with the given values, which are not added to the old
     * ones; bonus and overrun figures are kept as they are.
     */
    public void recalculateTotalResults(long penalitesTimeInS, int penalitesPoints)
    {
        _baliseMalusTimeInS = penalitesTimeInS;
        _baliseMalusPoints  = penalitesPoints;
        _calculateTotalResults();
    }
    public int getBaliseMalusPoints() { return _baliseMalusPoints; }
    public long getBaliseMalusTimeInS() { return _baliseMalusTimeInS; }
    public int getTotalPoints() { return _totalPoints; }
    public long getTimeOverrunInMs() { return _timeOverrunInMs; }
    public long getTimeOverrunPenaltyTimeInS() { return _timeOverrunPenaltyTimeInS; }
    public int getBaliseBonusPoints() { return _baliseBonusPoints; }
    public int getTimeOverrunPenaltyPoints() { return _timeOverrunPenaltyPoints; }
    public long getTotalTimeInMs() {
        return _totalTimeInMs;
    }
    public long getDurationInMs()      { return _durationInMs;      }
    public long getGelDurationInMs()   { return _gelDurationInMs;   }
    public long getBaliseBonusTimeInS() { return _baliseBonusTimeInS; }
    public List<BaliseResult> getBaliseResultVector() { return _baliseResultVector; }

    public boolean isExcluded() { return !_usedInResult;   }
    public void setExcludedFromResults()  { _usedInResult = false; }

    public Epreuve getEpreuve() { return _epreuve; }

    public int[] getEpreuveBaliseCodes()                     { return _epreuveBaliseCodes;  }

    public boolean[] getBalisePunchStates()           { return _balisePunchStates;     }
    public long []   getBalisePunchTimesInMs()        { return _balisePunchTimesInMs;  }

    public long getTotalTimeMultiplierInMs() { return _totalTimeMultiplierInMs; }

    /**
     * Must run after the duration, bonus, malus and overrun fields are set. Example: duration
     * 1,200,000 ms, multiplier 1, bonus -60 s, malus 120 s and no overrun give 1,260,000 ms.
     * Example: bonus 30, malus -10 and overrun 10 points give 10 points.
     */
    void _calculateTotalResults()
    {
        _totalPoints             = _baliseBonusPoints + _baliseMalusPoints - _timeOverrunPenaltyPoints;
        _totalTimeInMs = _durationInMs*_epreuve.getTimeMultiplier() + _baliseBonusTimeInS*1000
                          + _baliseMalusTimeInS*1000 + _timeOverrunPenaltyTimeInS*1000;
    }

    @VisibleForTesting
    void _calculateTimeOverrunPenalites(final long actualTimeInMs, final long timeLimitInMs)
    {
        _timeOverrunInMs = actualTimeInMs-timeLimitInMs;
        if(_timeOverrunInMs>0)
        {
            // Example: 90,000 ms is 1.5 mn. With a 1 mn interval, ceil(1.5) gives 2 intervals; a 2
            // mn penalty per interval then adds 2*2*60 = 240 s, and the points are 2 times the
            // penalty points.
            float timeOverrunInMn = _timeOverrunInMs/60000f;
            int numberOfOverrunIntervals = (int)Math.ceil(timeOverrunInMn/_epreuve.getPenaltyIntervalInMn());
            _timeOverrunPenaltyTimeInS  = numberOfOverrunIntervals*_epreuve.getPenaltyTimeInMn()*60L;
            _timeOverrunPenaltyPoints= numberOfOverrunIntervals*_epreuve.getPenaltyPoints();
        }
        else
            _timeOverrunInMs = 0;
    }

    @VisibleForTesting
    List<BaliseResult> _buildEquipeBaliseResults(final Epreuve epreuve, final boolean[] balisePunchStates, final long[] balisePunchTimesInMs)
    {
        BaliseVector baliseVector = epreuve .getBaliseVector();

        List<BaliseResult> baliseResultVector = new ArrayList<>();

        for(int i=0;i<baliseVector.size();i++)
        {
            Balise balise       = baliseVector.get(i);
            BaliseResult baliseResult = new BaliseResult();
            baliseResult.setBaliseCode(balise .getCode());

            // A punched balise takes its punch points and time plus its punch time; an unpunched
            // one takes the mispunch values and keeps the default punch time of `BaliseResult`.
            if(balisePunchStates[i])
            {
                baliseResult.setPenaltyPoints(balise .getPunchingPoints());
                baliseResult.setPenaltyTimeInS(balise .getPunchingTimeInS());
                baliseResult.setPunchTimeInMs(balisePunchTimesInMs[i]);
            }
            else
            {
                baliseResult.setPenaltyPoints(balise .getMispunchingPoints());
                baliseResult.setPenaltyTimeInS(balise .getMispunchingTimeInS());
            }

            baliseResultVector.add(baliseResult);
        }

        return baliseResultVector;
    }

    @VisibleForTesting
    static int _findFirstAscenseurCodeWithTime(final PuceResult puceResult, final int[] epreuveBaliseCodes)
    {
        PuceElectronique puce   = puceResult.getPuceElectronique();
        List<Integer> punchedCodes = puce.getCodes();

        for (Integer punchedCode : punchedCodes)
        {
            for (int j = 0; j < epreuveBaliseCodes.length; j++)
            {
                if (punchedCode == epreuveBaliseCodes[j])
                    return j;
            }
        }

        return -1;
    }

    @VisibleForTesting
    static int _findLastAscenseurCodeWithTime(final PuceResult puceResult, final int[] epreuveBaliseCodes)
    {
        PuceElectronique puce   = puceResult.getPuceElectronique();
        List<Integer> punchedCodes = puce.getCodes();

        for (int i = punchedCodes.size()-1; i>=0 ; i--)
        {
            Integer punchedCode = punchedCodes.get(i);
            for (int j = 0; j < epreuveBaliseCodes.length; j++)
            {
                if (punchedCode == epreuveBaliseCodes[j])
                    return j;
            }
        }

        return -1;
    }

    @VisibleForTesting
    long _calculateGelDurationAndOverrunPenalites()
    {
        long gelDurationInMs = 0;
        boolean timed = true;
        long timeStopTimeInMs = 0;

        BaliseVector baliseVector = _epreuve.getBaliseVector();
        for (int i=0;i<baliseVector.size();i++)
        {
            if(_balisePunchStates[i] && timed)  // Premier temps
            {
                timed         = false;
                timeStopTimeInMs = _balisePunchTimesInMs[i];
            }
            else if(_balisePunchStates[i] && !timed)
            {
                timed = true;
                long durationInMs = Math.abs(_balisePunchTimesInMs[i] - timeStopTimeInMs);
                // Only a duration-limit epreuve judges each segment against the limit; a later
                // overrunning segment replaces the penalty of an earlier one.
                if( _epreuve.getLimitType()==LimitType.AVECLIMITETEMPS && durationInMs>_epreuve.getDurationLimit().getTime())
                    _calculateTimeOverrunPenalites(durationInMs, _epreuve.getDurationLimit().getTime());

                gelDurationInMs += durationInMs;
            }
            else if(!timed)
                timed = true;
        }

        return gelDurationInMs;
    }

    /**
     * Invalide les balises de l'épreuve poinçonnées après une balise de l'épreuve suivante.
     */
    private void _setPmToBalisesPunchedAfterStartOfNextEpreuve(final Epreuve epreuve, final PuceResult puceResult, final boolean[] balisePunchStates,final int[] epreuveBaliseCodes)
    {
        Variante                variante           = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        EtapeEpreuveMap etapeEpreuveMap    = variante.getEtapeEpreuveMap();
        Etape                   etape              = puceResult.getEtape();

        // The last epreuve of an etape has no next epreuve to compare with.
        if(etapeEpreuveMap.isLastEpreuveOfEtape(etape, epreuve))
            return;

        // Balises de l'épreuve suivante
        BaliseVector nextEpreuveBalises = variante.getEtapeEpreuveMap().getBalisesOfNextEpreuve(etape, epreuve);
        if(nextEpreuveBalises==null)
            return;

        balisePunchLoop:
        for(int i=0;i<balisePunchStates.length;i++)
        {
            if(balisePunchStates[i])
            {
                // Positions in the chip's punch list are compared, not times. Example: own balise
                // at position 5 and a next-epreuve balise at position 3 clear the state; a next
                // balise that was not punched (-1) is ignored.
                int baliseIndex = puceResult.getPuceIndex(epreuveBaliseCodes[i]);

                for(Balise nextEpreuveBalise : nextEpreuveBalises)
                {
                    int nextBaliseIndex = puceResult.getPuceIndex(nextEpreuveBalise .getCode());
                    if(nextBaliseIndex>-1 && baliseIndex>nextBaliseIndex)
                    {
                        balisePunchStates[i] = false;
                        // Once the state is cleared, the remaining next-epreuve balises need no
                        // check.
                        continue balisePunchLoop;
                    }
                }
            }
        }
    }

    /**
     * Invalide les balises de l'épreuve poinçonnées avant une balise de l'épreuve précédente.
     */
    private void _setPmToBalisesPunchedBeforeFinishOfPreviousEpreuve(final Epreuve epreuve, final PuceResult puceResult, final boolean[] balisePunchStates, final int[] epreuveBaliseCodes)
    {
        Variante                variante              = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        EtapeEpreuveMap         etapeEpreuveMap       = variante.getEtapeEpreuveMap();
        Etape                   etape                 = puceResult.getEtape();

        if(etapeEpreuveMap.isFirstEpreuveOfEtape(etape, epreuve))
            return;

        BaliseVector previousEpreuveBalises = variante.getEtapeEpreuveMap().getBalisesOfPreviousEpreuve(etape, epreuve);
        if(previousEpreuveBalises==null)
            return;

        balisePunchLoop:
        for(int i=0;i<balisePunchStates.length;i++)
        {
            if(balisePunchStates[i])
            {
                int baliseIndex = puceResult.getPuceIndex(epreuveBaliseCodes[i]);

                for(Balise previousEpreuveBalise : previousEpreuveBalises)
                {
                    int previousBaliseIndex = puceResult.getPuceIndex(previousEpreuveBalise .getCode());
                    // Mirror of the next-epreuve check: a punch placed before any punch of a
                    // previous-epreuve balise is cleared.
                    if(previousBaliseIndex>-1 && baliseIndex<previousBaliseIndex)
                    {
                        balisePunchStates[i] = false;
                        continue balisePunchLoop;
                    }
                }
            }
        }
    }

    private Date _calculateStartTime(final Epreuve epreuve, final PuceResult puceResult)
    {
        Etape           etape= puceResult.getEtape();
        PuceElectronique puce = puceResult.getPuceElectronique();

        // Precedence is etape start, then the previous epreuve's last punch, then the epreuve's
        // own codes. A start type other than GROUPE or BOITIER falls through to the later rules.
        if( epreuve .isStartTimeEtapeStartTime())
        {
            switch(etape.getStartType())
            {
                case GROUPE:return etape.getStartHour();
                case BOITIER: return puce.getStartTime();
                default: break;
            }
        }

        if(epreuve.isStartTheLastBaliseOfPreviousEpreuve() && _previousEpreuve!=null)
        {
            int[] codes = _previousEpreuve.getCodes();
            return puce.getTimeOfLastPunchedBaliseOfPreviousEpreuve(codes);
        }

        Date startTime = DateTimeUtils.NO_DATE;

        if(_epreuveBaliseCodes.length>0)
        {
            if(epreuve.isAscenseur())  // Cas particulier des balises d'ascension
            {
                int baliseIndex = _findFirstAscenseurCodeWithTime(puceResult, _epreuveBaliseCodes);  // Recherche de la première balise ascenseur
                // An ascenseur epreuve has a start only when the first matching punch is its first
                // or its last code, so either direction of travel works; -1 or a middle code
                // leaves NO_DATE.
                final boolean isAscendingOrder = baliseIndex == 0;
                final boolean isDescendingOrder = baliseIndex == _epreuveBaliseCodes.length - 1;
                if (isAscendingOrder || isDescendingOrder)  // Vérification avec le premier ou le dernier des codes de l'épreuve
                    startTime = puce.getTimeOfCodeUsingNaturalTraversalOrder(_epreuveBaliseCodes[baliseIndex]);
            }
            else if(epreuve.isEnLigne())
            {
                startTime = puce.getTimeOfCodeUsingNaturalTraversalOrder(_epreuveBaliseCodes[0]);
            }
            else
            {
                startTime = puce.getTimeOfFirstPunchedBalise(_epreuveBaliseCodes);
            }

            // Fallback: the own codes are passed to the next-epreuve search, and NO_DATE is kept
            // if that finds nothing too.
            if(startTime==DateTimeUtils.NO_DATE)   // Si aucun départ n'est trouvé, recherche d'un autre temps de départ
                startTime = puce.getTimeOfFirstPunchedBaliseOfNextEpreuve(_epreuveBaliseCodes);
        }

        return startTime;
    }

    private Date _calculateFinishTime(final Epreuve epreuve, final PuceResult puceResult)
    {
        Variante         variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        PuceElectronique puce = puceResult.getPuceElectronique();

        // Precedence is etape finish, then the next epreuve's first punch, then the own codes.
        // Those early returns skip the after-finish adjustment at the end.
        if( epreuve.isFinishTimeEtapeFinishTime())
            return puce.getFinishTime();
        else if(epreuve.isFinishTheFirstBaliseOfNextEpreuve() && _nextEpreuve!=null)
        {
            int[] codes = _nextEpreuve.getCodes();
            return puce.getTimeOfFirstPunchedBaliseOfNextEpreuve(codes);
        }

        Date finishTime = DateTimeUtils.NO_DATE;

        if(_epreuveBaliseCodes.length>0)
        {
            if(_epreuve.isAscenseur())  // Cas particulier des balises d'ascension
            {
                int baliseIndex= _findLastAscenseurCodeWithTime(puceResult, _epreuveBaliseCodes);
                final boolean isAscendingOrder = baliseIndex == 0;
                final boolean isDescendingOrder = baliseIndex == _epreuveBaliseCodes.length - 1;
                if (isAscendingOrder || isDescendingOrder)  // Vérification avec le premier ou le dernier des codes de l'épreuve
                    finishTime = puce.getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[baliseIndex]);
            }
            else if( epreuve.isEnLigne())
            {
                finishTime = puce.getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[_epreuveBaliseCodes.length-1]);
            }
            else
                finishTime = puce.getTimeLastPunchedBalise(_epreuveBaliseCodes);

            // This fallback returns at once, so the after-finish adjustment below is not applied
            // to it.
            if(finishTime==DateTimeUtils.NO_DATE)
            {
                return puce.getTimeOfLastPunchedBaliseOfPreviousEpreuve(_epreuveBaliseCodes);
            }
        }

        if(epreuve.isToBeDoneAfterFinish())
        {
            // `_nextEpreuve == null` is taken to mean the epreuve is the last of its etape.
            finishTime = _calculateOffTimedFinishTime(epreuve, puceResult, variante, finishTime, _nextEpreuve == null);
        }

        return finishTime;
    }

    /**
     * Splits the per-balise values by sign. Points above zero are bonus and the rest malus. Time
     * at or below zero is bonus and the rest malus, so a zero entry adds nothing to either sum.
     */
    private long[] _calculateBonusAndMalusFromBalises()
    {
        long    baliseBonusPoints = 0;
        long    baliseMalusPoints = 0;
        long baliseBonusTimeInS  = 0;
        long baliseMalusTimeInS = 0;

        for(BaliseResult baliseResult : _baliseResultVector)
        {
            int points = baliseResult.getPenaltyPoints();
            if(points>0) baliseBonusPoints += points;
            else baliseMalusPoints += points;

            long penaltyTimeInS = baliseResult.getPenaltyTimeInS();
            if(penaltyTimeInS<=0) baliseBonusTimeInS += penaltyTimeInS;
            else baliseMalusTimeInS += penaltyTimeInS;
        }

        return new long[] {baliseBonusPoints, baliseMalusPoints, baliseBonusTimeInS, baliseMalusTimeInS};
    }

    private void _calculateTimeOverrunPenalites(final long totalDurationInMs, final Date finishTime)
    {
        switch(_epreuve .getLimitType())
        {
            case AVECLIMITEHORAIRE:
                // The hour limit compares the finish timestamp with the limit's epoch time; an
                // untimed or missing finish is null and gives no overrun.
                final boolean isTimed =  finishTime!=null;
                if(isTimed)
                    _calculateTimeOverrunPenalites(finishTime.getTime(), _epreuve.getTimeLimit().getTime());
                break;

            case AVECLIMITETEMPS: _calculateTimeOverrunPenalites(totalDurationInMs, _epreuve.getDurationLimit().getTime()); break;
            default: break;
        }
    }

    /**
     * Gives the finish for an epreuve done after the etape finish. It tries the first code of the
     * next epreuve when asked to; otherwise it takes the last own code, or the ascenseur end code.
     * If that yields nothing it tries the next epreuve's first code, and with no codes it returns
     * the date passed in.
     */
    private Date _calculateOffTimedFinishTime(final Epreuve epreuve, final PuceResult puceResult, final Variante variante, final Date finishTime, final boolean isLastEpreuveOfEtape)
    {
        Date offTimedFinishTime = finishTime;
        if(!isLastEpreuveOfEtape && epreuve.isFinishTheFirstBaliseOfNextEpreuve())
        {
            int firstCode = variante.getEtapeEpreuveMap().getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);
            offTimedFinishTime = puceResult.getPuceElectronique().getTimeOfCodeUsingNaturalTraversalOrder(firstCode);
        }
        else if(_epreuveBaliseCodes.length > 0)
        {
            if (_epreuve.isAscenseur())  // Cas particulier des balises d'ascension
            {
                int baliseIndex = _findLastAscenseurCodeWithTime(puceResult, _epreuveBaliseCodes);
                final boolean isAscendingOrder = baliseIndex == 0;
                final boolean isDescendingOrder = baliseIndex == _epreuveBaliseCodes.length - 1;
                if (isAscendingOrder || isDescendingOrder)  // Vérification avec le premier ou le dernier des codes de l'épreuve
                    offTimedFinishTime = puceResult.getPuceElectronique().getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[baliseIndex]);
                else
                    offTimedFinishTime = DateTimeUtils.NO_DATE;
            }
            else
                offTimedFinishTime = puceResult.getPuceElectronique().getTimeOfCodeUsingReverseTraversalOrder(_epreuveBaliseCodes[_epreuveBaliseCodes.length - 1]);

            if (offTimedFinishTime.compareTo(DateTimeUtils.NO_DATE) == 0)  // Si aucune balise de fin n'a pu être trouvée, recherche de la première balise de l'épreuve suivante.
            {
                int firstCode = variante.getEtapeEpreuveMap().getFirstCodeOfNextEpreuve(puceResult.getEtape(), epreuve);
                offTimedFinishTime = puceResult.getPuceElectronique().getTimeOfCodeUsingNaturalTraversalOrder(firstCode);
            }
        }

        return offTimedFinishTime;
    }
}
