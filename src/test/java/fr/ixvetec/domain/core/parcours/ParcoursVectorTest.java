/*
 * Tests the look-up of a parcours by a name typed without its accents.
 */
package fr.ixvetec.domain.core.parcours;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class ParcoursVectorTest {

    @Test
    void getParcoursFromNameWithoutDiacritic_findsTheParcoursWhateverItsAccentsAndCase() {
        ParcoursVector parcoursVector = new ParcoursVector();
        Parcours parcours = new Parcours("Découverte Élite");
        parcoursVector.add(new Parcours("Rouge"));
        parcoursVector.add(parcours);

        assertSame(parcours, parcoursVector.getParcoursFromNameWithoutDiacritic("decouverte elite"));
    }
}
