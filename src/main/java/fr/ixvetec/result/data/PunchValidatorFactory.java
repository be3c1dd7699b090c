/*
 * Chooses the punch-validation strategy from the epreuve's flags. Ascenseur is checked first and
 * also receives the back-and-forth flag, en ligne is checked next, and any other epreuve gets the
 * score strategy.
 */
package fr.ixvetec.result.data;

import fr.ixvetec.core.epreuve.Epreuve;

import java.util.List;

final class PunchValidatorFactory {
    static IPunchValidatorStrategy createPunchValidator(Epreuve epreuve, int[] epreuveBaliseCodes, List<Integer> punchedBaliseCodes,
            List<Long> balisePunchTimesInMs) {

        if (epreuve.isAscenseur()) {
            return new EpreuveEnAscenseurStrategy(epreuveBaliseCodes, punchedBaliseCodes, balisePunchTimesInMs,
                    epreuve.isBackAndForth());
        }

        if (epreuve.isEnLigne()) {
            return new EpreuveEnLigneStrategy(epreuveBaliseCodes, punchedBaliseCodes, balisePunchTimesInMs);
        }

        return new EpreuveAuScoreStrategy(epreuveBaliseCodes, punchedBaliseCodes, balisePunchTimesInMs);
    }
}
