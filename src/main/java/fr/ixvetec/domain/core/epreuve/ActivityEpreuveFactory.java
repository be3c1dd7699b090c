/*
 * Supplies ActivityEpreuve instances to code that works through EpreuveFactory. Back epreuves are
 * not built separately: createBackEpreuve delegates to createEpreuve with the given epreuve.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.domain.core.balise.Balise;

//------------------------------------------------------------------------------
public final class ActivityEpreuveFactory extends EpreuveFactory {
	//------------------------------------------------------------------------------
	@Override
	public Epreuve createEpreuve(Balise raidBaliseModel) {
			// The raid model becomes the global model that getBaliseModel falls back on.
			return new ActivityEpreuve(raidBaliseModel);
	}

	//------------------------------------------------------------------------------
	@Override
	public Epreuve createBackEpreuve(Epreuve epreuve) {
			// This type of epreuve cannot have back
			return createEpreuve(epreuve);
	}
}
//------------------------------------------------------------------------------
