/*
 * Matches each expected balise, in any order, to the first not-yet-used punch with the same code,
 * and builds the status and punch time arrays once in the constructor. Balises with no match get
 * false and "PM".
 */
package fr.ixvetec.result.etape;

import java.util.List;

final class EpreuveAuScoreStrategy implements IValidationStrategy {
  private final List<Integer> _validatedBalises;
  private final List<String> _punchTimeBalises;
  private final int[] _expectedBalises;
  private boolean[] _punchStatus;
  private String[] _punchTimes;

  EpreuveAuScoreStrategy(
      int[] expectedBalises, List<Integer> validatedBalises, List<String> punchTimeBalises) {
    this._expectedBalises = expectedBalises;
    this._validatedBalises = validatedBalises;
    this._punchTimeBalises = punchTimeBalises;
    _computePunchStatusAndPunchTimes();
  }

  @Override
  public boolean[] getPunchStatus() {
    return this._punchStatus;
  }

  @Override
  public String[] getPunchTimes() {
    return _punchTimes;
  }

  private void _computePunchStatusAndPunchTimes() {
    // alreadyUsed marks consumed punches, so a repeated expected code needs a punch of its own;
    // for example, expected [31,31] with punches [31] gives [true,false].
    boolean[] alreadyUsed = new boolean[this._validatedBalises.size()];
    int index;

    this._punchStatus = new boolean[this._expectedBalises.length];
    this._punchTimes = new String[this._expectedBalises.length];

    for (int i = 0; i < this._expectedBalises.length; i++) {
      index = this._getIndexOfUnusedCode(this._expectedBalises[i], alreadyUsed);

      if (index >= 0) {
        this._punchStatus[i] = true;
        _punchTimes[i] = this._punchTimeBalises.get(index);
      } else {
        this._punchStatus[i] = false;
        _punchTimes[i] = "PM";
      }
    }
  }

  /**
   * Returns the index of the punch and marks it used, or -1 when no unused punch has this code.
   */
  private int _getIndexOfUnusedCode(int code, boolean[] alreadyUsed) {
    for (int i = 0; i < this._validatedBalises.size(); i++) {
      if (code == _validatedBalises.get(i) && !alreadyUsed[i]) {
        alreadyUsed[i] = true;
        return i;
      }
    }
    return -1;
  }
}
