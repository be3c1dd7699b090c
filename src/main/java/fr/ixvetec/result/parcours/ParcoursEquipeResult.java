/*
 * Accumulates one Equipe's results over the etapes of a Parcours and orders such results for
 * ranking. The constructor sizes three per-etape display arrays from the Parcours etape list;
 * addResult adds each result's points and time to running totals and writes strings at that
 * etape's index. The etape count is recomputed from the filled time slots, and compareTo sorts by
 * more points, then more etapes, then shorter time. Rank starts at -1 for an unclassified Equipe
 * and is otherwise left for callers to set.
 */
package fr.ixvetec.result.parcours;

import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.puce.PuceResult;
import fr.ixvetec.result.etape.EquipeResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Arrays;

import org.jetbrains.annotations.VisibleForTesting;

// The default natural ordering is by 1/ total points, 2/ total number of etapes, 3/ duration.
final class ParcoursEquipeResult implements Comparable<ParcoursEquipeResult>
{
	// final
	private final Parcours _parcours;
	private final Equipe _equipe;
	private final String _puceId;

	// TODO TU ne remplir que les étape qui avancent la course dans le tableau ?
	private final String[] _etapes;
	private final String[] _points;
	private final String[] _temps;

	// var
	private int _rank = 0;
	private int _totalPoints = 0;
	private long _finalTime = 0;
	private int _numberOfEtapes = 0;

	ParcoursEquipeResult(Parcours parcours, Equipe equipe, String puceId)
	{
		_parcours = parcours;
		_equipe = equipe;
		_puceId = puceId;

		// -1 marks an unclassified Equipe; a classified one keeps 0 until setRank is called.
		if (_equipe.isNotClassified())
		{
			_rank = -1;
		}

		final int numberOfEtape = parcours.getEtapeVector().size();

		// Slots start as empty strings so the getters never return null and _setNumberOfEtapes
		// counts unfilled etapes as not done.
		_etapes = new String[numberOfEtape];
		Arrays.fill(_etapes, "");
		_points = new String[numberOfEtape];
		Arrays.fill(_points, "");
		_temps = new String[numberOfEtape];
		Arrays.fill(_temps, "");
	}

	@Override
	public int compareTo(ParcoursEquipeResult result)
	{
		return _compareTo(_totalPoints, result._totalPoints, _numberOfEtapes, result._numberOfEtapes, _finalTime, result._finalTime);
	}

	Equipe getEquipe()
	{
		return _equipe;
	}

	int getRank()
	{
		return _rank;
	}

	void setRank(int value)
	{
		_rank = value;
	}

	String getEtapeName(int index)
	{
		return _etapes[index];
	}

	String getPoints(int index)
	{
		return _points[index];
	}

	String getTemps(int index)
	{
		return _temps[index];
	}

	int getTotalPoints()
	{
		return _totalPoints;
	}

	long getFinalTime()
	{
		return _finalTime;
	}

	String getPuceId()
	{
		return _puceId;
	}

	void addResult(PuceResult puceResult, int points, int time, boolean withTeammates)
	{
		final EquipeResult result = new EquipeResult(puceResult, points, time, withTeammates);

		_totalPoints += result.getTotalPoints();
		_finalTime += result.getFinalTime();

		final Etape etape = puceResult.getEtape();
		// A second result for the same etape overwrites this slot, while both results still add to
		// the totals.
		final int index = _parcours.getIndexOfEtape(etape);
		_etapes[index] = etape.getName();
		_points[index] = "" + result.getTotalPoints();
		_temps[index] = DateTimeUtils.timeToString(result.getFinalTime());

		// Recounting rather than incrementing keeps an overwritten slot from being counted twice.
		_setNumberOfEtapes();
	}

	// The default natural ordering is by 1/ total points, 2/ total number of etapes, 3/ duration.
	@VisibleForTesting
	static int _compareTo(int totalPoints1, int totalPoints2, int numberOfEtapes1, int numberOfEtapes2, long compensatedTime1, long compensatedTime2)
	{
		// A positive result sorts this entry later; for example, 10 points against 12 returns 1.
		if (totalPoints1 < totalPoints2)
		{
			return 1;
		}

		if (totalPoints1 == totalPoints2)
		{
			if (numberOfEtapes1 < numberOfEtapes2)
			{
				return 1;
			}
			if (numberOfEtapes2 < numberOfEtapes1)
			{
				return -1;
			}

			// With equal points and etapes, the shorter time sorts first.
			return Long.compare(compensatedTime1, compensatedTime2);
		}

		return -1;
	}

	private void _setNumberOfEtapes()
	{
		_numberOfEtapes = 0;
		for (String temp : _temps)
		{
			if (!temp.isEmpty())
			{
				_numberOfEtapes++;
			}
		}
	}
}
// end class ParcoursEquipeResult
