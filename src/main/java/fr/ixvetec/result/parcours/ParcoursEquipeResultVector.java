package fr.ixvetec.result.parcours;

import fr.ixvetec.model.puce.PuceResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

// A vector that keeps track of the result for a Parcours.
final class ParcoursEquipeResultVector
{
	// final
	private final List<ParcoursEquipeResult> _parcoursEquipeResults;

	public ParcoursEquipeResultVector()
	{
		_parcoursEquipeResults = new ArrayList<>();
	}

	@VisibleForTesting
	public ParcoursEquipeResultVector(List<ParcoursEquipeResult> vector)
	{
		// The given list is stored as is, so sort and simplification reorder and trim the caller's
		// list.
		_parcoursEquipeResults = vector;
	}

	List<ParcoursEquipeResult> getParcoursEquipeResults()
	{
		return _parcoursEquipeResults;
	}

	void addResult(PuceResult puceResult, int points, int temps, boolean withTeammates)
	{
		final ParcoursEquipeResult parcoursEquipeResult = _getOrAddParcoursEquipeResult(puceResult);
		parcoursEquipeResult.addResult(puceResult, points, temps, withTeammates);
	}

	void sort(boolean worstEquipePuce)
	{
		Collections.sort(_parcoursEquipeResults);

		// Runs after sorting, so the last entry of an equipe is its worst one and is the one kept.
		if (worstEquipePuce)
		{
			// There might be multiple PUCE for an EQUIPE. Only keep the last (worst) result of an EQUIPE in that case.
			_simplifyToOneResultByEquipe(_parcoursEquipeResults);
		}
	}

	// Returns the corresponding ParcoursEquipeResult or create a new one.
	@VisibleForTesting
	ParcoursEquipeResult _getOrAddParcoursEquipeResult(PuceResult puceResult)
	{
		for (ParcoursEquipeResult parcoursEquipeResult : _parcoursEquipeResults)
		{
			// With multiple puces, each puce id gets its own line. Otherwise the equipe is matched
			// by reference, with one line per equipe.
			if (parcoursEquipeResult.getEquipe().isMultiplePuceAllowed())
			{
				// This equipe is using multiple PUCE. There is one line per PUCE.
				if (parcoursEquipeResult.getPuceId().equals(puceResult.getPuce().getId()))
				{
					return parcoursEquipeResult;
				}
			}
			else
			{
				if (parcoursEquipeResult.getEquipe() == puceResult.getEquipe())
				{
					return parcoursEquipeResult;
				}
			}
		}

		final ParcoursEquipeResult parcoursEquipeResult = new ParcoursEquipeResult(puceResult.getParcours(), puceResult.getEquipe(), puceResult.getPuce().getId());
		_parcoursEquipeResults.add(parcoursEquipeResult);

		return parcoursEquipeResult;
	}

	@VisibleForTesting
	static void _simplifyToOneResultByEquipe(List<ParcoursEquipeResult> parcoursEquipeResults)
	{
		for (int i = 0; i < parcoursEquipeResults.size(); i++)
		{
			final String bib = parcoursEquipeResults.get(i).getEquipe().getBib();
			// An empty bib is never merged, so such equipes keep every line.
			if (!bib.isEmpty() && _existsBib(parcoursEquipeResults, i + 1, bib))
			{
				// A later result exists for this equipe.
				parcoursEquipeResults.remove(i);
				// The removal shifts the next element into i, so i is stepped back to examine it.
				i--;
			}
		}
	}

	private static boolean _existsBib(List<ParcoursEquipeResult> parcoursEquipeResults, int index, String bib)
	{
		for (int i = index; i < parcoursEquipeResults.size(); i++)
		{
			if (parcoursEquipeResults.get(i).getEquipe().getBib().equals(bib))
			{
				return true;
			}
		}

		return false;
	}
}
// end class ParcoursEquipeResultVector
