/*
 * Decides whether the balises of an ascenseur epreuve were punched as one contiguous run. All work
 * is done in the constructor. It looks in the full punch list for a run that matches the epreuve
 * codes in order, or in reverse order unless isBackAndForth is set. When a run is found, every
 * balise is marked punched and takes the time at its matching position. Otherwise every balise is
 * marked not punched with time -1. The result arrays are fixed once built, so later changes to the
 * input lists do not change them.
 */
package fr.ixvetec.domain.result.data;

import java.util.Arrays;
import java.util.List;

public final class EpreuveEnAscenseurStrategy implements IPunchValidatorStrategy
{
    private final List<Integer> _allPunchedBaliseCodes;
    private final List<Long> _allBalisePunchTimesInMs;
    private final int[] _epreuveBaliseCodes;
    private final boolean _isBackAndForth;
    /**
     * Both result arrays have one slot per epreuve balise code and line up with
     * _epreuveBaliseCodes.
     */
    private boolean[] _punchState;
    private long[] _punchTimesInMs;

    public EpreuveEnAscenseurStrategy(int[] epreuveBaliseCodes,
                                      List<Integer> allPunchedBaliseCodes,
                                      List<Long> allBalisePunchTimesInMs,
                                      boolean isBackAndForth)
    {
        _epreuveBaliseCodes = epreuveBaliseCodes;
        _allPunchedBaliseCodes = allPunchedBaliseCodes;
        _allBalisePunchTimesInMs = allBalisePunchTimesInMs;
        _isBackAndForth = isBackAndForth;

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

    private void _computeBalisePunchStatesAndPunchTimes()
    {
        _punchState = new boolean[_epreuveBaliseCodes.length];
        _punchTimesInMs = new long[_epreuveBaliseCodes.length];

        // With no codes, both arrays stay empty. This check is also needed because the search
        // below reads _epreuveBaliseCodes[0].
        if (_epreuveBaliseCodes.length == 0)
        {
            return;
        }

        int indexOfFirstBalise = _findAscenseurSequence(_isBackAndForth);

        if (indexOfFirstBalise > -1)
        {
            _fillResultsWithPVFrom(indexOfFirstBalise);
        }
        else
        {
            _fillAllResultsWithPM();
        }
    }

    private void _fillResultsWithPVFrom(int indexOfFirstBalise)
    {
        // Either every balise of the run is punched or none is; partial credit is never given.
        Arrays.fill(_punchState, true);

        // The direction is decided by whether the run starts with the first epreuve code and
        // matches in natural order from there. When it does not, the run was found in reverse order.
        if (_epreuveBaliseCodes[0] == _allPunchedBaliseCodes.get(indexOfFirstBalise) && _findNaturalOrderSequence(indexOfFirstBalise))
        {
            // Natural order (same order as the epreuve definition)
            for (int i = 0; i < _epreuveBaliseCodes.length; i++)
            {
                _punchTimesInMs[i] = _allBalisePunchTimesInMs.get(indexOfFirstBalise + i);
            }
        }
        else // Allow asc in reverse order
        {
            // Fill punchTimesInMs in reverse order (invert times!)
            for (int i = 0; i < _epreuveBaliseCodes.length; i++)
            {
                // Example: codes [31, 32, 33] punched as 33, 32, 31 at times t0, t1, t2 give times
                // [t2, t1, t0]. Each balise keeps its own punch time.
                _punchTimesInMs[_epreuveBaliseCodes.length - 1 - i] = _allBalisePunchTimesInMs.get(indexOfFirstBalise + i);
            }
        }
    }

    private void _fillAllResultsWithPM()
    {
        Arrays.fill(_punchState, false);
        Arrays.fill(_punchTimesInMs, -1L);
    }

    /**
     * Search the beginning of an ascenseur sequence among the punched balises.
     *
     * @return Index of the first punched balise of the sequence, -1 if not found
     */
    private int _findAscenseurSequence(boolean isBackAndForth)
    {
        // Back-and-forth only accepts the natural order. Otherwise both directions are tried at
        // each index, and the first index that matches wins, with natural order checked before
        // reverse.
        if (isBackAndForth)
        {
            for (int i = 0; i < _allPunchedBaliseCodes.size(); i++)
            {
                if (_allPunchedBaliseCodes.get(i) == _epreuveBaliseCodes[0] && _findNaturalOrderSequence(i))
                {
                    return i;
                }
            }
        }
        else
        {
            for (int i = 0; i < _allPunchedBaliseCodes.size(); i++)
            {
                if (_allPunchedBaliseCodes.get(i) == _epreuveBaliseCodes[0] && _findNaturalOrderSequence(i))
                {
                    return i;
                }

                if (_allPunchedBaliseCodes.get(i) == _epreuveBaliseCodes[_epreuveBaliseCodes.length - 1] && _findReverseOrderSequence(i))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    private boolean _findNaturalOrderSequence(int indexToStart)
    {
        int index = 1;

        // index starts at 1 because the code at indexToStart already matched. The loop also stops
        // at the end of the punch list, so a run cut short fails the final check. For example, 3
        // codes with only 2 punches left gives index 2, so the result is false.
        for (int j = 1; (indexToStart + j) < _allPunchedBaliseCodes.size() && j < _epreuveBaliseCodes.length; j++)
        {
            if (_allPunchedBaliseCodes.get(indexToStart + j) == _epreuveBaliseCodes[j])
            {
                index++;
            }
            else
            {
                return false;
            }
        }

        return (index == _epreuveBaliseCodes.length);
    }

    private boolean _findReverseOrderSequence(int indexToStart)
    {
        int index = 1;

        // Walks the epreuve codes from last to first against the punches that follow indexToStart.
        // Any mismatch fails at once.
        for (int j = 1; (indexToStart + j) < _allPunchedBaliseCodes.size() && (_epreuveBaliseCodes.length - 1 - j) > -1; j++)
        {
            if (_allPunchedBaliseCodes.get(indexToStart + j) == _epreuveBaliseCodes[_epreuveBaliseCodes.length - 1 - j])
            {
                index++;
            }
            else
            {
                return false;
            }
        }

        return (index == _epreuveBaliseCodes.length);
    }
}
