/*
 * Decides which reference balise codes of an epreuve were punched, and at what time, from a
 * sequence of punched codes and their matching times. The constructor first drops punches whose
 * code is not among the reference codes, from both lists together, and then builds a Levenshtein
 * edit-distance matrix between reference and punched codes. It walks that matrix back to mark each
 * reference code aligned with an equal punch and records that punch's index. Everything is
 * computed once in the constructor, and the getters hand back the arrays held in the fields.
 */
package fr.ixvetec.domain.result.data;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

public final class EpreuveEnLigneStrategy implements IPunchValidatorStrategy
{

  private final int[] _epreuveBaliseCodes;
  /**
   * Parallel to _allBalisePunchTimesInMs: index k in both lists describes the same punch, so the
   * two are always shrunk together.
   */
  private final List<Integer> _allPunchedBaliseCodes;
  private final List<Long> _allBalisePunchTimesInMs;
  /**
   * Set in the constructor and returned as-is by the getter, so a caller that writes into the
   * array changes this object's result.
   */
  private boolean[] _punchState;
  private long[] _punchTimesInMs;

  public EpreuveEnLigneStrategy(
    final int[] epreuveBaliseCodes,
    final List<Integer> allPunchedBaliseCodes,
    final List<Long> allBalisePunchTimesInMs)
  {
    _epreuveBaliseCodes = epreuveBaliseCodes;
    _allPunchedBaliseCodes = allPunchedBaliseCodes;
    _allBalisePunchTimesInMs = allBalisePunchTimesInMs;

    // Must run before the alignment so that stray codes cannot take part in the edit distance; it
    // edits the passed lists in place, so they must be mutable.
    _removeUnexpectedCodesFromPunchedCodes();

    _computeBalisePunchStatesAndPunchTimes();
  }

  @Override
  public boolean[] getBalisePunchStates()
  {
    return _punchState;
  }

  @Override
  public long[] getBalisePunchTimesInMs()
  {
    return _punchTimesInMs;
  }

  @VisibleForTesting
  static int _min(final int a, final int b, final int c)
  {
    if (a <= b && a <= c)
      return a;

    if (b <= a && b <= c)
      return b;

    return c;
  }

  /* The Levenshtein distance gives the most likely alignment between the
     reference codes and the punched ones, and thus the matching between
     a reference code and the punched one at that index. */
  @VisibleForTesting
  static boolean[] _computeBalisePunchStates(
    @NotNull final int[] epreuveBaliseCodes,
    @NotNull final List<Integer> allPunchedBaliseCodes)
  {
    // Unlike the constructor, this takes the punched codes as given, with no removal of unexpected
    // codes first.
    final int[][] distanceMatrix = _computeLevenshteinMatrix(epreuveBaliseCodes, allPunchedBaliseCodes);
    return _computeAlignment(epreuveBaliseCodes, allPunchedBaliseCodes, distanceMatrix);
  }

  private void _removeUnexpectedCodesFromPunchedCodes()
  {
    // Walks backward so that removing index i does not shift the indices still to be visited.
    for (int i = _allPunchedBaliseCodes.size() - 1; i >= 0; i--)
    {
      if (_isUnexpectedCodeValidated(_allPunchedBaliseCodes.get(i)))
      {
        _allPunchedBaliseCodes.remove(i);
        _allBalisePunchTimesInMs.remove(i);
      }
    }
  }

  private boolean _isUnexpectedCodeValidated(final int punchedCode)
  {
    for (int codeToValidate: _epreuveBaliseCodes)
    {
      if (punchedCode == codeToValidate)
        return false;
    }

    return true;
  }

  private void _computeBalisePunchStatesAndPunchTimes()
  {
    _punchState = new boolean[_epreuveBaliseCodes.length];
    _punchTimesInMs = new long[_epreuveBaliseCodes.length];

    final int[] matchedPunchIndices = new int[_epreuveBaliseCodes.length];
    _punchState = _computeAlignment(_epreuveBaliseCodes, _allPunchedBaliseCodes,
      _computeLevenshteinMatrix(_epreuveBaliseCodes, _allPunchedBaliseCodes), matchedPunchIndices);
    for(int i = 0; i < _punchState.length; i++)
    {
      // Each validated code takes the time of the punch aligned with it. A missed code, or one
      // left without a time, gets -1.
      if (_punchState[i] && matchedPunchIndices[i] < _allBalisePunchTimesInMs.size())
      {
        _punchTimesInMs[i] = _allBalisePunchTimesInMs.get(matchedPunchIndices[i]);
      }
      else
      {
        _punchTimesInMs[i] = -1;
      }
    }
  }

  private static int[][] _computeLevenshteinMatrix(
    @NotNull final int[] epreuveBaliseCodes,
    @NotNull final List<Integer> allPunchedBaliseCodes)
  {
    // Cell [i][j] holds the edit distance between the first i reference codes and the first j
    // punches; row 0 and column 0 are the distances to an empty sequence.
    final int[][] distanceMatrix = new int[epreuveBaliseCodes.length + 1][allPunchedBaliseCodes.size() + 1];

    for (int j = 0; j <= allPunchedBaliseCodes.size(); j++)
      distanceMatrix[0][j] = j;

    for (int i = 1; i <= epreuveBaliseCodes.length; i++)
    {
      distanceMatrix[i][0] = i;

      for (int j = 1; j <= allPunchedBaliseCodes.size(); j++)
      {
        final int substitutionCost = epreuveBaliseCodes[i - 1] == allPunchedBaliseCodes.get(j - 1) ? 0 : 1;
        distanceMatrix[i][j] = _min(
          distanceMatrix[i - 1][j] + 1,
          distanceMatrix[i][j - 1] + 1,
          distanceMatrix[i - 1][j - 1] + substitutionCost);
      }
    }

    return distanceMatrix;
  }

  private static boolean[] _computeAlignment(
    @NotNull final int[] epreuveBaliseCodes,
    @NotNull final List<Integer> allPunchedBaliseCodes,
    @NotNull final int[][] distanceMatrix)
  {
    // Used when only the states are needed: the matched indices go into a scratch array that is
    // discarded.
    return _computeAlignment(epreuveBaliseCodes, allPunchedBaliseCodes, distanceMatrix, new int[epreuveBaliseCodes.length]);
  }

  private static boolean[] _computeAlignment(
    @NotNull final int[] epreuveBaliseCodes,
    @NotNull final List<Integer> allPunchedBaliseCodes,
    @NotNull final int[][] distanceMatrix,
    @NotNull final int[] matchedPunchIndices)
  {
    boolean[] result = new boolean[epreuveBaliseCodes.length];

    int i = epreuveBaliseCodes.length;
    int j = allPunchedBaliseCodes.size();
    // Stops as soon as either side is used up, so reference codes before that point stay false.
    // Example: reference 31,32,33 and punches 31,33 give states true,false,true, with punch
    // indices 0 and 1 for the first and third codes.
    while(i != 0 && j != 0)
    {
      // An equal pair on the diagonal is a match, recorded with its punch index.
      if (epreuveBaliseCodes[i - 1] == allPunchedBaliseCodes.get(j - 1))
      {
        if (distanceMatrix[i][j] == distanceMatrix[i-1][j-1])
        {
          result[i - 1] = true;
          matchedPunchIndices[i - 1] = j - 1;
          i--;
          j--;
        }
      }
      else
      {
        // Otherwise steps back by substitution, skipped reference code, or extra punch, in that
        // order of preference.
        if (distanceMatrix[i][j] == distanceMatrix[i-1][j-1] + 1)
        {
          i--;
          j--;
        }
        else if(distanceMatrix[i][j] == 1 + distanceMatrix[i-1][j])
        {
          i--;
        }
        else if(distanceMatrix[i][j] == 1 + distanceMatrix[i][j-1])
        {
          j--;
        }
      }
    }

    return result;
  }

}
