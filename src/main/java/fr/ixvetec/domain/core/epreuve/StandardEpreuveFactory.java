/*
 * Builds ActivityEpreuve objects from a Balise.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.domain.core.balise.Balise;

public final class StandardEpreuveFactory extends EpreuveFactory {

    @Override
    public Epreuve createEpreuve(final Balise raidBaliseModel) {
        return new ActivityEpreuve(raidBaliseModel);
    }

    @Override
    public Epreuve createBackEpreuve(final Epreuve epreuve) {
        // The back épreuve is built from the given épreuve as is, with no renaming or balise
        // reordering.
        return createEpreuve(epreuve);
    }
}
