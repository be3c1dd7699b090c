/*
 * Tests the épreuve ranking: more points first, then less time, ranks numbered.
 */
package fr.ixvetec.domain.result.epreuve;

import static fr.ixvetec.domain.result.TestRaid.at;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixvetec.IxveTec;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.result.EpreuveVisualizationLevel;
import fr.ixvetec.domain.result.TestRaid;
import fr.ixvetec.domain.result.puce.Partiel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Builds its raid through TestRaid and asks EpreuveResult for the table of one épreuve.
 */
class EpreuveResultTest {

    @BeforeAll
    static void setUpLocale() {
        // JUnit calls this once, before any test of the class runs.
        IxveTec.setLocaleForTests();
    }

    @Test
    void ranksTheEquipesOfTheEpreuve() {
        Etape etape = new Etape("Jour 1");
        TestRaid raid = new TestRaid(etape);
        // Balises 31 and 32 are worth 10 points each, and every étape starts at 9:00, so a finish
        // at 9:30 counts as 30 minutes.
        ActivityEpreuve course = raid.addEpreuve(etape, new ActivityEpreuve(), "Course", 10, 31, 32);
        // Équipe 1 scores 10 points in 30 minutes, équipe 2 scores 20 points in 60 minutes and
        // équipe 3 scores 20 points in 50 minutes. Points come first, so équipe 1 is last despite
        // its best time, and équipe 3 beats équipe 2 on time.
        raid.addRead(etape, raid.addEquipe("1", "101"), "101", at(9, 30), new Partiel(31, at(9, 10)));
        raid.addRead(etape, raid.addEquipe("2", "201"), "201", at(10, 0), new Partiel(31, at(9, 10)), new Partiel(32, at(9, 20)));
        raid.addRead(etape, raid.addEquipe("3", "301"), "301", at(9, 50), new Partiel(31, at(9, 10)), new Partiel(32, at(9, 20)));

        Object[][] rows = new EpreuveResult(raid.raid, course, etape, null, null, EpreuveVisualizationLevel.SIMPLE,
                                            false, false, false).getTableRowData();

        // Column 0 holds the rank as a number, column 1 the dossard and column 5 the points as
        // text.
        assertEquals(3, rows.length);
        assertEquals("3", rows[0][1]);
        assertEquals("2", rows[1][1]);
        assertEquals("1", rows[2][1]);
        assertEquals(1, rows[0][0]);
        assertEquals(2, rows[1][0]);
        assertEquals(3, rows[2][0]);
        assertEquals("20", rows[0][5]);
    }
}
