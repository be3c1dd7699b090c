/*
 * Orders etape results for ranking: more total points come first, and equal points are broken by
 * the smaller total time.
 */
package fr.ixvetec.domain.result;

import fr.ixvetec.domain.result.etape.PuceEtapeResult;

import java.util.Comparator;

public final class RankingComparator implements Comparator<PuceEtapeResult>
{
    @Override
    public int compare(PuceEtapeResult e1, PuceEtapeResult e2)
    {
        Integer points1 = e1.getTotalPoints();
        Integer points2 = e2.getTotalPoints();
        // Points compare in reverse: for 10 against 8 the difference is positive, so this returns
        // -1 and e1 sorts first.
        int pointDifference = points1.compareTo(points2);

        if (pointDifference < 0)
        {
            return 1;
        }
        else if (pointDifference > 0)
        {
            return -1;
        }

        Long time1 = e1.getTotalTimeInMs();
        Long time2 = e2.getTotalTimeInMs();
        int timeDifference = time1.compareTo(time2);

        // Maps the time comparison to -1, 0 or 1, so the shorter time sorts first. Equal points
        // and time give 0.
        return Integer.compare(timeDifference, 0);
    }
}
