/*
 * Produces GelEpreuve instances, including a back version of an existing epreuve.
 */
package fr.ixvetec.core.epreuve;

import fr.ixvetec.L10n;
import fr.ixvetec.core.balise.Balise;

public final class GelEpreuveFactory extends EpreuveFactory {

    @Override
    public Epreuve createEpreuve(Balise raidBaliseModel) {
        return new GelEpreuve(raidBaliseModel);
    }

    @Override
    public Epreuve createBackEpreuve(Epreuve epreuve) {
        Epreuve epreuveBack = createEpreuve(epreuve);
        // Appends the localized back_epreuve text to the copied name.
        epreuveBack.setName(epreuveBack.getName() + " " + L10n.getString("back_epreuve"));
        // The guard means moveDownBalise(0) is only called when the vector holds at least one
        // balise.
        if (epreuveBack.getBaliseVector().isNotEmpty()) {
            epreuveBack.getBaliseVector().moveDownBalise(0);
        }
        return epreuveBack;
    }
}
