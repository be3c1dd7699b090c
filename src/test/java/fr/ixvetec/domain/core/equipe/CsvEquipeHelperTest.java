/*
 * Team import and export in CSV: what the export writes the import reads back, the templates hold
 * the header only, and the import refuses a file without semicolons, an unknown category or
 * parcours, and too few chips for the teams, adding no team then.
 */
package fr.ixvetec.domain.core.equipe;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.raid.Raid;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Each test builds its raid with EquipeTestRaid and writes its files in a fresh temporary folder.
 */
class CsvEquipeHelperTest {

    private static final String HEADER = "Dossard;Équipe;Puces;Catégorie;Parcours;Téléphone;Licence;Nom;Prénom\n";

    @TempDir
    Path _dir;

    @BeforeAll
    static void setUpLocale() {
        IxveTec.setLocaleForTests();
    }

    @Test
    void exportedTeamsAreReadBackByTheImport() throws Throwable {
        final Raid raid = EquipeTestRaid.create();
        EquipeTestRaid.addEquipes(raid);
        final Equipe lynx = raid.getEquipeFromDossard("1");
        lynx.setPhone("0601020304");
        lynx.setLicensed(true);
        lynx.addPuceId("104");
        lynx.getEquipierVector().addEquipier(new Equipier("Durand", "Zoé"));
        // An équipier with an empty first name is exported with nothing after its last separator,
        // which is why the Lynx line ends in a semicolon.
        lynx.getEquipierVector().addEquipier(new Equipier("Durand", ""));
        // Team 20 goes in the only variante of the second parcours, Petit.
        EquipeTestRaid.addEquipe(raid, raid.getParcoursVector().get(1).getVarianteVector().get(0), "20", "Hiboux", "120", "Roux", "Léa");
        final File file = _dir.resolve("equipes.csv").toFile();
        final File readBack = _dir.resolve("relu.csv").toFile();

        // The raid is exported, imported into a fresh raid, then exported again. Equal files show
        // that the import reads back everything the export wrote.
        CsvEquipeHelper.exportEquipes(raid, file);
        final Raid readRaid = EquipeTestRaid.create();
        CsvEquipeHelper.importEquipesFromEquipeFile(readRaid, file.getPath());
        CsvEquipeHelper.exportEquipes(readRaid, readBack);

        final List<String> lines = Files.readAllLines(file.toPath());
        // Chips are joined by commas, the licence is written as 1 or 0, and an empty phone leaves
        // an empty field. Each équipier adds a last name and a first name. The Petit team shows
        // its parcours name where the G1 teams show their variante.
        assertEquals(List.of(L10n.getString("csv_equipe_helper.csv_export_equipe_header"),
                "1;Lynx;101,104;H;G1;0601020304;1;Martin;Paul;Durand;Zoé;Durand;",
                "2;Ours;102;H;G1;;0;Dupont;Jean",
                "3;Loups;103;H;G1;;0;Petit;Luc",
                "20;Hiboux;120;H;Petit;;0;Roux;Léa"), lines);
        assertEquals(lines, Files.readAllLines(readBack.toPath()));
    }

    @Test
    void templatesHoldTheHeaderOnlyAndImportNothing() throws Throwable {
        final String equipeTemplate = _dir.resolve("modele_equipes.csv").toString();
        final String puceTemplate = _dir.resolve("modele_puces.csv").toString();

        CsvEquipeHelper.createEquipesTemplateFile(equipeTemplate);
        CsvEquipeHelper.createPucesTemplateFile(puceTemplate);
        final Raid raid = EquipeTestRaid.create();
        // Importing both templates together, with an empty map, must add no team.
        CsvEquipeHelper.importEquipesFromEquipeAndPuceFile(raid, equipeTemplate, puceTemplate, Map.of());

        // Each template equals its header text exactly, with no team line.
        assertEquals(L10n.getString("csv_equipe_helper.csv_export_equipe_header"), Files.readString(Path.of(equipeTemplate)));
        assertEquals(L10n.getString("csv_equipe_helper.csv_export_puce_header"), Files.readString(Path.of(puceTemplate)));
        assertEquals(0, raid.getEquipeVector().size());
    }

    @Test
    void refusesAFileWhoseDelimiterIsNotASemicolon() throws Throwable {
        final String file = _write("virgules.csv", "Dossard,Équipe,Puces,Catégorie,Parcours\n5,Hiboux,,H,Petit\n");

        final BadFileContent error = assertThrows(BadFileContent.class,
                () -> CsvEquipeHelper.importEquipesFromEquipeFile(EquipeTestRaid.create(), file));

        // The message names the path of the refused file.
        assertEquals(L10n.getString("csv_equipe_helper.specific_error.delimiter_error", file), error.getMessage());
    }

    @Test
    void refusesAnUnknownCategorieOrParcoursWithItsLine() throws Throwable {
        final String categorie = _write("categorie.csv", HEADER + "5;Hiboux;;H;Petit\n6;Chouettes;;Z;Petit\n");
        final String parcours = _write("parcours.csv", HEADER + "5;Hiboux;;H;Moyen\n");
        final Raid raid = EquipeTestRaid.create();

        assertEquals(L10n.getString("csv_equipe_helper.specific_error.invalid_categorie", 3, "Z"), assertThrows(BadFileContent.class,
                () -> CsvEquipeHelper.importEquipesFromEquipeFile(raid, categorie)).getMessage());
        assertEquals(L10n.getString("csv_equipe_helper.specific_error.parcours_null", 2, "Moyen"), assertThrows(BadFileContent.class,
                () -> CsvEquipeHelper.importEquipesFromEquipeFile(raid, parcours)).getMessage());
        // The valid Hiboux line before the Z line was not kept either; after both failures the
        // raid holds no team.
        assertEquals(0, raid.getEquipeVector().size());
    }

    @Test
    void refusesTooFewChipsForTheTeamsAndAddsNoTeam() throws Throwable {
        // Neither team has anything in its chip column; the puce file lists two chip numbers under
        // a one-column header.
        final String equipes = _write("equipes.csv", HEADER + "5;Hiboux;;H;Petit;;0;Roux;Léa\n6;Chouettes;;H;G2;;0;Blanc;Noé\n");
        final String puces = _write("puces.csv", "Puce;\n2100001\n2100002\n");
        final Raid raid = EquipeTestRaid.create();

        final BadFileContent error = assertThrows(BadFileContent.class,
                () -> CsvEquipeHelper.importEquipesFromEquipeAndPuceFile(raid, equipes, puces, Map.of("G1", 1)));

        assertEquals(L10n.getString("csv_equipe_helper.specific_error.not_enough_puce"), error.getMessage());
        // Once the import reports not_enough_puce, no team is added, not even the first.
        assertEquals(0, raid.getEquipeVector().size());
    }

    private String _write(String name, String content) throws IOException {
        final Path path = _dir.resolve(name);
        // Written in UTF-8 so the accented header names and first names read back as typed.
        Files.writeString(path, content, StandardCharsets.UTF_8);
        return path.toString();
    }
}
