/*
 * Holds paired time and point penalty lists, index-aligned, combined per epreuve.
 */
package fr.ixvetec.domain.result.epreuve;

import java.util.List;

/** Lightweight carrier for penalty vectors used while computing team-level penalties.
 */
public class EpreuvePenaltyData
{
    public List<Long>    timePenalties;
    public List<Integer> pointPenalties;
}
