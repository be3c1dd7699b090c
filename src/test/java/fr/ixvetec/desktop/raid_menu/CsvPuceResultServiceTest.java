/*
 * Chip results in files: what the CSV export writes (times missing or past midnight
 * included) the CSV import reads back; a row whose dossard, team, catégorie or chip does not match
 * stops the import at its line; Vikazimut tracks become results of the dossard's team, created if
 * needed; a reading log written while reading chips gives back the results of the known chips.
 */
package fr.ixvetec.desktop.raid_menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.result.TestRaid;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceElectronique;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.welbemex.dataframe.SportIdentDataFrame;
import net.welbemex.dataframe.SportIdentPunch;
import net.welbemex.logger.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs on a new instance, so the étape, the TestRaid and the two équipes set up below
 * are rebuilt for every test and no result carries over.
 */
class CsvPuceResultServiceTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards; every file written or
     * read here lives in it.
     */
    @TempDir
    Path _folder;

    private final Etape _etape = new Etape("E1");
    private final TestRaid _data = new TestRaid(_etape);
    private Equipe _equipe1;
    private Variante _variante;

    /**
     * Creates dossard 1 with chip 2001 and dossard 2 with chip 3001; the bad rows below expect the
     * second to be named Equipe 2 in catégorie X.
     */
    @BeforeEach
    void setUp() {
        IxveTec.setLocaleForTests();
        _equipe1 = _data.addEquipe("1", "2001");
        _data.addEquipe("2", "3001");
        // The Vikazimut and log imports attach what they create to this first variante of the
        // parcours.
        _variante = _data.parcours.getVarianteVector().get(0);
    }

    @Test
    void exportedResultsAreImportedBack() throws Exception {
        // Puce 2001 has no start and finishes past midnight; puce 3001 has no punch.
        _data.addRead(_etape, _equipe1, "2001", TestRaid.at(25, 30), new Partiel(31, TestRaid.at(10, 20)), new Partiel(32, TestRaid.at(24, 10)));
        // This read has no partiel, so the export writes a row with no punch columns for chip
        // 3001.
        _data.addRead(_etape, _data.raid.getEquipeFromPuceId("3001"), "3001", TestRaid.at(11, 0));
        // Index 1 is the 3001 read, the second one added; its start is set afterwards so the round
        // trip carries a real start as well as a missing one.
        _data.raid.getPuceResultVector().get(1).getPuceElectronique().setStartTimeInMs(TestRaid.at(9, 0));
        final String file = _folder.resolve("results.csv").toString();

        CsvPuceResultService.exportToFile(_data.raid.getPuceResultVector(), file);
        // Emptying the vector makes the import rebuild both results, and the size of 2 below shows
        // that nothing is added twice.
        _data.raid.getPuceResultVector().clear();
        CsvPuceResultService.importFromFile(_data.raid, file);

        assertEquals(2, _data.raid.getPuceResultVector().size());
        final PuceElectronique puce2001 = _data.raid.getPuceResultVector().getPuceResult(_data.parcours, _etape, "2001").getPuceElectronique();
        // A missing start comes back as -1 rather than as a time.
        assertEquals(-1, puce2001.getStartTimeInMs());
        // At 25h30 the finish stays above 24 hours instead of being wrapped to 1h30.
        assertEquals(TestRaid.at(25, 30), puce2001.getFinishTimeInMs());
        assertEquals(List.of(31, 32), puce2001.getCodes());
        assertEquals(TestRaid.at(24, 10), puce2001.getPartiels().get(1).getTimeInMs());
        final PuceResult result3001 = _data.raid.getPuceResultVector().getPuceResult(_data.parcours, _etape, "3001");
        assertEquals(TestRaid.at(9, 0), result3001.getPuceElectronique().getStartTimeInMs());
        assertEquals(TestRaid.at(11, 0), result3001.getPuceElectronique().getFinishTimeInMs());
    }

    @Test
    void aRowNotMatchingItsTeamStopsTheImportAtItsLine() throws Exception {
        // Each pair holds a row's dossard, name, catégorie and chip, then the message expected for
        // it: dossard 9 for chip 3001 whose team is 2, the name Autre, the catégorie H, and the
        // unknown chip 4004.
        final String[][] badRows = {
            {"9;Equipe 2;X;3001", L10n.getString("csv_puce_result_import_error1", "9", "2")},
            {"2;Autre;X;3001", L10n.getString("csv_puce_result_import_error2", "Autre", "2")},
            {"2;Equipe 2;H;3001", L10n.getString("csv_puce_result_import_error3", "H", "2")},
            {"2;Equipe 2;X;4004", L10n.getString("csv_puce_result_import_error7", "4004")},
        };
        for (String[] badRow : badRows) {
            _data.raid.getPuceResultVector().clear();
            final Path file = _folder.resolve("bad.csv");
            Files.writeString(file, L10n.getString("csv_puce_result_header") + "\n"
                    + "Grand;E1;1;Equipe 1;X;2001;9:00:00;10:00:00\n"
                    + "Grand;E1;" + badRow[0] + ";9:00:00;11:00:00\n");

            final InvalidCsvDataException error = assertThrows(InvalidCsvDataException.class,
                    () -> CsvPuceResultService.importFromFile(_data.raid, file.toString()));
            assertEquals(new InvalidCsvDataException(badRow[1], 3).getMessage(), error.getMessage());
            assertEquals(1, _data.raid.getPuceResultVector().size());
        }
    }

    @Test
    void vikazimutTracksBecomeResultsOfTheDossardTeams() throws Exception {
        final Path file = _folder.resolve("tracks.csv");
        // Row 1 has one punch, code 31 at 1 200 000 ms; row 7-1 has only a start and a finish. All
        // times are in milliseconds.
        Files.writeString(file, "nickname;start;finish;code;time\n1;0;3600000;31;1200000\n7-1;60000;4000000\n");

        // Both rows are imported, the second one for a dossard that has no équipe yet.
        assertEquals(2, CsvPuceResultService.importFromVikazimutTracks(_data.raid, _data.parcours, _etape, _variante, file.toString()));

        // Times are offsets from the étape start (9:00); the puce id is made from the dossard.
        assertEquals(List.of("10000001"), _equipe1.getPuceIds());
        // 3 600 000 ms after the 9:00 étape start gives 10:00, and the punch at 1 200 000 ms gives
        // 9:20.
        final PuceElectronique puce = _data.raid.getPuceResultVector().getPuceResult(_data.parcours, _etape, "10000001").getPuceElectronique();
        assertEquals(TestRaid.at(10, 0), puce.getFinishTimeInMs());
        assertEquals(TestRaid.at(9, 20), puce.getPartiels().get(0).getTimeInMs());
        // The nickname 7-1 leads to a new équipe named 7 in the variante, found through its chip
        // id.
        final Equipe created = _variante.getEquipeFromPuceId("10100007");
        assertEquals("7", created.getName());
        // A start of 60 000 ms, one minute, becomes 9:01.
        assertEquals(TestRaid.at(9, 1), _data.raid.getPuceResultVector().getFirstPuceResult(_etape, created).getPuceElectronique().getStartTimeInMs());

        Files.writeString(file, "nickname;start;finish\nabc;0;0\n");
        final InvalidCsvDataException error = assertThrows(InvalidCsvDataException.class,
                () -> CsvPuceResultService.importFromVikazimutTracks(_data.raid, _data.parcours, _etape, _variante, file.toString()));
        assertEquals(new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error5"), 2).getMessage(), error.getMessage());
    }

    @Test
    void aReadingLogGivesBackTheResultsOfKnownChips() throws Exception {
        // Logger writes its file into the temp folder; closing it finishes the file before the
        // test lists the folder.
        Logger.open(_folder.toString());
        Logger.log(new SportIdentDataFrame("2001", TestRaid.at(9, 5), TestRaid.at(10, 0), new SportIdentPunch[] {new SportIdentPunch(31, TestRaid.at(9, 30))}));
        // Chip 9999 belongs to no équipe, so this frame must be skipped.
        Logger.log(new SportIdentDataFrame("9999", TestRaid.at(9, 5), TestRaid.at(10, 0), new SportIdentPunch[0]));
        Logger.close();
        // Only the file whose name starts with log- is used, and the test reads the first one
        // found.
        final File[] logs = _folder.toFile().listFiles((dir, name) -> name.startsWith("log-"));

        // The count is 1 because only the frame of the known chip 2001 becomes a result.
        assertEquals(1, CsvPuceResultService.importFromLogFile(_data.raid, _etape, _variante, logs[0].getPath()));

        final PuceResult result = _data.raid.getPuceResultVector().getPuceResult(_data.parcours, _etape, "2001");
        assertEquals(TestRaid.at(9, 5), result.getPuceElectronique().getStartTimeInMs());
        assertEquals(TestRaid.at(10, 0), result.getPuceElectronique().getFinishTimeInMs());
        assertEquals(TestRaid.at(9, 30), result.getPuceElectronique().getPartiels().get(0).getTimeInMs());
        // The unknown chip leaves no result, so the lookup gives null.
        assertNull(_data.raid.getPuceResultVector().getPuceResult(_data.parcours, _etape, "9999"));
    }
}
