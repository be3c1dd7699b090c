/*
 * Tests the parcours ranking over two étapes: points summed first, then the number of étapes
 * done, then the time summed.
 */
package fr.ixvetec.domain.result.parcours;

import static fr.ixvetec.domain.result.TestRaid.at;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixvetec.IxveTec;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.result.ParcoursVisualizationLevel;
import fr.ixvetec.domain.result.TestRaid;
import fr.ixvetec.domain.result.puce.Partiel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ParcoursResultTest {

    @BeforeAll
    static void setUpLocale() {
        // JUnit calls this once, before any test of the class runs.
        IxveTec.setLocaleForTests();
    }

    @Test
    void ranksOnPointsThenNumberOfEtapesThenTimeOverBothEtapes() {
        // Each of the two étapes has its own épreuve, every balise is worth 10 points, and each
        // étape starts at 9:00.
        Etape jour1 = new Etape("Jour 1");
        Etape jour2 = new Etape("Jour 2");
        TestRaid raid = new TestRaid(jour1, jour2);
        raid.addEpreuve(jour1, new ActivityEpreuve(), "Course 1", 10, 31, 32, 33);
        raid.addEpreuve(jour2, new ActivityEpreuve(), "Course 2", 10, 41, 42);
        // 20 + 10 points in 60 + 50 minutes.
        Equipe lente = raid.addEquipe("1", "101");
        raid.addRead(jour1, lente, "101", at(10, 0), new Partiel(31, at(9, 10)), new Partiel(32, at(9, 20)));
        raid.addRead(jour2, lente, "101", at(9, 50), new Partiel(41, at(9, 10)));
        // 10 + 20 points in 40 + 40 minutes.
        Equipe rapide = raid.addEquipe("2", "201");
        raid.addRead(jour1, rapide, "201", at(9, 40), new Partiel(31, at(9, 10)));
        raid.addRead(jour2, rapide, "201", at(9, 40), new Partiel(41, at(9, 10)), new Partiel(42, at(9, 20)));
        // 30 points in 30 minutes, but on one étape only.
        raid.addRead(jour1, raid.addEquipe("3", "301"), "301", at(9, 30), new Partiel(31, at(9, 5)), new Partiel(32, at(9, 10)), new Partiel(33, at(9, 20)));

        // Équipes 1 and 2 tie at 30 points, and équipe 2's 80 minutes beat équipe 1's 110. Équipe
        // 3 also has 30 points, but on one étape only, so it comes last despite its 30 minutes.
        Object[][] rows = new ParcoursResult(raid.raid, raid.parcours, null, ParcoursVisualizationLevel.SIMPLE,
                                             false, false, false).getTableRowData();

        // Column 0 holds the rank, column 1 the dossard and column 5 the summed points, here a
        // number rather than text.
        assertEquals(3, rows.length);
        assertEquals("2", rows[0][1]);
        assertEquals("1", rows[1][1]);
        assertEquals("3", rows[2][1]);
        assertEquals(1, rows[0][0]);
        // Équipe 3 still gets a rank, third, even though it missed an étape.
        assertEquals(3, rows[2][0]);
        assertEquals(30, rows[0][5]);
    }
}
