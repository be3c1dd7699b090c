/*
 * Matches each epreuve balise code against the punched codes, in any order, and records whether it
 * was punched and when. All the work runs once in the constructor, so the getters return
 * precomputed arrays aligned by index with epreuveBaliseCodes. The two punch lists are read by
 * shared index.
 */
package fr.ixvetec.domain.result.data;

import java.util.List;

public final class EpreuveAuScoreStrategy implements IPunchValidatorStrategy {

    // Input data
    private final List<Integer> _allPunchedBaliseCodes;
    private final List<Long> _allBalisePunchTimesInMs;
    private final int[] _epreuveBaliseCodes;
    // Computed data
    private boolean[] _punchStates;
    private long[] _punchTimesInMs;

    public EpreuveAuScoreStrategy(int[] epreuveBaliseCodes, List<Integer> allPunchedBaliseCodes, List<Long> allBalisePunchTimesInMs) {
        super();
        _epreuveBaliseCodes = epreuveBaliseCodes;
        _allPunchedBaliseCodes = allPunchedBaliseCodes;
        _allBalisePunchTimesInMs = allBalisePunchTimesInMs;
        _computeBalisePunchStatesAndPunchTimes();
    }

    @Override
    public boolean[] getBalisePunchStates() {
        return _punchStates;
    }

    @Override
    public long[] getBalisePunchTimesInMs() {
        return _punchTimesInMs;
    }

    private void _computeBalisePunchStatesAndPunchTimes() {
        // There is one flag per punch, so each punch satisfies at most one epreuve balise, and a
        // code listed twice needs two punches of it.
        boolean[] areBalisesAlreadyUsed = new boolean[_allPunchedBaliseCodes.size()];

        _punchStates = new boolean[_epreuveBaliseCodes.length];
        _punchTimesInMs = new long[_epreuveBaliseCodes.length];

        for (int i = 0; i < _epreuveBaliseCodes.length; i++) {
            int index = _getIndexOfUnusedCode(_epreuveBaliseCodes[i], areBalisesAlreadyUsed);
            if (index >= 0) {
                _punchStates[i] = true;
                _punchTimesInMs[i] = _allBalisePunchTimesInMs.get(index);
            } else {
                _punchStates[i] = false;
                // -1 marks a missing punch. For example, codes {31,32} with punches [32] give
                // states {false,true} and times {-1, time of 32}.
                _punchTimesInMs[i] = -1;
            }
        }
    }

    private int _getIndexOfUnusedCode(int code, boolean[] areBalisesAlreadyUsed) {
        for (int i = 0; i < _allPunchedBaliseCodes.size(); i++) {
            if ((code == _allPunchedBaliseCodes.get(i)) && !areBalisesAlreadyUsed[i]) {
                areBalisesAlreadyUsed[i] = true;
                return i;
            }
        }
        // Not found
        return -1;
    }
}
