/*
 * Picks the punch-validation strategy for an epreuve from its flags and hands each strategy the
 * same course codes, punched codes and punch times.
 */
package fr.ixvetec.domain.result.epreuve;

import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.result.data.EpreuveAuScoreStrategy;
import fr.ixvetec.domain.result.data.EpreuveEnAscenseurStrategy;
import fr.ixvetec.domain.result.data.EpreuveEnLigneStrategy;
import fr.ixvetec.domain.result.data.IPunchValidatorStrategy;

import java.util.List;

final class PunchValidatorFactory {

    static IPunchValidatorStrategy createPunchValidator(Epreuve epreuve, int[] epreuveBaliseCodes,
                                                        List<Integer> punchedBaliseCodes,
                                                        List<Long> balisePunchTimesInMs) {

        // Ascenseur is checked first, so an epreuve flagged both ascenseur and en ligne gets the
        // ascenseur strategy, the only one given the back-and-forth flag.
        if (epreuve.isAscenseur()) {
            return new EpreuveEnAscenseurStrategy(epreuveBaliseCodes, punchedBaliseCodes, balisePunchTimesInMs,
                    epreuve.isBackAndForth());
        } else if (epreuve.isEnLigne()) {
            return new EpreuveEnLigneStrategy(epreuveBaliseCodes, punchedBaliseCodes, balisePunchTimesInMs);
        }

        // Any epreuve that is neither ascenseur nor en ligne falls back to score validation.
        return new EpreuveAuScoreStrategy(epreuveBaliseCodes, punchedBaliseCodes, balisePunchTimesInMs);
    }
}
