/*
 * Penalty CSV: what the penalty table exports, the import reads back as a category named after the
 * file, replacing the one of that name; an empty time cell means no time; a bad time aborts the
 * import and names its row; a missing file aborts it too.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.ixvetec.desktop.DesktopDriver.presenter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Exercises CsvPenaltyService on a raid held by a presenter with no view: parcours "Rouge" with
 * one etape and variante "A", and two teams, one holding chips 2001 and 2002, the other chip 3001.
 * Each test writes a semicolon-separated CSV, either by exporting a PenaliteTableModel or by hand,
 * then calls importFromCsv for that parcours and etape and checks the raid's penalty vector. A
 * failed import throws IOException and leaves the vector empty.
 */
class CsvPenaltyServiceTest {
    @TempDir
    Path _folder;

    private RaidMenuPresenter _presenter;
    private Raid _raid;
    private Parcours _parcours;
    private Etape _etape;

    @BeforeEach
    void setUp() throws Exception {
        // The presenters read only the raid here, so no view is needed.
        final DesktopPresenter desktopPresenter = presenter(null);
        _presenter = new RaidMenuPresenter(desktopPresenter, null);
        _raid = desktopPresenter.getRaid();

        _parcours = new Parcours("Rouge");
        _etape = new Etape("Etape 1");
        _parcours.addEtape(_etape);
        final Variante variante = new Variante("A");
        _parcours.addVariante(variante);
        _raid.addParcours(_parcours);
        // Team 1 has two chips, so its penalties are keyed by the comma-joined string "2001,2002".
        _raid.addEquipe(variante, _createEquipe("1", "Les As", "2001", "2002"));
        _raid.addEquipe(variante, _createEquipe("2", "Les Bons", "3001"));
    }

    @Test
    void exportedPenaltiesAreImportedBackReplacingTheSameNamedOne() throws IOException {
        final Penalite retard = _createPenalite("retard");
        final PenaliteIndividuelle individual = new PenaliteIndividuelle();
        // The chip string matches team 1; the time is negative, -90 s, to check that the sign
        // survives export and import.
        individual.setPuceIds("2001,2002");
        individual.setPoints(5);
        individual.setTimeInS(-90);
        retard.addPenaliteIndividuelle(individual);
        _raid.getPenaliteVector().add(retard);

        final String filename = _folder.resolve("retard.csv").toString();
        // The export is written to "retard.csv", so the imported category is named "retard", like
        // the existing one.
        CsvPenaltyService.exportPenalties(new PenaliteTableModel(_raid, _parcours, _etape), filename);
        CsvPenaltyService.importFromCsv(_presenter, _parcours, _etape, filename);

        // Still one penalty: the import replaced the category of the same name, and assertNotSame
        // proves it is a new object.
        assertEquals(1, _raid.getPenaliteVector().size());
        final Penalite imported = _raid.getPenalite(_etape, 0);
        assertNotSame(retard, imported);
        assertEquals("retard", imported.getName());
        assertSame(_parcours, imported.getParcours());
        assertEquals(5, imported.getPoints("2001,2002"));
        assertEquals(-90, imported.getTempsInS("2001,2002"));
        // Team 2 had no individual penalty, so chip 3001 gets none.
        assertFalse(imported.hasPuce("3001"));
    }

    @Test
    void badTimeReportsItsRowAndImportsNothing() throws IOException {
        final Path file = _folder.resolve("oubli.csv");
        // Row 1 has a valid time "0:01:00"; row 2 has "1h30", which does not parse, so the error
        // names row 2 and row 1 is not kept either.
        Files.writeString(file, "DOSSARD;NOM;PUCE;POINTS;TEMPS\n1;Les As;2001,2002;5;0:01:00\n2;Les Bons;3001;1;1h30\n", StandardCharsets.UTF_8);

        final IOException e = assertThrows(IOException.class, () -> CsvPenaltyService.importFromCsv(_presenter, _parcours, _etape, file.toString()));

        assertEquals(L10n.getString("csv_penalty_error1", 2), e.getMessage());
        assertEquals(0, _raid.getPenaliteVector().size());
    }

    @Test
    void pointsWithAnEmptyTimeBeforeAnotherCategoryAreImportedWithNoTime() throws IOException {
        final Path file = _folder.resolve("carton.csv");
        // Two POINTS/TEMPS pairs; in the first, 5 points with an empty time. The checks on index 0
        // expect 5 points and 0 s, so the empty cell does not take the next pair's 0:01:00.
        Files.writeString(file, "DOSSARD;NOM;PUCE;POINTS;TEMPS;POINTS;TEMPS\n1;Les As;2001,2002;5;;1;0:01:00\n", StandardCharsets.UTF_8);

        CsvPenaltyService.importFromCsv(_presenter, _parcours, _etape, file.toString());

        assertEquals(5, _raid.getPenalite(_etape, 0).getPoints("2001,2002"));
        assertEquals(0, _raid.getPenalite(_etape, 0).getTempsInS("2001,2002"));
    }

    @Test
    void missingFileIsReportedAndImportsNothing() {
        final IOException e = assertThrows(IOException.class, () -> CsvPenaltyService.importFromCsv(_presenter, _parcours, _etape, _folder.resolve("absent.csv").toString()));

        // A missing file gives the message "Unknown file" and adds no category.
        assertEquals("Unknown file", e.getMessage());
        assertEquals(0, _raid.getPenaliteVector().size());
    }

    private Equipe _createEquipe(final String dossard, final String name, final String... puceIds) {
        // Each team is built on the raid's chip result vector.
        final Equipe equipe = new Equipe(_raid.getPuceResultVector());
        equipe.setDossard(dossard);
        equipe.setName(name);
        for (final String puceId : puceIds) {
            equipe.addPuceId(puceId);
        }
        return equipe;
    }

    /**
     * The penalty is tied to the test's parcours and etape, as the import does for the ones it
     * creates.
     */
    private Penalite _createPenalite(final String name) {
        final Penalite penalite = new Penalite();
        penalite.setName(name);
        penalite.setParcours(_parcours);
        penalite.setEtape(_etape);
        return penalite;
    }
}
