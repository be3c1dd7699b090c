/*
 * Mutable holder for one balise's outcome: its number, points gained, time gained in seconds and
 * punch time text, filled through package-private setters.
 */
package fr.ixvetec.result.etape;

final class BaliseResult {
  private int _baliseNumber = 0;
  private int _gainPoints = 0;
  private long _gainTimeInS = 0L;
  private String _punchTimeAsString = "";

  int getGainPoints() {
    return _gainPoints;
  }

  void setGainPoints(int gainPoints) {
    _gainPoints = gainPoints;
  }

  long getGainTimeInS() {
    return _gainTimeInS;
  }

  void setGainTimeInS(long gainTimeInS) {
    _gainTimeInS = gainTimeInS;
  }

  String getPunchTimeAsString() {
    return _punchTimeAsString;
  }

  void setPunchTimeAsString(String punchTimeAsString) {
    _punchTimeAsString = punchTimeAsString;
  }

  int getBaliseNumber() {
    return _baliseNumber;
  }

  void setBaliseNumber(int baliseNumber) {
    _baliseNumber = baliseNumber;
  }

  /**
   * A balise counts as punched when its punch time text is non-empty, so the default empty string
   * means not punched.
   */
  boolean isPunched() {
    return !_punchTimeAsString.isEmpty();
  }
}
