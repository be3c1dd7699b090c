/*
 * Orders teams by the one field chosen at construction, using plain String order, so dossard "10"
 * sorts before "9".
 */
package fr.ixvetec.domain.core.equipe;

import fr.ixvetec.domain.core.SortType;

import java.util.Comparator;

public final class EquipeComparator implements Comparator<Equipe> {
	
	private final SortType _compareMode;
	
	public EquipeComparator(SortType compareMode) {
		this._compareMode = compareMode;
	}
	
	@Override
	public int compare(Equipe equipe1, Equipe equipe2) {
		switch (_compareMode) {
		case DOSSARD:
			return equipe1.getDossard().compareTo(equipe2.getDossard());
		case NOM:
			return equipe1.getName().compareTo(equipe2.getName());
		case CATEGORIE:
			// Teams without a category go after those with one; two without compare equal.
			if (equipe1.getCategorie() == null) {
				if (equipe2.getCategorie() == null) {
					return 0;
				}
				return 1;
			}
			if (equipe2.getCategorie() == null) {
				return -1;
			}
			return equipe1.getCategorie().getShortName().compareTo(equipe2.getCategorie().getShortName());
		case PUCE:
			return equipe1.getPuceIdsAsString().compareTo(equipe2.getPuceIdsAsString());
		// Any other sort type makes every pair equal, so the stable list sort keeps the current
		// order.
		default:
			return 0;
		}
	}
}
