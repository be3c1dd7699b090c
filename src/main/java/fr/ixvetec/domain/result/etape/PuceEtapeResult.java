/*
 * Builds one team's result for one etape from a PuceResult. The constructor does the whole
 * calculation once. It reads the start and finish times, then computes a PuceEpreuveResult for
 * each epreuve of the team's variante and adds their bonuses, maluses, gel and multiplier into
 * this object's fields. It then applies the etape-level overrun penalties and the totals. Along
 * the way it fills a punch-state vector in the order start, epreuve balises, finish, then extra
 * codes. After construction only the rank and the malus figures (through recalculateTotalResults)
 * change, and the getDataColumns methods flatten the stored figures into table rows.
 */
package fr.ixvetec.domain.result.etape;

import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.result.EpreuveVisualizationLevel;
import fr.ixvetec.domain.result.EtapeVisualizationLevel;
import fr.ixvetec.domain.result.StringArrayTableCell;
import fr.ixvetec.domain.result.data.BalisePunchState;
import fr.ixvetec.domain.result.data.BalisePunchStateVector;
import fr.ixvetec.domain.result.data.BaliseResult;
import fr.ixvetec.domain.result.epreuve.PuceEpreuveResult;
import fr.ixvetec.domain.result.epreuve.PuceEpreuveResultVector;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

public final class PuceEtapeResult {
  /**
   * Codes under which the finish and start punch states are stored in _balisePunchStateVector,
   * next to the real balise codes.
   */
  public static final int FINISH_CODE    = 15;
  public static final int START_CODE     = 15 + 1;

  private final PuceResult                    _puceResult;
  private final PuceEpreuveResultVector       _puceEpreuveResultVector;
  /**
   * Filled only by the constructor chain: the start state first, then each epreuve's balises, then
   * the finish state, then the additional codes.
   */
  private final BalisePunchStateVector        _balisePunchStateVector     = new BalisePunchStateVector();

  /**
   * Individual penalties come from the caller; no epreuve contributes to them, and they enter only
   * the totals and display columns.
   */
  private final int                           _individualPenaltyPoints;
  private final int                           _individualPenaltyTimeInS;

  //data
  private long                                _startTimeInMs;
  private long                                _finishTimeInMs;
  private String                              _puce;
  private Equipe                              _equipe;
  private StringArrayTableCell                _equipeName;
  private String                              _equipeCategorie;

  //result
  private int                                 _totalPoints                       = 0;
  private long                                _totalTimeInMs                     = 0;
  /**
   * Finish minus start; it can be negative or huge when a time is missing, since nothing clamps
   * it.
   */
  private long                                _courseDurationInMs;
  /**
   * Sums the per-epreuve values only; this class never multiplies anything itself.
   */
  private long                                _totalTimeMultiplierInMs           = 0;
  private long                                _gelDurationInMs                   = 0;
  private int                                 _baliseBonusPoints                 = 0;
  private int                                 _baliseMalusPoints                 = 0;
  private long                                _baliseMalusTimeInS                = 0;
  private long                                _baliseBonusTimeInS                = 0;
  private int                                 _epreuvesTimeOverrunPenaltyPoints  = 0;
  private int                                 _totalTimeOverrunPenaltyPoints     = 0;
  private int                                 _etapeTimeOverrunPenaltyPoints     = 0;
  private long                                _epreuvesTimeOverrunPenaltyTimeInS = 0;
  /**
   * Stored in minutes, unlike the other penalty times, so it is converted with 60 * 1000 wherever
   * it becomes milliseconds.
   */
  private long                                _etapeTimeOverrunPenaltyTimeInMn   = 0;
  /**
   * Negative means not classified: it is set to -1 for such teams and shown as "NC".
   */
  private int                                 _rank                              = 0;

  /**
   * Holds the positive overrun past the etape limit, or 0 when within the limit or when the limit
   * type matches neither case.
   */
  private long                                _timeOverrunInMs;

  /**
   * The call order matters. Course duration must exist before the overrun penalties, and the
   * epreuve results must run before them too, because the duration check subtracts the gel they
   * accumulate. Totals come last because they read every sum.
   */
  public PuceEtapeResult(final PuceResult puceResult, final int individualPenaltyPoints,
                         final int individualPenaltyTimeInS, final boolean withTeammates) {
    _puceResult                = puceResult;
    _individualPenaltyPoints   = individualPenaltyPoints;
    _individualPenaltyTimeInS  = individualPenaltyTimeInS;

    // Must run first so a not-classified team keeps rank -1 even if later steps do nothing.
    _markNotClassifiedResults(puceResult);
    _setEquipeDataFromPuceResult(puceResult, withTeammates);
    _calculateCourseDuration(puceResult);

    Variante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
    // With no variante there are no epreuves. The totals keep their zero defaults, and the punch
    // vector holds only the start state, with no finish state or extra codes.
    if (variante == null) {
      _puceEpreuveResultVector = new PuceEpreuveResultVector();
    } else {
      _puceEpreuveResultVector = _calculateResultForAllEpreuves(variante, puceResult);
      _setFinishState();
      _calculateOverrunPenalites(puceResult);
      _calculateTotalResults();
      _addExtraBalisesInResult(puceResult);
    }
  }

  public long                            getCourseDurationInMs()             { return _courseDurationInMs; }
  public long                            getTotalTimeMultiplierInMs()        { return _totalTimeMultiplierInMs; }
  public long                            getGelDurationInMs()                { return _gelDurationInMs; }
  public int                             getEpreuvesTimeOverrunPenaltyPoints() { return _epreuvesTimeOverrunPenaltyPoints; }
  public int                             getEtapeTimeOverrunPenaltyPoints()  { return _etapeTimeOverrunPenaltyPoints; }
  public long                            getEpreuvesTimeOverrunPenaltyTimeInS() { return _epreuvesTimeOverrunPenaltyTimeInS; }
  public long                            getEtapeTimeOverrunPenaltyTimeInMn() { return _etapeTimeOverrunPenaltyTimeInMn; }
  public long                            getTimeOverrunInMs()                { return _timeOverrunInMs; }
  public int                             getBaliseBonusPoints()              { return _baliseBonusPoints; }
  public int                             getBaliseMalusPoints()              { return _baliseMalusPoints; }
  public long                            getBaliseMalusTimeInS()             { return _baliseMalusTimeInS; }
  public long                            getBaliseBonusTimeInS()             { return _baliseBonusTimeInS; }
  public long                            getStartTimeInMs()                  { return _startTimeInMs; }
  public long                            getFinishTimeInMs()                 { return _finishTimeInMs; }
  public BalisePunchStateVector          getBalisePunchStateVector()         { return _balisePunchStateVector; }
  public PuceResult getPuceResult()                   { return _puceResult; }
  public int                getTotalPoints()                    { return _totalPoints; }
  public long                            getTotalTimeInMs()                  { return _totalTimeInMs; }
  public int                     getRank()                           { return _rank; }
  /**
   * The rank is assigned from outside after all results are compared. Assigning a non-negative
   * value here also stops a not-classified team from showing "NC".
   */
  public void                            setRank(int value)                  { _rank = value; }
  public String                          getEquipeDossard()                  { return _equipe.getDossard(); }
  public PuceEpreuveResultVector getEpreuvePuceResultVector()        { return _puceEpreuveResultVector; }

  /**
   * Epreuves are matched by name, not identity, and columns are appended for every matching
   * result. The five team columns always come first, even when nothing matches.
   */
  public List<Object>                    getDataColumns(final Epreuve epreuve, final EpreuveVisualizationLevel visualizationType) {
    List<Object> result = new ArrayList<>();
    _getEquipeSimpleDataColumns(result);

    for (PuceEpreuveResult epreuveResult : _puceEpreuveResultVector) {
      if (epreuveResult.getEpreuve().getName().equals(epreuve.getName())) {
        _getEpreuveDataColumns(result, epreuveResult, _puceResult.getEquipe().isNotClassified());
        if (visualizationType == EpreuveVisualizationLevel.AVEC_BALISES) {
          List<BaliseResult> baliseResultVector = epreuveResult.getBaliseResultVector();
          for (BaliseResult baliseResult : baliseResultVector) {
            _getEpreuveBaliseDataColumns(baliseResult, result, _puceResult.getEquipe().isNotClassified());
          }
        }
      }
    }
    return result;
  }

  public Equipe getEquipe() {
    return _equipe;
  }

  /**
   * Replaces, not adds to, the malus time and points summed from the epreuves, then recomputes
   * both totals from the current fields. Rank is left as it was.
   */
  public void recalculateTotalResults(long penalitesTimeInS, int penalitesPoints) {
    _baliseMalusTimeInS        = penalitesTimeInS;
    _baliseMalusPoints         = penalitesPoints;
    _calculateTotalResults();
  }

  /**
   * SIMPLE stops after the team and total columns. Any other level adds, per epreuve, its name
   * followed by ten figure columns. COMPLET also adds four columns per balise.
   */
  List<Object> getDataColumns(final EtapeVisualizationLevel level) {
    List<Object> result = new ArrayList<>();
    _getEquipeGeneralDataColumns(result);

    if (level == EtapeVisualizationLevel.SIMPLE) return result;

    for (PuceEpreuveResult epreuveResult : _puceEpreuveResultVector) {
      result.add(epreuveResult.getEpreuve().getName());
      _getEpreuveDataColumns(result, epreuveResult, _puceResult.getEquipe().isNotClassified());
      if (level == EtapeVisualizationLevel.COMPLET) {
        List<BaliseResult> baliseResultVector = epreuveResult.getBaliseResultVector();
        for (BaliseResult baliseResult : baliseResultVector) {
          _getEpreuveBaliseDataColumns(baliseResult, result, _puceResult.getEquipe().isNotClassified());
        }
      }
    }
    return result;
  }

  /**
   * Rounds up, so any partial interval counts as a whole one. For example, 90,000 ms is 1.5
   * minutes: with a 1-minute interval that gives ceil(1.5) = 2, and with a 5-minute interval
   * ceil(0.3) = 1. The sum is done in float, so very large overruns lose precision.
   */
  @VisibleForTesting
  static int _getNumberOfIntervals(final long timeOverrunInMs, final int intervalInMn) {
    float numberOfMinutes = timeOverrunInMs / (60f * 1000f);
    return (int)Math.ceil(numberOfMinutes / intervalInMn);
  }

  /**
   * Points: the malus, bonus and individual points are added, and both overrun penalty point sums
   * are subtracted. Time is the course duration minus gel plus every penalty time converted to ms.
   * For example, a 2 h course with 5 min gel, 120 s malus and a 3 mn etape overrun gives 7,200,000
   * - 300,000 + 120,000 + 180,000 = 7,200,000 ms.
   */
  private void _calculateTotalResults() {
    _totalPoints =  _baliseMalusPoints                                +
                    _baliseBonusPoints                                -
                    _epreuvesTimeOverrunPenaltyPoints                 +
                    _individualPenaltyPoints                          -
                    _etapeTimeOverrunPenaltyPoints;
    // Kept only for display, where it is shown negated in the general columns.
    _totalTimeOverrunPenaltyPoints  = _epreuvesTimeOverrunPenaltyPoints + _etapeTimeOverrunPenaltyPoints;

    _totalTimeInMs =  _courseDurationInMs                                                            -
                _gelDurationInMs                                                                     +
                _baliseMalusTimeInS        * 1000                                                    +
                _baliseBonusTimeInS        * 1000                                                    +
                _etapeTimeOverrunPenaltyTimeInMn     * 60 * 1000                                     +
                _epreuvesTimeOverrunPenaltyTimeInS   * 1000                                          +
                _individualPenaltyTimeInS            * 1000L                                         +
                _totalTimeMultiplierInMs;
  }

  /**
   * Five columns. The rank is added as a number, or as "NC" when negative, so that column mixes
   * types.
   */
  private void _getEquipeSimpleDataColumns(List<Object> result) {
    if (_rank < 0)
      result.add("NC");
    else
      result.add(_rank);
    result.add(_equipe.getDossard());
    result.add(_puce);
    result.add(_equipeName);
    result.add(_equipeCategorie);
  }

  /**
   * Malus time shown here merges the balise malus with the epreuve overrun time. Etape overrun
   * time and individual penalty time get their own columns.
   */
  private void _getEquipeGeneralDataColumns(List<Object> result) {
    _getEquipeSimpleDataColumns(result);
    result.add("" + _totalPoints);
    result.add(DateTimeUtils.millisecondsToTimeAsString(_totalTimeInMs));
    result.add(DateTimeUtils.millisecondsToTimeAsString(_startTimeInMs));
    result.add(DateTimeUtils.millisecondsToTimeAsString(_finishTimeInMs));
    result.add(DateTimeUtils.millisecondsToTimeAsString(_courseDurationInMs));
    result.add(DateTimeUtils.millisecondsToTimeAsString(_baliseBonusTimeInS * 1000));
    result.add(
      DateTimeUtils.millisecondsToTimeAsString((_baliseMalusTimeInS + _epreuvesTimeOverrunPenaltyTimeInS) * 1000));
    result.add(DateTimeUtils.millisecondsToTimeAsString(_etapeTimeOverrunPenaltyTimeInMn * 60 * 1000));
    result.add(DateTimeUtils.millisecondsToTimeAsString(_gelDurationInMs));
    result.add(DateTimeUtils.millisecondsToTimeAsString(_individualPenaltyTimeInS * 1000L));
    result.add("" + _baliseBonusPoints);
    result.add("" + _baliseMalusPoints);
    result.add("" + (-_totalTimeOverrunPenaltyPoints));
    result.add("" + _individualPenaltyPoints);
  }

  /**
   * Both branches add exactly ten columns so that rows of not-classified teams stay aligned with
   * the header. Only the second column of a blank row is a formatted zero time.
   */
  private static void _getEpreuveDataColumns(final List<Object> result, PuceEpreuveResult epreuveResult, boolean isNotClassified) {
    if (isNotClassified) {
      result.add("");
      result.add(DateTimeUtils.millisecondsToTimeAsString(0L));
      result.add("");
      result.add("");
      result.add("");
      result.add("");
      result.add("");
      result.add("");
      result.add("");
      result.add("");
    } else {
      result.add("" + epreuveResult.getTotalPoints());
      result.add(DateTimeUtils.millisecondsToTimeAsString(epreuveResult.getTotalTimeInMs()));
      result.add(DateTimeUtils.millisecondsToTimeAsString(epreuveResult.getDurationInMs()));
      result.add(DateTimeUtils.millisecondsToTimeAsString(epreuveResult.getBaliseBonusTimeInS() * 1000L));
      result.add(DateTimeUtils.millisecondsToTimeAsString(epreuveResult.getBaliseMalusTimeInS() * 1000L));
      result.add(DateTimeUtils.millisecondsToTimeAsString(epreuveResult.getTimeOverrunPenaltyTimeInS() * 1000L));
      result.add(DateTimeUtils.millisecondsToTimeAsString(epreuveResult.getGelDurationInMs()));
      result.add("" + epreuveResult.getBaliseBonusPoints());
      result.add("" + epreuveResult.getBaliseMalusPoints());
      result.add("" + (-epreuveResult.getTimeOverrunPenaltyPoints()));
    }
  }

  /**
   * Four columns per balise. An unpunched balise shows "PM" in place of a punch time.
   */
  private static void _getEpreuveBaliseDataColumns(BaliseResult baliseResult, List<Object> result, boolean isNotClassified) {
    if (isNotClassified) {
      result.add("");
      result.add("");
      result.add("");
      result.add("");
    } else {
      result.add("" + baliseResult.getBaliseCode());
      if (baliseResult.isPunched()) {
        result.add(DateTimeUtils.millisecondsToTimeAsString(baliseResult.getPunchTimeInMs()));
      } else {
        result.add("PM");
      }
      result.add("" + baliseResult.getPenaltyPoints());
      result.add(DateTimeUtils.millisecondsToTimeAsString(baliseResult.getPenaltyTimeInS() * 1000L));
    }
  }

  private void _markNotClassifiedResults(PuceResult puceResult) {
    if (puceResult.getEquipe().isNotClassified()) {
      _rank = -1;
    }
  }

  /**
   * With teammates, the name cell also carries the teammates' names as a second string. A missing
   * categorie becomes an empty string rather than a null cell.
   */
  private void _setEquipeDataFromPuceResult(final PuceResult puceResult, final boolean withTeammates) {
    _equipe    = puceResult.getEquipe();
    _puce      = puceResult.getPuceElectronique().getId();

    if (withTeammates)
      _equipeName = new StringArrayTableCell(_equipe.getName(), _equipe.getEquipierNamesAsString());
    else
      _equipeName = new StringArrayTableCell(_equipe.getName());
    _equipeCategorie = _equipe.getCategorie() != null ? _equipe.getCategorie().getShortName() : "";
  }

  private void _calculateCourseDuration(PuceResult puceResult) {
    // GROUPE takes the etape's common start and always marks the start as punched. BOITIER takes
    // the start from the puce and marks it punched only when that time is not negative. Any other
    // start type leaves the start at 0 and adds no start state.
    switch (puceResult.getEtape().getStartType()) {
    case GROUPE:
      _startTimeInMs = puceResult.getEtape().getStartTimeInMs();
      _balisePunchStateVector.add(new BalisePunchState(START_CODE, true));
      break;
    case BOITIER:
      _startTimeInMs = puceResult.getPuceElectronique().getStartTimeInMs();
      _balisePunchStateVector.add(new BalisePunchState(START_CODE, _startTimeInMs >= 0));
      break;
    }

    _finishTimeInMs   = puceResult.getPuceElectronique().getFinishTimeInMs();
    // For example, a start of 9:00:00 and a finish of 11:30:00 give 9,000,000 ms.
    _courseDurationInMs  = _finishTimeInMs - _startTimeInMs;
  }

  private void _calculateOverrunPenalites(PuceResult puceResult) {
    // Limit types other than these two apply no etape overrun penalty, so those fields stay 0.
    switch (puceResult.getEtape().getLimitType()) {
    case AVECLIMITEHORAIRE:
      _calculateTimeOverrunPenalites();
      break;
    case AVECLIMITETEMPS:
      _calculateDurationOverrunPenalites();
      break;
    }
  }

  /**
   * The back leg of a back-and-forth epreuve is stored right after its forward leg, and offset
   * counts those extra entries so that i + offset keeps pointing at the entry just added. For
   * example, with A (back-and-forth) then B: A goes to index 0 and its back leg to 1 with offset
   * 1, then B goes to 2 = 1 + 1. The forward leg is accumulated before its back leg, so the
   * punch vector follows the result order.
   */
  private PuceEpreuveResultVector _calculateResultForAllEpreuves(Variante variante, PuceResult puceResult) {
    PuceEpreuveResultVector epreuveResults = new PuceEpreuveResultVector();

    EpreuveVector epreuves = variante.getEpreuvesOfEtape(puceResult.getEtape());
    int offset = 0;
    for (int i = 0; i < epreuves.size(); i++) {
      Epreuve previousEpreuve = i > 0 ? epreuves.get(i - 1) : null;
      Epreuve epreuve         = epreuves.get(i);
      Epreuve nextEpreuve     = i < epreuves.size() - 1 ? epreuves.get(i + 1) : null;
      epreuveResults.add(epreuve, puceResult, previousEpreuve, nextEpreuve);
      PuceEpreuveResult epreuveResult = epreuveResults.get(i + offset);
      _calculateEpreuveResult(epreuveResult);

      if (epreuve.isBackAndForth()) {
        Epreuve epreuveBack = epreuve.getFactory().createBackEpreuve(epreuve);
        epreuveResults.add(epreuveBack, puceResult, previousEpreuve, nextEpreuve);
        offset++;
        PuceEpreuveResult epreuveBackResult = epreuveResults.get(i + offset);
        _calculateEpreuveResult(epreuveBackResult);
      }
    }

    return epreuveResults;
  }

  /**
   * The finish counts as punched only when it lies in [0, 172,800,000) ms, 48 hours, so negative
   * or larger values are marked unpunched.
   */
  private void _setFinishState() {
    final int twoDaysInMs = 48 * 60 * 60 * 1000;
    boolean punched = _finishTimeInMs < twoDaysInMs && _finishTimeInMs >= 0;
    _balisePunchStateVector.add(new BalisePunchState(FINISH_CODE, punched));
  }

  /**
   * The variante is looked up again rather than stored; this method is only called when the
   * constructor found one.
   */
  private void _addExtraBalisesInResult(PuceResult puceResult) {
    Variante           variante         = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
    EpreuveVector epreuvesOfEtape  = variante.getEpreuvesOfEtape(puceResult.getEtape());
    _balisePunchStateVector.setAdditionalCodes(epreuvesOfEtape.getAdditionalBaliseCodes(puceResult));
  }

  /**
   * Adds this epreuve's balise punch states to the shared vector and accumulates its figures into
   * the etape sums that _calculateTotalResults and the duration overrun check read later.
   */
  private void _calculateEpreuveResult(PuceEpreuveResult puceEpreuveResult) {
    _balisePunchStateVector.add(puceEpreuveResult.getEpreuveBaliseCodes(),
                                puceEpreuveResult.getBalisePunchStates(),
                                puceEpreuveResult.getBalisePunchTimesInMs(),
                                puceEpreuveResult.shouldPunchBalises());

    _baliseBonusPoints                   += puceEpreuveResult.getBaliseBonusPoints();
    _baliseMalusPoints                   += puceEpreuveResult.getBaliseMalusPoints();
    _baliseBonusTimeInS                  += puceEpreuveResult.getBaliseBonusTimeInS();
    _baliseMalusTimeInS                  += puceEpreuveResult.getBaliseMalusTimeInS();
    _epreuvesTimeOverrunPenaltyPoints    += puceEpreuveResult.getTimeOverrunPenaltyPoints();
    _epreuvesTimeOverrunPenaltyTimeInS   += puceEpreuveResult.getTimeOverrunPenaltyTimeInS();
    _gelDurationInMs                     += puceEpreuveResult.getGelDurationInMs();
    _totalTimeMultiplierInMs             += puceEpreuveResult.getTotalTimeMultiplierInMs();
  }

  private void _calculateTimeOverrunPenalites() {
    Etape etape = _puceResult.getEtape();
    // A fixed time limit: the overrun is measured from the finish time alone. For example, a
    // finish 300,000 ms after the limit with a 2-minute interval gives ceil(2.5) = 3 intervals, so
    // 10 penalty points per interval give 30 points.
    _timeOverrunInMs = _finishTimeInMs - etape.getTimeLimitInMs();
    if (_timeOverrunInMs > 0) {
      int numberOfIntervals             = _getNumberOfIntervals(_timeOverrunInMs, etape.getPenaltyIntervalInMn());
      _etapeTimeOverrunPenaltyPoints    = numberOfIntervals * etape.getPenaltyPoints();
      // Cast to long before multiplying so that the minutes product is computed in long.
      _etapeTimeOverrunPenaltyTimeInMn  = ((long)numberOfIntervals) * etape.getPenaltyTimeInMn();
    } else {
      _timeOverrunInMs = 0;
    }
  }

  private void _calculateDurationOverrunPenalites() {
    Etape etape = _puceResult.getEtape();
    // A duration limit: gel time is not counted against the team. For example, a 2 h 10 course
    // with a 2 h limit and 4 min gel leaves 6 minutes of overrun.
    _timeOverrunInMs = _courseDurationInMs - etape.getDurationLimitInMs() - _gelDurationInMs;
    if (_timeOverrunInMs > 0) {
      int numberOfIntervals             = _getNumberOfIntervals(_timeOverrunInMs, etape.getPenaltyIntervalInMn());
      _etapeTimeOverrunPenaltyPoints    = numberOfIntervals * etape.getPenaltyPoints();
      _etapeTimeOverrunPenaltyTimeInMn  = ((long)numberOfIntervals) * etape.getPenaltyTimeInMn();
    } else {
      _timeOverrunInMs = 0;
    }
  }

}
