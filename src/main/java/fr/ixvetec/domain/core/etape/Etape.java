/*
 * Holds the settings of one race stage (etape): its name, finished flag, start type and start
 * time, limit type with a time limit and a duration limit, and penalty interval, points and time.
 * A package-level copy constructor duplicates every field. Callers resolve the stage's epreuves
 * through getEpreuvesOfFirstNonNullBetween, which gives a variante priority over its parcours.
 */
package fr.ixvetec.domain.core.etape;

import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.StartType;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;

import org.jetbrains.annotations.VisibleForTesting;

public final class Etape {
  /**
   * 1000 ms × 60 × 60 × 9 = 32,400,000 ms, nine hours in milliseconds; it is the default value of
   * _startTimeInMs.
   */
  public static final long NINE_O_CLOCK = 1000L * 60 * 60 * 9;
  private String _name = "";
  private boolean _finished = false;
  private StartType _startType = StartType.GROUPE;
  private long _startTimeInMs = NINE_O_CLOCK;
  private LimitType _limitType = LimitType.SANSLIMITE;
  private long _timeLimitInMs = 0L;
  private long _durationLimitInMs = 0L;
  /**
   * The default interval is 5 minutes. The time and duration limits default to 0 alongside
   * SANSLIMITE.
   */
  private int _penaltyIntervalInMn = 5; // in minutes
  private int _penaltyPoints = 0;
  private int _penaltyTimeInMn = 0;


  public Etape() {
  }

  @VisibleForTesting
  public Etape(String name) {
    _name = name;
  }

  /**
   * Copies all ten fields one by one, so any field added to the class must also be added here or
   * copies will keep its default. Strings and enums are immutable, so sharing them between the two
   * objects is harmless.
   */
  Etape(Etape etape) {
    _name = etape._name;
    _finished = etape._finished;
    _startType = etape._startType;
    _startTimeInMs = etape._startTimeInMs;
    _limitType = etape._limitType;
    _timeLimitInMs = etape._timeLimitInMs;
    _durationLimitInMs = etape._durationLimitInMs;
    _penaltyIntervalInMn = etape._penaltyIntervalInMn;
    _penaltyPoints = etape._penaltyPoints;
    _penaltyTimeInMn = etape._penaltyTimeInMn;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    this._name = name;
  }

  public StartType getStartType() {
    return _startType;
  }

  public void setStartType(StartType startType) {
    _startType = startType;
  }

  public long getStartTimeInMs() {
    return _startTimeInMs;
  }

  public void setStartTimeInMs(long startTimeInMs) {
    _startTimeInMs = startTimeInMs;
  }

  public int getPenaltyTimeInMn() {
    return _penaltyTimeInMn;
  }

  public void setPenaltyTimeInMn(int penaltyTimeInMn) {
    _penaltyTimeInMn = penaltyTimeInMn;
  }

  /**
   * Gives the name followed by a French status, e.g. "Etape 1 (en cours)" while unfinished and
   * "Etape 1 (terminé)" once finished.
   */
  public String toString() {
    var result = new StringBuilder(_name);
    if (_finished) {
      result.append(" (terminé)");
    } else {
      result.append(" (en cours)");
    }
    return result.toString();
  }

  public boolean isFinished() {
    return _finished;
  }

  public void setFinished(boolean finished) {
    _finished = finished;
  }

  /**
   * Encodes the flag as the text "1" when finished and "0" otherwise.
   */
  public String getFinishedAsString() {
    return this.isFinished() ? "1" : "0";
  }

  public LimitType getLimitType() {
    return _limitType;
  }

  public void setLimitType(LimitType limitType) {
    _limitType = limitType;
  }

  public long getTimeLimitInMs() {
    return _timeLimitInMs;
  }

  public void setTimeLimitInMs(long timeLimitInMs) {
    _timeLimitInMs = timeLimitInMs;
  }

  public long getDurationLimitInMs() {
    return _durationLimitInMs;
  }

  public void setDurationLimitInMs(long durationLimitInMs) {
    _durationLimitInMs = durationLimitInMs;
  }

  public int getPenaltyIntervalInMn() {
    return _penaltyIntervalInMn;
  }

  public void setPenaltyIntervalInMn(int penaltyIntervalInMn) {
    _penaltyIntervalInMn = penaltyIntervalInMn;
  }

  public int getPenaltyPoints() {
    return _penaltyPoints;
  }

  public void setPenaltyPoints(int penalty) {
    _penaltyPoints = penalty;
  }


  /**
   * The variante wins when both are given. With both null the result is a new empty vector that
   * nothing else holds, so anything added to it is lost.
   */
  public EpreuveVector getEpreuvesOfFirstNonNullBetween(Variante variante, Parcours parcours) {

    if (variante != null) {
      return variante.getEpreuvesOfEtape(this);
    } else if (parcours != null) {
      return parcours.getEpreuvesOfEtape(this);
    } else {
      return new EpreuveVector();
    }
  }
}
