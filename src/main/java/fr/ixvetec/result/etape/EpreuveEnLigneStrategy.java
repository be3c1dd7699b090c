/*
 * Matches punches to the ordered expected balises using a Levenshtein edit-distance matrix, then
 * walks the matrix to mark each balise as punched or PM. The constructor first removes punches
 * whose code is not expected from the given lists themselves. It then fills the matrix and traces
 * it.
 */
package fr.ixvetec.result.etape;

import java.util.List;

final class EpreuveEnLigneStrategy implements IValidationStrategy {
  private final int[] _expectedBalises;
  private final List<Integer> _validatedBalises;
  private final List<String> _punchTimeBalises;
  private boolean[] _punchStatus;
  private String[] _punchTimes;

  EpreuveEnLigneStrategy(
      int[] expectedBalises, List<Integer> validatedBalises, List<String> punchTimeBalises) {
    this._expectedBalises = expectedBalises;
    this._validatedBalises = validatedBalises;
    this._punchTimeBalises = punchTimeBalises;
    _removeWrongCodesFromValidatedCodes();
    _computePunchStatusAndPunchTimes();
  }

  @Override
  public boolean[] getPunchStatus() {
    return this._punchStatus;
  }

  @Override
  public String[] getPunchTimes() {
    return this._punchTimes;
  }

  /**
   * Iterating from the end means removals do not shift indices still to be visited, and both lists
   * are trimmed together so they stay aligned.
   */
  private void _removeWrongCodesFromValidatedCodes() {
    for (int i = this._validatedBalises.size() - 1; i >= 0; i--) {
      if (!_isExpectedCodeValidated(_validatedBalises.get(i))) {
        this._validatedBalises.remove(i);
        this._punchTimeBalises.remove(i);
      }
    }
  }

  private void _computePunchStatusAndPunchTimes() {

    int[][] levenshteinDistanceMatrix = _initDMatrix();
    int levenshteinDistance = _levenshteinDistance(levenshteinDistanceMatrix);
    int j = 0;
    int lastMatchedPunch = -1;

    this._punchStatus = new boolean[this._expectedBalises.length];
    this._punchTimes = new String[this._expectedBalises.length];

    // The loop ends when either list runs out, and balises not reached keep false and a null time.
    // For expected [1,2,3] and punches [1,3], the walk matches 1, marks 2 as PM because no later 2
    // exists, then matches 3, giving [true,false,true].
    for (int i = 0; i < this._expectedBalises.length && j < this._validatedBalises.size(); ) {
      // A diagonal cell that does not grow is taken as a match at this position, so this punch's
      // time is used.
      if (levenshteinDistanceMatrix[i + 1][j + 1] == levenshteinDistanceMatrix[i][j]) {
        this._punchStatus[i] = true;
        this._punchTimes[i] = this._punchTimeBalises.get(j);
        lastMatchedPunch = j;
        i++;
        j++;
        continue;
      }

      // No later punch of this code exists, so the balise is PM and the same punch is tried
      // against the next balise.
      if (!_existCodeAfter(this._expectedBalises[i], j + 1)) {
        this._punchStatus[i] = false;
        this._punchTimes[i] = "PM";
        i++;
        continue;
      }

      if (_existCodeAfter(this._expectedBalises[i], j + 1)) {
        // If skipping this punch costs more than the total distance, the balise is PM. i then
        // advances while j steps back one punch, unless that punch is already matched.
        if (levenshteinDistanceMatrix[i][j + 1] > levenshteinDistance) {
          this._punchStatus[i] = false;
          this._punchTimes[i] = "PM";
          i++;
          if (j - 1 > lastMatchedPunch) {
            j--;
          }
        } else {
          // Otherwise this punch is skipped as extra and the next punch is tried for the same
          // balise.
          j++;
        }
      }
    }
  }

  /**
   * Row 0 and column 0 hold the cost of building each prefix from nothing, for example d[3][0] =
   * 3.
   */
  private int[][] _initDMatrix() {
    int[][] levenshteinDistanceMatrix =
        new int[this._expectedBalises.length + 1][this._validatedBalises.size() + 1];
    for (int i = 0; i < levenshteinDistanceMatrix.length; i++) {
      levenshteinDistanceMatrix[i][0] = i;
    }
    for (int j = 0; j < levenshteinDistanceMatrix[0].length; j++) {
      levenshteinDistanceMatrix[0][j] = j;
    }

    return levenshteinDistanceMatrix;
  }

  /**
   * Fills the matrix and returns the Levenshtein distance between expected and validated codes.
   */
  private int _levenshteinDistance(int[][] d) {
    int substitutionCost;

    for (int i = 0; i < this._expectedBalises.length; i++) {
      for (int j = 0; j < this._validatedBalises.size(); j++) {
        substitutionCost = this._expectedBalises[i] == this._validatedBalises.get(j) ? 0 : 1;
        // Each cell keeps the cheapest of insertion, deletion or substitution, with substitution
        // free when the codes are equal.
        d[i + 1][j + 1] = _minimum(d[i + 1][j] + 1, d[i][j + 1] + 1, d[i][j] + substitutionCost);
      }
    }
    return d[this._expectedBalises.length][this._validatedBalises.size()];
  }

  private int _minimum(int insertionCost, int deletionCost, int substitutionCost) {
    return Math.min(insertionCost, Math.min(deletionCost, substitutionCost));
  }

  private boolean _isExpectedCodeValidated(int validatedCode) {
    for (int codeToValidate : this._expectedBalises) {
      if (validatedCode == codeToValidate) {
        return true;
      }
    }
    return false;
  }

  /**
   * Searches from index onward, so passing j + 1 asks whether this code is punched again after the
   * current punch.
   */
  private boolean _existCodeAfter(int code, int index) {
    for (int j = index; j < this._validatedBalises.size(); j++) {
      if (this._validatedBalises.get(j) == code) {
        return true;
      }
    }
    return false;
  }
}
