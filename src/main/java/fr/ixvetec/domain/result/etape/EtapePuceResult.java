/*
 * Computes and presents one team's result for one stage from a single chip reading. The
 * constructor runs a fixed sequence: it marks non-classified teams, copies team data, and derives
 * start, finish and course duration. It then builds one EpreuvePuceResult per epreuve of the
 * team's variante, resolving back-and-forth and mutually exclusive pairs, and afterwards sets the
 * finish punch state, stage overrun penalties, totals and extra balise codes. Each step writes
 * fields that later steps read, and a shared BalisePunchStateVector collects start, epreuve and
 * finish punch states. The two getDataColumns methods flatten the result into table rows, and the
 * inner HtmlHelper renders it as an HTML page.
 */
package fr.ixvetec.domain.result.etape;

import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.EpreuveVisualizationLevel;
import fr.ixvetec.domain.result.EtapeVisualizationLevel;
import fr.ixvetec.domain.result.StringArrayTableCell;
import fr.ixvetec.domain.result.data.BalisePunchState;
import fr.ixvetec.domain.result.data.BalisePunchStateVector;
import fr.ixvetec.domain.result.data.BaliseResult;
import fr.ixvetec.domain.result.data.EpreuvePuceResultVector;
import fr.ixvetec.domain.result.epreuve.EpreuvePuceResult;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

import static fr.ixvetec.utils.DateTimeUtils.millisecondsToTimeAsString;

/**
 * After construction, setRank and recalculateTotalResults are the public methods that change the
 * stored result.
 */
public final class EtapePuceResult {
    /**
     * Balise codes under which the finish and start punch states are recorded in the punch state
     * vector.
     */
    public static final int FINISH_CODE = 15;
    public static final int START_CODE = 16;
    /**
     * HTML character entity printed instead of a duration or final time for epreuves that are not
     * timed.
     */
    private static final String CROSS_CHARACTER = "&#10060;";

    private final PuceResult _puceResult;
    private final EpreuvePuceResultVector _epreuvePuceResultVector;
    /**
     * Receives, in constructor call order, the start state, then the codes of each counted
     * epreuve, then the finish state; the additional codes are set last.
     */
    private final BalisePunchStateVector _balisePunchStateVector = new BalisePunchStateVector();

    /**
     * Individual penalties supplied by the caller and added unchanged to the totals; the time is
     * in seconds.
     */
    private final int _individualPenaltyPoints;
    private final int _individualPenaltyTimeInS;
    private Date _startDate = null;
    private Date _finishDate;
    private String _puce;
    private Equipe _equipe;
    private StringArrayTableCell _equipeName;
    private String _equipeCategorie;
    /**
     * _totalPoints and _totalTimeInMs are written only by _calculateTotalResults.
     */
    private int _totalPoints = 0;
    private long _totalTimeInMs = 0L;
    private long _courseDurationInMs;
    private long _totalTimeMultiplierInMs = 0L;
    private long _gelDurationInMs = 0L;
    /**
     * Sums of per-epreuve values over counted epreuves; recalculateTotalResults overwrites the two
     * malus sums.
     */
    private int _baliseBonusPoints = 0;
    private int _baliseMalusPoints = 0;
    private long _baliseMalusTimeInS = 0L;
    private long _baliseBonusTimeInS = 0L;
    /**
     * The epreuves overrun penalties are summed from the epreuve results; the etape ones come from
     * the stage limit, with the stage time penalty kept in minutes.
     */
    private int _epreuvesTimeOverrunPenaltyPoints = 0;
    private int _totalTimeOverrunPenaltyPoints = 0;
    private int _etapeTimeOverrunPenaltyPoints = 0;
    private long _epreuvesTimeOverrunPenaltyTimeInS = 0L;
    private long _etapeTimeOverrunPenaltyTimeInMn = 0L;
    /**
     * -1 marks a non-classified team and is displayed as NC.
     */
    private int _rank = 0;
    /**
     * Stage overrun used for display; it is clamped to 0 when the limit was not exceeded and stays
     * 0 for limit types with no case.
     */
    private long _timeOverrunInMs;

    /**
     * The order matters: the overrun step needs _finishDate, _courseDurationInMs and the gel
     * accumulated by the epreuves loop, and the totals step needs every component.
     */
    public EtapePuceResult(PuceResult puceResult, int individualPenaltyPoints, int individualPenaltyTimeInS, boolean withTeammates) {
        _puceResult = puceResult;
        _individualPenaltyPoints = individualPenaltyPoints;
        _individualPenaltyTimeInS = individualPenaltyTimeInS;

        _markNotClassifiedResults(puceResult);
        _setEquipeDataFromPuceResult(puceResult, withTeammates);
        _calculateCourseDuration(puceResult);

        Variante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        // Without a variante for the team, the result keeps an empty epreuve vector, no finish
        // state, no overrun penalties and all totals at zero; team data and course duration are
        // still set.
        if (variante == null) {
            _epreuvePuceResultVector = new EpreuvePuceResultVector();
            return;
        }

        _epreuvePuceResultVector = _calculateResultForAllEpreuves(variante, puceResult);

        _setFinishState();
        // Runs after the epreuves loop so the duration-limit rule can subtract the accumulated gel
        // time.
        _calculateOverrunPenalites(puceResult);
        _calculateTotalResults();
        _addExtraBalisesInResult(puceResult);
    }

    /**
     * A fresh helper is created per call, and it reads this result's fields directly.
     */
    public String toHtml(Raid raid, boolean isReducedHtml) {
        HtmlHelper helper = new HtmlHelper();
        return helper.generateHtml(raid, isReducedHtml);
    }

    public BalisePunchStateVector getBalisePunchStateVector() {
        return _balisePunchStateVector;
    }

    public PuceResult getPuceResult() {
        return _puceResult;
    }

    public int getTotalPoints() {
        return _totalPoints;
    }

    public long getTotalTimeInMs() {
        return _totalTimeInMs;
    }

    public int getRank() {
        return _rank;
    }

    /**
     * Overwrites the -1 set for non-classified teams, so a caller that sets a rank decides whether
     * NC is shown.
     */
    public void setRank(int value) {
        _rank = value;
    }

    public String getEquipeDossard() {
        return _equipe.getDossard();
    }

    public EpreuvePuceResultVector getEpreuvePuceResultVector() {
        return _epreuvePuceResultVector;
    }

    /**
     * Builds one row for a single-epreuve view: 5 team columns, then 10 result columns for each
     * counted epreuve whose name equals the given one, plus 4 per balise with AVEC_BALISES.
     * Matching is by name, so every counted result with that name appends its columns.
     */
    public List<Object> getDataColumns(Epreuve epreuve, EpreuveVisualizationLevel visualizationType) {
        List<Object> result = new ArrayList<>();
        _getEquipeSimpleDataColumns(result);

        for (EpreuvePuceResult epreuveResult : _epreuvePuceResultVector) {
            if (epreuveResult.isExcluded()) {
                continue;
            }
            if (!epreuveResult.getEpreuve().getName().equals(epreuve.getName())) {
                continue;
            }
            // Non-classified teams get blank placeholders with the same column count, which keeps
            // rows aligned.
            _getEpreuveDataColumns(result, epreuveResult, _puceResult.getEquipe().isNotClassified());
            if (visualizationType == EpreuveVisualizationLevel.AVEC_BALISES) {
                List<BaliseResult> baliseResultVector = epreuveResult.getBaliseResultVector();
                for (BaliseResult baliseResult : baliseResultVector) {
                    _getEpreuveBaliseDataColumns(baliseResult, result, _puceResult.getEquipe().isNotClassified());
                }
            }
        }
        return result;
    }

    public Equipe getEquipe() {
        return _equipe;
    }

    public long getBaliseMalusTimeInS() {
        return _baliseMalusTimeInS;
    }

    public int getBaliseMalusPoints() {
        return _baliseMalusPoints;
    }

    /**
     * Replaces, rather than adds to, the malus time and points accumulated from the epreuves, then
     * recomputes the totals; bonus, gel and overrun components are kept. Example: with bonus 50
     * and no other points, calling with (120, -10) gives 40 points, and the time then includes 120
     * s of malus.
     */
    public void recalculateTotalResults(long penalitesTimeInS, int penalitesPoints) {
        _baliseMalusTimeInS = penalitesTimeInS;
        _baliseMalusPoints = penalitesPoints;
        _calculateTotalResults();
    }

    /**
     * Builds a stage row of 19 team columns; SIMPLE stops there, otherwise each counted epreuve
     * adds its name and 10 result columns, and COMPLET also adds 4 columns per balise. Example:
     * COMPLET with two counted epreuves of 3 and 5 balises gives 19 + 2*11 + 8*4 = 73 columns.
     */
    List<Object> getDataColumns(final EtapeVisualizationLevel level) {
        List<Object> result = new ArrayList<>();
        _getEquipeGeneralDataColumns(result);

        if (level == EtapeVisualizationLevel.SIMPLE) {
            return result;
        }

        for (EpreuvePuceResult epreuveResult : _epreuvePuceResultVector) {
            if (epreuveResult.isExcluded()) {
                continue;
            }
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
     * Counts started penalty intervals as the overrun in minutes divided by the interval and
     * rounded up, so any part of an interval counts in full. Example: 7 min (420000 ms) with a 5
     * min interval gives ceil(1.4) = 2, and exactly 10 min also gives 2. An interval of 0 makes
     * the float quotient infinite, which the cast turns into Integer.MAX_VALUE.
     */
    @VisibleForTesting
    static int _getNumberOfIntervals(long timeOverrunInMs, int intervalInMn) {
        float numberOfMinutes = (float) timeOverrunInMs / (float) (60L * 1000L);
        return (int) Math.ceil(numberOfMinutes / intervalInMn);
    }

    /**
     * Malus points and all penalty and bonus times are added as stored, so a bonus that shortens
     * the time must be stored negative; only the gel duration is subtracted. Example: bonus 50,
     * malus 0, epreuve overrun 20, stage overrun 0 and individual 5 give 35 points; a 3,600,000 ms
     * course with 300,000 ms gel and a 2 min stage penalty gives 3,420,000 ms.
     */
    private void _calculateTotalResults() {
        _totalPoints = _baliseMalusPoints + _baliseBonusPoints - _epreuvesTimeOverrunPenaltyPoints + _individualPenaltyPoints
                - _etapeTimeOverrunPenaltyPoints;
        _totalTimeOverrunPenaltyPoints = _epreuvesTimeOverrunPenaltyPoints + _etapeTimeOverrunPenaltyPoints;
        _totalTimeInMs = _courseDurationInMs - _gelDurationInMs + _baliseMalusTimeInS * 1000L + _baliseBonusTimeInS * 1000L
                + _etapeTimeOverrunPenaltyTimeInMn * 60L * 1000L + _epreuvesTimeOverrunPenaltyTimeInS * 1000L
                + _individualPenaltyTimeInS * 1000L + _totalTimeMultiplierInMs;
    }

    /**
     * Five team columns used by the single-epreuve view; a negative rank prints NC.
     */
    private void _getEquipeSimpleDataColumns(List<Object> result) {
        if (_rank < 0) {
            result.add("NC");
        } else {
            result.add(_rank);
        }
        result.add(_equipe.getDossard());
        result.add(_puce);
        result.add(_equipeName);
        result.add(_equipeCategorie);
    }

    /**
     * The 19 team and stage columns. The malus time column merges balise malus and epreuve overrun
     * time, the overrun points column shows the combined epreuve and stage overrun points negated,
     * and every time is converted to ms before formatting.
     */
    private void _getEquipeGeneralDataColumns(List<Object> result) {
        if (_rank < 0) {
            result.add("NC");
        } else {
            result.add(_rank);
        }
        result.add(_equipe.getDossard());
        result.add(_puce);
        result.add(_equipeName);
        result.add(_equipeCategorie);
        result.add(millisecondsToTimeAsString(_totalTimeInMs));
        result.add("" + _totalPoints);
        result.add(DateTimeUtils.dateToString(_startDate));
        result.add(DateTimeUtils.dateToString(_finishDate));
        result.add(millisecondsToTimeAsString(_courseDurationInMs));
        result.add(millisecondsToTimeAsString(_baliseBonusTimeInS * 1000L));
        result.add(millisecondsToTimeAsString((_baliseMalusTimeInS + _epreuvesTimeOverrunPenaltyTimeInS) * 1000L));
        result.add(millisecondsToTimeAsString(_etapeTimeOverrunPenaltyTimeInMn * 60L * 1000L));
        result.add(millisecondsToTimeAsString(_gelDurationInMs));
        result.add(millisecondsToTimeAsString(_individualPenaltyTimeInS * 1000L));
        result.add("" + _baliseBonusPoints);
        result.add("" + _baliseMalusPoints);
        result.add("" + (-_totalTimeOverrunPenaltyPoints));
        result.add("" + _individualPenaltyPoints);
    }

    /**
     * Always appends exactly 10 columns, blanks for non-classified teams with a formatted zero
     * time first, so column positions do not depend on classification.
     */
    private static void _getEpreuveDataColumns(List<Object> result, EpreuvePuceResult epreuveResult, boolean isNotClassified) {
        if (isNotClassified) {
            result.add(millisecondsToTimeAsString(0L));
            result.add("");
            result.add("");
            result.add("");
            result.add("");
            result.add("");
            result.add("");
            result.add("");
            result.add("");
            result.add("");
        } else {
            result.add(millisecondsToTimeAsString(epreuveResult.getTotalTimeInMs()));
            result.add("" + epreuveResult.getTotalPoints());
            result.add(millisecondsToTimeAsString(epreuveResult.getDurationInMs()));
            result.add(millisecondsToTimeAsString(epreuveResult.getBaliseBonusTimeInS() * 1000L));
            result.add(millisecondsToTimeAsString(epreuveResult.getBaliseMalusTimeInS() * 1000L));
            result.add(millisecondsToTimeAsString(epreuveResult.getTimeOverrunPenaltyTimeInS() * 1000L));
            result.add(millisecondsToTimeAsString(epreuveResult.getGelDurationInMs()));
            result.add("" + epreuveResult.getBaliseBonusPoints());
            result.add("" + epreuveResult.getBaliseMalusPoints());
            // Overrun points are shown negated, matching their subtraction in the totals.
            result.add("" + (-epreuveResult.getTimeOverrunPenaltyPoints()));
        }
    }

    /**
     * Always appends 4 columns; an unpunched balise shows PM instead of a punch time.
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
                result.add(millisecondsToTimeAsString(baliseResult.getPunchTimeInMs()));
            } else {
                result.add("PM");
            }
            result.add("" + baliseResult.getPenaltyPoints());
            result.add(millisecondsToTimeAsString(baliseResult.getPenaltyTimeInS() * 1000L));
        }
    }

    private void _markNotClassifiedResults(PuceResult puceResult) {
        if (puceResult.getEquipe().isNotClassified()) {
            // The data-column methods display this -1 as NC.
            _rank = -1;
        }
    }

    private void _setEquipeDataFromPuceResult(PuceResult puceResult, boolean withTeammates) {
        _equipe = puceResult.getEquipe();
        _puce = puceResult.getPuceElectronique().getId();
        // With teammates, the cell also carries the teammate names string.
        if (withTeammates) {
            _equipeName = new StringArrayTableCell(_equipe.getName(), _equipe.getEquipierNamesAsString());
        } else {
            _equipeName = new StringArrayTableCell(_equipe.getName());
        }
        _equipeCategorie = _equipe.getCategorie().getShortName();
    }

    /**
     * Group starts take the stage start hour and count the start as punched; chip starts take the
     * chip start time and count it as punched only when that time is not negative. The course
     * duration is finish minus start in ms; for example, a 09:00:00 start and an 11:30:00 finish
     * give 9,000,000 ms.
     */
    private void _calculateCourseDuration(PuceResult puceResult) {
        switch (puceResult.getEtape().getStartType()) {
            case GROUPE: {
                _startDate = puceResult.getEtape().getStartHour();
                _balisePunchStateVector.add(new BalisePunchState(EtapePuceResult.START_CODE, true));
                break;
            }
            case BOITIER: {
                _startDate = puceResult.getPuceElectronique().getStartTime();
                _balisePunchStateVector.add(new BalisePunchState(EtapePuceResult.START_CODE, _startDate.getTime() >= 0L));
                break;
            }
        }
        _finishDate = puceResult.getPuceElectronique().getFinishTime();
        _courseDurationInMs = _finishDate.getTime() - _startDate.getTime();
    }

    /**
     * AVECLIMITEHORAIRE compares the finish against a clock time, and AVECLIMITETEMPS compares the
     * course duration against a maximum; other limit types leave the stage overrun penalties at
     * zero.
     */
    private void _calculateOverrunPenalites(PuceResult puceResult) {
        switch (puceResult.getEtape().getLimitType()) {
            case AVECLIMITEHORAIRE: {
                _calculateTimeOverrunPenalites();
                break;
            }
            case AVECLIMITETEMPS: {
                _calculateDurationOverrunPenalites();
                break;
            }
        }
    }

    /**
     * Builds the results for the team's variante in stage order, passing each epreuve its previous
     * and next epreuve. offset counts the extra entries added by back-and-forth epreuves, so an
     * epreuve's own result sits at index i + offset. Example: [A back-and-forth, B] puts A at 0,
     * A's back leg at 1 (offset 1), then B at 1 + 1 = 2. Only results passed to
     * _calculateEpreuveResult feed the stage sums; excluded ones stay in the vector but are
     * skipped on display.
     */
    private EpreuvePuceResultVector _calculateResultForAllEpreuves(Variante variante, PuceResult puceResult) {
        EpreuvePuceResultVector epreuveResults = new EpreuvePuceResultVector();
        EpreuveVector epreuves = variante.getEpreuvesOfEtape(puceResult.getEtape());
        int offset = 0;
        for (int i = 0; i < epreuves.size(); ++i) {
            Epreuve previousEpreuve;
            if (i > 0) {
                previousEpreuve = epreuves.get(i - 1);
            } else {
                previousEpreuve = null;
            }
            final Epreuve epreuve = epreuves.get(i);
            Epreuve nextEpreuve;
            if (i < epreuves.size() - 1) {
                nextEpreuve = epreuves.get(i + 1);
            } else {
                nextEpreuve = null;
            }
            epreuveResults.add(epreuve, puceResult, previousEpreuve, nextEpreuve);
            EpreuvePuceResult epreuveResult = epreuveResults.get(i + offset);

            EpreuvePuceResult epreuveBackResult = null;
            if (epreuve.isBackAndForth()) {
                // The back leg is built from the outward epreuve by its factory and evaluated with
                // the same neighbours.
                final Epreuve epreuveBack = epreuve.getFactory().createBackEpreuve(epreuve);
                epreuveResults.add(epreuveBack, puceResult, previousEpreuve, nextEpreuve);
                offset++;
                // The back result is always counted; previousEpreuve and nextEpreuve stay those of
                // the outward epreuve.
                // Counted right after the result that precedes it in the result vector.
                epreuveBackResult = epreuveResults.get(i + offset);
            }

            // For an exclusive pair, the next epreuve is evaluated here and i is advanced so the
            // loop does not add it again. Its result sits at i + offset + 1, and after i++ the
            // following iteration again finds its epreuve at i + offset. Exclusivity is ignored on
            // the last epreuve.
            if (epreuve.isExclusiveWithNextEpreuve() && i < epreuves.size() - 1) {
                epreuveResults.add(nextEpreuve, puceResult, previousEpreuve, nextEpreuve);
                EpreuvePuceResult nextEpreuveResult = epreuveResults.get(i + offset + 1);
                i++;
                // Keeps the current epreuve when it has a positive duration and either more points
                // or a lower total time than the next one; otherwise it is excluded and the next
                // one counts instead. Example: 30 pts in 40 min against 20 pts in 35 min keeps the
                // current one on points. A zero or negative duration always hands the pair to the
                // next epreuve.
                if (epreuveResult.getDurationInMs() > 0L
                        && (epreuveResult.getTotalPoints() > nextEpreuveResult.getTotalPoints()
                        || epreuveResult.getTotalTimeInMs() < nextEpreuveResult.getTotalTimeInMs())) {
                    nextEpreuveResult.setExcludedFromResults();
                } else {
                    // The back leg stays counted even when its outward epreuve is excluded. It is
                    // accumulated here, before the next epreuve, and then cleared so it is not
                    // accumulated a second time below.
                    if (epreuveBackResult != null) {
                        _calculateEpreuveResult(epreuveBackResult);
                        epreuveBackResult = null;
                    }
                    epreuveResult.setExcludedFromResults();
                    epreuveResult = nextEpreuveResult;
                }
            }
            // Accumulates the chosen result, then the back leg if one is still pending.
            _calculateEpreuveResult(epreuveResult);
            if (epreuveBackResult != null) {
                _calculateEpreuveResult(epreuveBackResult);
            }
        }
        return epreuveResults;
    }

    private void _setFinishState() {
        final int twoDaysInMs = 2 * 24 * 60 * 60 * 1000;
        // The finish counts as punched only when its time lies in [0, 172,800,000) ms, the two-day
        // span computed above, which fits in an int.
        boolean punched = _finishDate.getTime() < twoDaysInMs && _finishDate.getTime() >= 0L;
        _balisePunchStateVector.add(new BalisePunchState(EtapePuceResult.FINISH_CODE, punched));
    }

    private void _addExtraBalisesInResult(PuceResult puceResult) {
        // The variante is looked up again; this method is reached only when the constructor found
        // one.
        Variante variante = puceResult.getParcours().getVarianteFromEquipe(puceResult.getEquipe());
        EpreuveVector epreuvesOfEtape = variante.getEpreuvesOfEtape(puceResult.getEtape());
        _balisePunchStateVector.setAdditionalCodes(epreuvesOfEtape.getAdditionalBaliseCodes(puceResult));
    }

    /**
     * Appends the epreuve's balise codes, punch states, punch times and must-be-punched flags to
     * the shared punch state vector, and adds its bonus, malus, overrun, gel and time-multiplier
     * values to the stage sums. Calling it twice for one result counts that result twice.
     */
    private void _calculateEpreuveResult(EpreuvePuceResult epreuvePuceResult) {
        _balisePunchStateVector.add(epreuvePuceResult.getEpreuveBaliseCodes(), epreuvePuceResult.getBalisePunchStates(),
                epreuvePuceResult.getBalisePunchTimesInMs(), epreuvePuceResult.getAreBalisesToBePunched());
        _baliseBonusPoints += epreuvePuceResult.getBaliseBonusPoints();
        _baliseMalusPoints += epreuvePuceResult.getBaliseMalusPoints();
        _baliseBonusTimeInS += epreuvePuceResult.getBaliseBonusTimeInS();
        _baliseMalusTimeInS += epreuvePuceResult.getBaliseMalusTimeInS();
        _epreuvesTimeOverrunPenaltyPoints += epreuvePuceResult.getTimeOverrunPenaltyPoints();
        _epreuvesTimeOverrunPenaltyTimeInS += epreuvePuceResult.getTimeOverrunPenaltyTimeInS();
        _gelDurationInMs += epreuvePuceResult.getGelDurationInMs();
        _totalTimeMultiplierInMs += epreuvePuceResult.getTotalTimeMultiplierInMs();
    }

    /**
     * The overrun is the finish time minus the stage's time limit. Example: a 12:00 limit, a 12:07
     * finish, a 5 min interval, and 10 points plus 3 min per interval give 2 intervals, so 20
     * penalty points and 6 min. Without an overrun, the stored overrun is reset to 0 so it
     * displays as zero.
     */
    private void _calculateTimeOverrunPenalites() {
        final Etape etape = _puceResult.getEtape();
        _timeOverrunInMs = _finishDate.getTime() - etape.getTimeLimit().getTime();
        if (_timeOverrunInMs > 0L) {
            final int numberOfIntervals = _getNumberOfIntervals(_timeOverrunInMs, etape.getPenaltyIntervalInMn());
            _etapeTimeOverrunPenaltyPoints = numberOfIntervals * etape.getPenaltyPoints();
            // Both factors are widened to long before multiplying, so the minute count does not
            // overflow int.
            _etapeTimeOverrunPenaltyTimeInMn = (long) numberOfIntervals * (long) etape.getPenaltyTimeInMn();
        } else {
            _timeOverrunInMs = 0L;
        }
    }

    /**
     * The overrun is the course duration minus the duration limit minus the gel accumulated from
     * the epreuves, so frozen time is not charged. Example: a 2 h 10 min course, a 2 h limit and 4
     * min of gel give a 6 min overrun, which is 2 intervals of 5 min.
     */
    private void _calculateDurationOverrunPenalites() {
        final Etape etape = _puceResult.getEtape();
        _timeOverrunInMs = _courseDurationInMs - etape.getDurationLimit().getTime() - _gelDurationInMs;
        if (_timeOverrunInMs > 0L) {
            final int numberOfIntervals = _getNumberOfIntervals(_timeOverrunInMs, etape.getPenaltyIntervalInMn());
            _etapeTimeOverrunPenaltyPoints = numberOfIntervals * etape.getPenaltyPoints();
            _etapeTimeOverrunPenaltyTimeInMn = (long) numberOfIntervals * (long) etape.getPenaltyTimeInMn();
        } else {
            _timeOverrunInMs = 0L;
        }
    }

    /**
     * A non-static inner class, so it can read the enclosing result's fields; it does not modify
     * them.
     */
    final class HtmlHelper {
        /**
         * Wraps the reduced or complete body in a UTF-8 HTML page, adding the raid's print header
         * and footer only when they are not empty.
         */
        String generateHtml(Raid raid, boolean isReducedResult) {
            StringBuilder html = new StringBuilder(
                    "<!DOCTYPE html><html lang='fr-FR'><head><meta charset='UTF-8'></head><body>");
            if (!raid.getPrintHeader().isEmpty()) {
                html.append("<font size=3>").append(raid.getPrintHeader()).append("</font><br><br>");
            }
            if (isReducedResult) {
                html.append(_generateReducedHtml());
            } else {
                html.append(_generateCompleteHtml());
            }
            if (!raid.getPrintFooter().isEmpty()) {
                html.append("<br><font size=3>").append(raid.getPrintFooter()).append("</font>");
            }

            html.append("</body></html>");

            return html.toString();
        }

        /**
         * A compact summary: team and stage identity, start, finish and times, then each non-zero
         * points or penalty line, the chip's codes, and for each counted epreuve its duration,
         * final time and a punch table.
         */
        String _generateReducedHtml() {
            StringBuilder result = new StringBuilder();

            result.append("<b>Dossard :</b> ").append(_puceResult.getEquipe().getDossard()).append("<br>");
            result.append("<b>Puce :</b> ").append(_puceResult.getEquipe().getPuceIdsAsString()).append("<br>");
            result.append("<b>Équipe :</b> ").append(_puceResult.getEquipe().getName()).append("<br>");

            for (Equipier equipier : _puceResult.getEquipe().getEquipierVector()) {
                result.append("<span style='font-size:85%'>").append(equipier.toString()).append("</span><br>");
            }
            result.append("<b>Catégorie :</b> ").append(_puceResult.getEquipe().getCategorie().getLongName()).append("<br>");

            result.append("<br><b>Parcours :</b> ").append(_puceResult.getParcours().getName()).append("<br>");
            result.append("<b>Étape :</b> ").append(_puceResult.getEtape().getName()).append("<br>");
            result.append("<br>");

            result.append("<b>Départ :</b> ");
            result.append(DateTimeUtils.dateToString(_startDate)).append("<br>");
            result.append("<b>Arrivée :</b> ");
            result.append(DateTimeUtils.dateToString(_finishDate)).append("<br>");

            result.append("<b>Temps de course :</b> ");
            // Same value as _courseDurationInMs, recomputed from the two dates.
            result.append(millisecondsToTimeAsString(_finishDate.getTime() - _startDate.getTime())).append("<br>");

            result.append("<b>Temps final :</b> ");
            result.append(millisecondsToTimeAsString(_totalTimeInMs)).append("<br>");

            // Shown only when there are bonus points, comparing them with the variante's total
            // points available for this stage.
            if (_baliseBonusPoints != 0) {
                result.append("<b>Points avant Bonif/Penal :</b> ");
                Variante variante = _puceResult.getParcours().getVarianteFromEquipe(_puceResult.getEquipe());
                int totalPoints = variante.getEtapeEpreuveMap().getTotalPoints(_puceResult.getEtape());
                result.append(_baliseBonusPoints).append(" / ").append(totalPoints).append("<br>");
            }

            if (_baliseMalusPoints != 0) {
                result.append("<b>Points de pénalité :</b> ");
                result.append(_colorizeMalusPoints(_baliseMalusPoints)).append("<br>");
            }

            if (_epreuvesTimeOverrunPenaltyPoints != 0) {
                result.append("<b>Points de pénalité de dépassement :</b> ");
                // The overrun points are negated so the red value appears negative.
                result.append(_colorizeMalusPoints(-_epreuvesTimeOverrunPenaltyPoints)).append("<br>");
            }

            if (_totalPoints != 0) {
                result.append("<b>Total des points :</b> ");
                result.append(_totalPoints).append("<br>");
            }

            if (_baliseBonusTimeInS != 0) {
                result.append("<b>Temps de bonification :</b> ");
                result.append(_colorizeBonusDate(_baliseBonusTimeInS * 1000L)).append("<br>");
            }

            if (_baliseMalusTimeInS + _epreuvesTimeOverrunPenaltyTimeInS != 0) {
                result.append("<b>Temps de pénalité :</b> ");
                result.append(_colorizeMalusDate((_baliseMalusTimeInS + _epreuvesTimeOverrunPenaltyTimeInS) * 1000L)).append("<br>");
            }

            if (_gelDurationInMs != 0) {
                result.append("<b>Gel du chronomètre :</b>&nbsp;");
                result.append(millisecondsToTimeAsString(_gelDurationInMs)).append("<br>");
            }

            if (_etapeTimeOverrunPenaltyTimeInMn != 0) {
                result.append("<b>Temps de pénalité pour dépassement :</b> ");
                result.append(_colorizeMalusDate(_etapeTimeOverrunPenaltyTimeInMn * 60L * 1000L)).append("<br>");
            }

            result.append("<br>");
            result.append(_puceResult.getCodesToHtml());
            result.append("<br>");

            // index walks the shared punch state vector: each counted epreuve gets the next slice,
            // as long as its balise result list.
            int index = 0;
            for (EpreuvePuceResult epreuveResult : _epreuvePuceResultVector) {
                if (epreuveResult.isExcluded()) {
                    continue;
                }

                final Epreuve epreuve = epreuveResult.getEpreuve();
                result.append("<br><b>Épreuve</b> : ").append(epreuve.getName()).append("<br>");

                result.append("<font size=3>Durée de la section : ");
                if (epreuve.isTimed()) {
                    // Math.abs displays the duration without a sign even if the computed duration
                    // is negative.
                    result.append(millisecondsToTimeAsString(Math.abs(epreuveResult.getDurationInMs()))).append("</font><br>");
                } else {
                    result.append(CROSS_CHARACTER).append("</font><br>");
                }

                result.append("<font size=3>Temps final : ");
                if (epreuve.isTimed()) {
                    result.append(millisecondsToTimeAsString(epreuveResult.getTotalTimeInMs())).append("</font><br>");
                } else {
                    result.append(CROSS_CHARACTER).append("</font><br>");
                }

                result.append("<table style='font-size:70%' cellpadding='5'>");

                result.append("<tr align=center style='font-weight:bold'>");
                result.append("<th>code</th><th>temps</th><th>code</th><th>temps</th><th>code</th><th>temps</th><th>code</th><th>temps</th>");
                result.append("</tr>");
                result.append(_balisePunchStateVector.toHtml(index, epreuveResult.getBaliseResultVector().size()));
                index += epreuveResult.getBaliseResultVector().size();
                result.append("</table>");
            }
            return result.toString();
        }

        /**
         * A detailed page with a two-column stage and team header, the stage totals, and a stage
         * details table that includes the overrun values. It then shows the chip's codes and, for
         * each counted epreuve, its settings, a results table and a balise table.
         */
        String _generateCompleteHtml() {
            StringBuilder result = new StringBuilder();
            result.append("<table><tr>");
            result.append("<td valign='top'><table cellpadding='8'>");
            result.append("<tr><td>Parcours : ").append(_puceResult.getParcours().getName()).append("</td></tr>");
            result.append("<tr><td>Étape : ").append(_puceResult.getEtape().getName()).append("</td></tr>");
            result.append("</table>");
            // ========== Equipe data
            result.append("<td><table cellpadding='8'>");
            result.append("<tr><td>Dossard : ").append(_puceResult.getEquipe().getDossard()).append("</td></tr>");
            result.append("<tr><td>Équipe : ").append(_puceResult.getEquipe().getName()).append("</td></tr>");

            for (Equipier equipier : _puceResult.getEquipe().getEquipierVector()) {
                result.append("<tr><td><span style='font-size:85%'>").append(equipier.toString()).append("</span><br></td></tr>");
            }
            result.append("</table></td>");
            result.append("</tr></table>");

            // ========== Equipe results
            result.append("<b>Résultats de l'étape</b><br>");
            result.append("<span style='font-size:80%'>Temps total final : ");
            result.append(millisecondsToTimeAsString(_totalTimeInMs)).append("</span><br>");
            result.append("<span style='font-size:80%'>Total des points : ");
            result.append(_totalPoints).append("</span><br><br>");

            // ========== Etape Resultats
            result.append("<b>Détails de l'étape</b><br>");
            result.append("<table style='font-size:80%' cellpadding='5'>");

            result.append("<tr><td>Heure de départ : ");
            result.append(DateTimeUtils.dateToString(_startDate)).append("</td>");

            result.append("<td>Temps de bonification : ");
            result.append(_colorizeBonusDate(_baliseBonusTimeInS * 1000L)).append("</td>");

            result.append("<td>Points de bonification : ");
            result.append(_baliseBonusPoints).append("</td></tr>");

            result.append("<tr><td>Heure d'arrivée : ");
            result.append(DateTimeUtils.dateToString(_finishDate)).append("</td>");

            result.append("<td>Temps de pénalité : ");
            result.append(_colorizeMalusDate((_baliseMalusTimeInS + _epreuvesTimeOverrunPenaltyTimeInS) * 1000L)).append("</td>");

            result.append("<td>Points de pénalité : ");
            result.append(_colorizeMalusPoints(_baliseMalusPoints)).append("</td></tr>");

            result.append("<tr><td>Temps de course : ");
            result.append(millisecondsToTimeAsString(_courseDurationInMs)).append("</td>");
            result.append("<td>Gel du chronomètre : ");
            result.append(millisecondsToTimeAsString(_gelDurationInMs)).append("</td></tr>");

            result.append("<tr>");
            result.append("<td>Temps de dépassement : ").append(_colorizeMalusDate(_timeOverrunInMs)).append("</td>");
            result.append("<td>Pénalité de dépassement (pts) : ").append(_colorizeMalusPoints(-_etapeTimeOverrunPenaltyPoints)).append("</td>");
            result.append("<td>Pénalité de dépassement (tps) : ").append(_colorizeMalusDate(_etapeTimeOverrunPenaltyTimeInMn * 60L * 1000L)).append("</td></tr>");
            result.append("</table>");

            result.append("<br>").append(_puceResult.getCodesToHtml()).append("<br>");
            for (EpreuvePuceResult epreuveResult : _epreuvePuceResultVector) {
                if (epreuveResult.isExcluded()) {
                    continue;
                }
                final Epreuve epreuve = epreuveResult.getEpreuve();
                result.append("<br><b>").append(epreuve.getType().toCapitalizeString())
                        .append(" : ").append(epreuve.getName()).append("</b></br>");

                result.append("<span style='font-size:80%';>");
                // The multiplier note appears only above 1, and the penalty rule only when the
                // epreuve has a limit.
                if (epreuve.getTimeMultiplier() > 1) {
                    result.append(" (Multiplicateur de temps : ").append(epreuve.getTimeMultiplier()).append(" )<br>");
                }
                if (epreuve.getLimitType() != LimitType.SANSLIMITE) {
                    result.append(" Pénalité pour dépassement : ").append(_colorizeMalusPoints(epreuve.getPenaltyPoints())).append(" pts");
                    result.append(" et ").append(epreuve.getPenaltyTimeInMn()).append(" min pour chaque ").append(epreuve.getPenaltyIntervalInMn()).append(" min<br>");
                }
                result.append("</span>");

                result.append("<table style='font-size:80%' cellpadding='5'>");

                result.append("<tr><td>Durée de la section : ");
                if (epreuve.isTimed()) {
                    result.append(millisecondsToTimeAsString(Math.abs(epreuveResult.getDurationInMs()))).append("</td>");
                } else {
                    result.append(CROSS_CHARACTER).append("</font><br>");
                }

                result.append("<td>Temps de bonification : ");
                result.append(_colorizeBonusDate(epreuveResult.getBaliseBonusTimeInS() * 1000L)).append("</td>");

                result.append("<td>Points de bonification : ");
                result.append(_colorizeBonusPoints(epreuveResult.getBaliseBonusPoints())).append("</td></tr>");

                result.append("<tr><td>Total des points : ");
                result.append(epreuveResult.getTotalPoints()).append("</td>");

                result.append("<td>Temps de pénalité : ");
                result.append(_colorizeMalusDate(epreuveResult.getBaliseMalusTimeInS() * 1000L)).append("</td>");

                result.append("<td>Points de pénalité : ");
                result.append(_colorizeMalusPoints(epreuveResult.getBaliseMalusPoints())).append("</td></tr>");

                result.append("<tr><td>Temps final : ");
                if (epreuve.isTimed()) {
                    result.append(millisecondsToTimeAsString(epreuveResult.getTotalTimeInMs())).append("</td>");
                } else {
                    result.append(CROSS_CHARACTER).append("</font><br>");
                }
                result.append("</td></tr>");

                result.append("<tr>");
                result.append("<td>Temps de dépassement : ").append(_colorizeMalusDate(epreuveResult.getTimeOverrunInMs()));
                result.append("<td>Pénalité de dépassement (pts) : ").append(_colorizeMalusPoints(-epreuveResult.getTimeOverrunPenaltyPoints())).append("</td>");
                result.append("<td>Pénalité de dépassement (tps) : ").append(_colorizeMalusDate(epreuveResult.getTimeOverrunPenaltyTimeInS() * 1000L)).append("</td>");
                result.append("</tr>");
                result.append("</table>");

                result.append("<table style='font-size:70%;' cellpadding='5'>"
                        + "<tr align=center style='font-weight:bold'>"
                        + "<th>Code</th><th>Validation</th><th>Points</th><th>Temps<br>penal</th>"
                        + "<th>Code</th><th>Validation</th><th>Points</th><th>Temps<br>penal</th>"
                        + "<th>Code</th><th>Validation</th><th>Points</th><th>Temps<br>penal</th>"
                        + "</tr>");

                // Balises are laid out three per row with 4 cells each, and k stops at the end of
                // the list, so the last row can be short. Example: 7 balises give rows for j = 0,
                // 3 and 6, the last holding one balise.
                for (int j = 0; j < epreuveResult.getBaliseResultVector().size(); j += 3) {
                    BaliseResult baliseResult;
                    result.append("<tr>");
                    for (int k = 0; k < 3; ++k) {
                        if (epreuveResult.getBaliseResultVector().size() > j + k) {
                            baliseResult = epreuveResult.getBaliseResultVector().get(j + k);
                            result.append("<td><b>").append(baliseResult.getBaliseCode()).append("</b></td>");
                            result.append("<td>");
                            if (baliseResult.isPunched()) {
                                result.append(millisecondsToTimeAsString(baliseResult.getPunchTimeInMs()));
                            } else {
                                result.append("PM</td>");
                            }
                            result.append("<td>").append(_sign(baliseResult.getPenaltyPoints()))
                                    .append(baliseResult.getPenaltyPoints()).append("</td>");
                            result.append("<td>").append(_sign(baliseResult.getPenaltyTimeInS()))
                                    .append(millisecondsToTimeAsString(baliseResult.getPenaltyTimeInS() * 1000L)).append("</td>");
                        }
                    }
                    result.append("</tr>");
                }
                result.append("</table>");
            }
            return result.toString();
        }

        /**
         * The colour helpers leave zero unstyled and wrap any other value in blue for bonuses or
         * in red for penalties.
         */
        private String _colorizeBonusPoints(int baliseMalusPoints) {
            if (baliseMalusPoints == 0) {
                return "" + baliseMalusPoints;
            }
            return "<span style='color:blue'>" + baliseMalusPoints + "</span>";
        }

        private String _colorizeBonusDate(long timeOverrunInMs) {
            if (timeOverrunInMs == 0) {
                return millisecondsToTimeAsString(timeOverrunInMs);
            }
            return "<span style='color:blue'>" + millisecondsToTimeAsString(timeOverrunInMs) + "</span>";
        }

        private String _colorizeMalusPoints(int baliseMalusPoints) {
            if (baliseMalusPoints == 0) {
                return "" + baliseMalusPoints;
            }
            return "<span style='color:red'>" + baliseMalusPoints + "</span>";
        }

        private String _colorizeMalusDate(long timeOverrunInMs) {
            if (timeOverrunInMs == 0) {
                return millisecondsToTimeAsString(timeOverrunInMs);
            }
            return "<span style='color:red'>" + millisecondsToTimeAsString(timeOverrunInMs) + "</span>";
        }

        /**
         * Returns '+' only for strictly positive values; zero and negatives get no prefix.
         */
        private String _sign(long time) {
            return time > 0 ? "+" : "";
        }
    }
}
