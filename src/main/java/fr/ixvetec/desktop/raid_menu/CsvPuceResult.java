/*
 * Reads and writes CSV files of chip results for a raid. Export writes a localized header, then
 * one line per result taken from toCSV. The standard import checks every row against the raid's
 * parcours and teams and stops with InvalidCsvDataException, carrying the file line number, at the
 * first mismatch. The Vikazimut import builds chip ids from bib numbers, creates missing teams in
 * the given variante and files every result under the given etape. Both imports take the delimiter
 * from the header line and store each row through raid.addOrReplacePuceResult.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.PuceResultVector;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * La gestion de l'importation/exportation des résultats de puces
 */
public final class CsvPuceResult {
    /**
     * Private so the class, which has only static members, is never instantiated.
     */
    private CsvPuceResult() {
    }

    /**
     * Exporte les résultats de puces
     */
    static void exportToFile(PuceResultVector puceResults, String absoluteFilename) {
        File file = new File(absoluteFilename);

        // Files.newOutputStream with no options creates the file or truncates an existing one; the
        // writer encodes in UTF-8 and try-with-resources closes it even on error.
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            String header = L10n.getString("csv_puce_result_header");
            writer.write(header);
            writer.write(System.lineSeparator());
            for (PuceResult puceResult : puceResults) {
                String text = puceResult.toCSV();
                writer.write(text);
                writer.write(System.lineSeparator());
            }
        } catch (IOException e) {
            // The IOException is not rethrown: the caller returns normally and only the beep and
            // dialog report the failure, possibly after some lines were already written.
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(
                    IxveTec.getRootFrame(),
                    L10n.getString("csv_puce_result_error1", e.getClass().getName(), e.getMessage())
            );
        }
    }

    /**
     * Importer un résultat de puces
     */
    static void importFromFile(Raid raid, String filename) throws IOException, ParseException, InvalidCsvDataException {
        File file = new File(filename);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8))) {
            // Le délimiteur est déduit de la ligne d'en-tête
            String line = reader.readLine();
            int lineCounter = 1;
            String delimiter = FileUtils.extractDelimiterFromCsvHeader(line);
            while ((line = reader.readLine()) != null) {
                lineCounter++;
                // String.split treats the delimiter as a regular expression and drops trailing
                // empty fields.
                String[] rowTextParts = line.trim().split(delimiter);

                PuceResult puceResult = new PuceResult();
                // Expected columns: 0 parcours name, 1 etape name, 2 dossard, 3 team name, 4
                // category short name, 5 chip id, 6 start time, 7 finish time, then pairs of
                // beacon code and passage time from column 8.
                Parcours parcours = raid.getParcoursFromName(rowTextParts[0]);
                if (parcours == null) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error0", rowTextParts[0]), lineCounter);
                }
                puceResult.setParcours(parcours);
                puceResult.setEtape(parcours.getEtape(rowTextParts[1]));

                String puceId = rowTextParts[5];
                // The team is looked up only among the teams of the parcours named in column 0, so
                // a chip registered under another parcours is reported as unknown.
                Equipe equipe = parcours.getEquipeFromPuceId(puceId);
                String dossard = rowTextParts[2];
                if (equipe == null) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error4", puceId, dossard), lineCounter);
                }
                // The dossard must match exactly, while the team name and category below are
                // compared ignoring case.
                if (!dossard.equals(equipe.getDossard())) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error1", dossard, equipe.getDossard()), lineCounter);
                }
                puceResult.setEquipe(equipe);

                String equipeName = rowTextParts[3];
                if (!equipeName.equalsIgnoreCase(equipe.getName())) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error2", equipeName, equipe.getDossard()), lineCounter);
                }
                String categorie = rowTextParts[4];
                if (!categorie.equalsIgnoreCase(equipe.getCategorie().getShortName())) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error3", categorie, equipe.getDossard()), lineCounter);
                }
                puceResult.getPuceElectronique().setId(puceId);

                puceResult.getPuceElectronique().setStartTime(DateTimeUtils.parseLocalTime(rowTextParts[6]));
                puceResult.getPuceElectronique().setFinishTime(DateTimeUtils.parseLocalTime(rowTextParts[7]));

                // Second ownership check, made directly against the team's own list of chip ids.
                boolean puceBelongToEquipe = _doesPuceBelongToEquipe(equipe, puceResult.getPuceElectronique().getId());
                if (!puceBelongToEquipe) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error4", puceResult.getPuceElectronique().getId(), equipe.getDossard()), lineCounter);
                }
                List<Partiel> partiels = new ArrayList<>();
                // Integer division ignores an unpaired last field: 13 fields give (13 - 8) / 2 = 2
                // pairs, read from columns 8-9 and 10-11, and column 12 is dropped. A non-numeric
                // code throws NumberFormatException.
                for (int i = 0; i < (rowTextParts.length - 8) / 2; i++) {
                    Partiel partiel = new Partiel(Integer.parseInt(rowTextParts[8 + i * 2]), DateTimeUtils.parseLocalTime(rowTextParts[9 + i * 2]));
                    partiels.add(partiel);
                }
                puceResult.getPuceElectronique().setPartiels(partiels);

                raid.addOrReplacePuceResult(puceResult);
            }
        }
    }

    /**
     * Importer un fichier CSV d'un resultat de puces au format Vikazimuth.
     *
     * @return la liste des equipes qui ont été créées ou qui ont reçu une nouvelle puce
     */
    static List<Equipe> importFromVikazimutFile(Raid raid, Etape currentEtape, Variante currentVariante, String filename) throws IOException, ParseException, InvalidCsvDataException {
        File file = new File(filename);
        // Files.readAllLines decodes as UTF-8; an empty file yields an empty list and an empty
        // result.
        List<String> lines = Files.readAllLines(file.toPath());
        if (lines.isEmpty()) {
            return new ArrayList<>();
        }
        // Le délimiteur est déduit de la ligne d'en-tête
        String delimiter = _readHeaderAndExtractDelimiter(lines.get(0));
        List<Equipe> equipes = new ArrayList<>();
        // Starts at 1 to skip the header; i + 1 is the file line number used in error messages.
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i);
            // Colonne 0 : dossard, suivi éventuellement de "-" et de l'index de l'équipier.
            // Colonnes 1 et 2 : heures de départ et d'arrivée.
            // Ensuite : paires (code de balise, heure de passage).
            String[] rowTextParts = line.trim().split(delimiter);
            // For example "12-2" splits into dossard "12" and team member 2, while "12" alone
            // gives member 0.
            String trackNickname = rowTextParts[0].trim();
            String[] dossardParts = trackNickname.split("-");
            String dossard = dossardParts[0];
            try {
                // Parsed only to reject a non-numeric dossard; the value itself is not kept.
                Integer.parseInt(dossard);
            } catch (NumberFormatException ignored) {
                throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error5"), i + 1);
            }
            int equipierIndex = _extractEquipier(dossardParts);
            String puceId = _encodePuceId(dossard, equipierIndex);
            Equipe equipe = getOrCreateEquipeFromDossard(raid, currentVariante, dossard, puceId, equipierIndex, equipes);
            // A null team means this chip is already known, so the row is skipped and no result is
            // stored for it.
            if (equipe == null) {
                continue;
            }

            PuceResult puceResult = _createPuceResult(raid, currentEtape, equipe, puceId, rowTextParts);
            raid.addOrReplacePuceResult(puceResult);
        }
        return equipes;
    }

    /**
     * Création de la puce et de ses résultats
     */
    @NotNull
    private static PuceResult _createPuceResult(Raid raid, Etape currentEtape, Equipe equipe, String puceId, String[] rowTextParts) throws ParseException {
        // The parcours comes from the team, and the etape is always the current one, since this
        // format carries neither.
        Parcours parcours = raid.getParcoursOfEquipe(equipe);

        PuceResult puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        puceResult.setEtape(currentEtape);
        puceResult.setEquipe(equipe);
        puceResult.getPuceElectronique().setId(puceId);

        String startTime = rowTextParts[1];
        String finishTime = rowTextParts[2];
        puceResult.getPuceElectronique().setStartTime(DateTimeUtils.parseLocalTime(startTime));
        puceResult.getPuceElectronique().setFinishTime(DateTimeUtils.parseLocalTime(finishTime));

        List<Partiel> partiels = new ArrayList<>();
        int dataColumn = 3;
        // Pairs start at column 3: 8 fields give (8 - 3) / 2 = 2 pairs, read from columns 3-4 and
        // 5-6, and the unpaired column 7 is ignored.
        for (int r = 0; r < (rowTextParts.length - 3) / 2; r++) {
            Partiel partiel = new Partiel(Integer.parseInt(rowTextParts[3 + r * 2]), DateTimeUtils.parseLocalTime(rowTextParts[4 + r * 2]));
            partiels.add(partiel);
        }
        puceResult.getPuceElectronique().setPartiels(partiels);
        return puceResult;
    }


    /**
     * Créer une équipe à partir de son dossard si elle n'existe pas.
     * L'ajoute au raid et le retourne.
     * Retourne null si la puce est déjà connue de l'équipe existante.
     */
    private static Equipe getOrCreateEquipeFromDossard(Raid raid, Variante currentVariante, String dossard, String puceId, int equipierIndex, List<Equipe> equipes) {
        // A new team takes the dossard as both name and dossard, the first category of the raid,
        // this chip, and joins the current variante.
        Equipe equipe = raid.getEquipeFromDossard(dossard);
        if (equipe == null) {
            equipe = new Equipe(raid.getPuceResultVector());
            equipe.setName(dossard);
            equipe.setDossard(dossard);

            // Catégorie par défaut : la première du raid
            Categorie categorie = raid.getCategorieVector().get(0);
            equipe.setCategorie(categorie);

            equipe.addPuceId(puceId);

            raid.addEquipe(currentVariante, equipe);
            equipes.add(equipe);
        } else {
            // For member 0 the chip is attached only while the team has no chip yet; any other
            // member's chip is attached unless the team already holds it. The returned list can
            // therefore contain the same team once per chip it received.
            if (equipierIndex == 0) {
                if (equipe.getPuceIds().isEmpty()) {
                    equipe.addPuceId(puceId);
                    equipes.add(equipe);
                } else {
                    return null;
                }
            } else {
                if (!equipe.containsPuceId(puceId)) {
                    equipe.addPuceId(puceId);
                    equipes.add(equipe);
                } else {
                    return null;
                }
            }
        }
        return equipe;
    }

    @VisibleForTesting
    static int _extractEquipier(String[] dossardParts) {
        // Defaults to 0 when the bib has no suffix; only the part after the first "-" is read, so
        // "12-3-4" gives 3.
        int equipierIndex = 0;
        if (dossardParts.length > 1) {
            equipierIndex = Integer.parseInt(dossardParts[1]);
        }
        return equipierIndex;
    }

    /**
     * Encode l'id de la puce
     */
    @VisibleForTesting
    static String _encodePuceId(String dossardAsString, int equipierIndex) {
        int dossard = Integer.parseInt(dossardAsString);
        // The member index sits in the hundred-thousands digit: dossard 12 with member 2 gives
        // 10000000 + 12 + 200000 = 10200012.
        int puceId = 10000000 + dossard + equipierIndex * 100000;
        return "" + puceId;
    }

    /**
     * Lit le header d'un fichier CSV pour l'analyser
     * et en retourne le délimiteur
     */
    @NotNull
    private static String _readHeaderAndExtractDelimiter(String lines) {
        return FileUtils.extractDelimiterFromCsvHeader(lines);
    }

    /**
     * Retourne vrai si la puce appartient à l'équipe
     */
    private static boolean _doesPuceBelongToEquipe(Equipe equipe, String puceId) {
        // Linear scan with exact string equality; an empty list or a null chip id gives false.
        for (String puceId1 : equipe.getPuceIds()) {
            if (puceId1.equals(puceId)) {
                return true;
            }
        }
        return false;
    }
}
