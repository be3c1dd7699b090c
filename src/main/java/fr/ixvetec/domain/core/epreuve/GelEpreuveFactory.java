/*
 * Builds GelEpreuve objects; the back épreuve is built from the given épreuve, with a localized
 * suffix on its name and its first balise moved down.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.balise.Balise;

public final class GelEpreuveFactory extends EpreuveFactory {

    @Override
    public Epreuve createEpreuve(final Balise raidBaliseModel) {
        return new GelEpreuve(raidBaliseModel);
    }

    @Override
    public Epreuve createBackEpreuve(final Epreuve epreuve) {
        final Epreuve epreuveBack = createEpreuve(epreuve);
        epreuveBack.setName(epreuveBack.getName() + " " + L10n.getString("back_epreuve"));
        // The guard skips moveDownBalise(0) when the vector is empty, since index 0 would not
        // exist.
        if (epreuveBack.getBaliseVector().isNotEmpty()) {
            epreuveBack.getBaliseVector().moveDownBalise(0);
        }
        return epreuveBack;
    }
}
