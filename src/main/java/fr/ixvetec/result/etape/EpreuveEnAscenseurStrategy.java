/*
 * Validates a course whose expected balises must be punched as one unbroken run, computing status
 * and times in the constructor. _checkIsOk looks for the punch index where such a run starts.
 * Without backAndForth, the run may also be punched in reverse order, starting from the last
 * expected code. When a run is found, every balise is marked punched; otherwise every balise is
 * PM.
 */
package fr.ixvetec.result.etape;

import java.util.Arrays;
import java.util.List;

public final class EpreuveEnAscenseurStrategy implements IValidationStrategy {
  private final List<Integer> _validatedBalises;
  private final List<String> _punchTimeBalises;
  private final int[] _expectedBalises;
  private final boolean _backAndForth;
  private boolean[] _punchStatus;
  private String[] _punchTimes;

  public EpreuveEnAscenseurStrategy(
      int[] expectedBalises,
      List<Integer> validatedBalises,
      List<String> punchTimeBalises,
      boolean backAndForth) {
    this._backAndForth = backAndForth;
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
    int indexOfResult;

    // With no expected balises both arrays stay null, so the getters return null.
    if (_expectedBalises.length == 0) {
      return;
    }

    _punchStatus = new boolean[this._expectedBalises.length];
    _punchTimes = new String[this._expectedBalises.length];

    indexOfResult = _checkIsOk();
    if (indexOfResult > -1) {
      if (this._backAndForth) {
        _fillOkFrom(indexOfResult);
      } else {
        _fillOk();
      }
    } else {
      _fillPM();
    }
  }

  private int _checkIsOk() {
    for (int i = 0; i < _validatedBalises.size(); i++) {
      // With backAndForth set, only forward order is accepted.
      if (_backAndForth) {
        if (_validatedBalises.get(i) == _expectedBalises[0]
            && _checkIsOkNormal(i) == _expectedBalises.length) {
          return i;
        }
      } else {
        if (_validatedBalises.get(i) == _expectedBalises[0]
            && _checkIsOkNormal(i) == _expectedBalises.length) {
          return i;
        } else if (_validatedBalises.get(i) == _expectedBalises[_expectedBalises.length - 1]
            && _checkIsOkInverted(i) == _expectedBalises.length) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Times are taken from the matched run itself at indexOfResult + i, which stays in range because
   * the forward check counted that many punches.
   */
  private void _fillOkFrom(int indexOfResult) {
    Arrays.fill(_punchStatus, true);
    for (int i = 0; i < _expectedBalises.length; i++) {
      _punchTimes[i] = _punchTimeBalises.get(indexOfResult + i);
    }
  }

  private void _fillPM() {
    Arrays.fill(_punchStatus, false);
    Arrays.fill(_punchTimes, "PM");
  }

  /**
   * Each time comes from the first punch of that code, which may lie outside the matched run;
   * indexOf cannot return -1 here because the run holds every expected code.
   */
  private void _fillOk() {
    int index;

    Arrays.fill(_punchStatus, true);
    for (int i = 0; i < _expectedBalises.length; i++) {
      index = this._validatedBalises.indexOf(_expectedBalises[i]);
      _punchTimes[i] = this._punchTimeBalises.get(index);
    }
  }

  private int _checkIsOkInverted(int indexToStart) {
    int nbOk = 1;

    for (int j = 1;
        indexToStart + j < this._validatedBalises.size()
            && this._expectedBalises.length - 1 - j > -1;
        j++) {
      if (this._validatedBalises.get(indexToStart + j)
          == _expectedBalises[_expectedBalises.length - 1 - j]) {
        nbOk++;
      } else {
        break;
      }
    }
    return nbOk;
  }

  /**
   * Counts consecutive matches from indexToStart, with the start already counted as 1, stopping at
   * the first mismatch or at the end of either list.
   */
  private int _checkIsOkNormal(int indexToStart) {
    int nbOk = 1;

    for (int j = 1;
        indexToStart + j < this._validatedBalises.size() && j < this._expectedBalises.length;
        j++) {
      if (this._validatedBalises.get(indexToStart + j) == this._expectedBalises[j]) {
        nbOk++;
      } else {
        break;
      }
    }
    return nbOk;
  }
}
