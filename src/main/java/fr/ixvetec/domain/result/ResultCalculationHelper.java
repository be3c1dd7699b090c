/*
 * Post-processes a list of etape results in place: deduplicates by dossard, moves unranked entries
 * last, then numbers ranks by position. Ranks come from list order, so the list must already be
 * sorted and unclassified entries moved last before rankClassifiedEquipes.
 */
package fr.ixvetec.domain.result;

import fr.ixvetec.domain.result.etape.PuceEtapeResult;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

public class ResultCalculationHelper
{
    public static void moveNonClassifiedEquipesAtTheEnd(List<PuceEtapeResult> data)
    {
        // False sorts before true, so negative ranks go last. List.sort is stable, so each group
        // keeps its prior order.
        data.sort(Comparator.comparing(r -> r.getRank() < 0));
    }

    @VisibleForTesting
    public static boolean existsDossard(List<PuceEtapeResult> data, int index, String dossard)
    {
        // Scans from index to the end only, so earlier entries are never matched.
        for (int i = index; i < data.size(); i++)
        {
            if (data.get(i).getEquipeDossard().equals(dossard))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Delete double entries: no twice the same Equipe, only the last entry of each Equipe is kept
     */
    public static void keepOnlyWorstResultForEquipe(List<PuceEtapeResult> data)
    {
        int i = 0;

        while (i < data.size())
        {
            String dossard = data.get(i).getEquipeDossard();
            // Entries with an empty dossard are never removed, even when several share it.
            if (!dossard.isEmpty() && existsDossard(data, i + 1, dossard))
            {
                // i is not advanced because the next entry shifts into slot i. For [A, B, A] the
                // first A is dropped, giving [B, A].
                data.remove(i);
            }
            else
            {
                i++;
            }
        }
    }

    public static void rankClassifiedEquipes(List<PuceEtapeResult> equipeResults)
    {
        for (int i = 0; i < equipeResults.size(); i++)
        {
            // Any rank of 0 or more counts as classified. The rank is position plus one, so ties
            // still get distinct ranks, and unclassified entries placed earlier would push the
            // numbering up.
            if (equipeResults.get(i).getRank() > -1)
            {
                equipeResults.get(i).setRank(i + 1);
            }
        }
    }
}
