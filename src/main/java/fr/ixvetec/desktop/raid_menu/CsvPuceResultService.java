/*
 * Reads and writes puce results as delimited text and attaches the imported ones to a Raid. Every
 * import takes its delimiter from the first line and splits each later trimmed line with it as a
 * regular expression. It builds a PuceResult from fixed columns plus trailing partiel pairs and
 * hands it to raid.addOrReplacePuceResult. The full import checks each row against an existing
 * equipe and stops at the first bad row. The track import may create equipes and derives their
 * puce ids from the dossard, while the log import skips rows whose puce id is unknown. Export
 * writes one toCSV line per result under a localized header.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.domain.result.puce.PuceResultVector;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.FileEncodingDetector;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

public final class CsvPuceResultService {

    private CsvPuceResultService() {
    }

    /**
     * Writes UTF-8 text with the platform line separator, creating or truncating the file. An
     * IOException is not rethrown: it beeps and shows ERROR_115 with the exception class and
     * message, so callers cannot tell that the export failed.
     */
    static void exportToFile(PuceResultVector puceResults, String absoluteFilename) {
        var file = new File(absoluteFilename);
        try (var writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            var header = L10n.getString("csv_puce_result_header");
            writer.write(header);
            writer.write(System.lineSeparator());
            for (var puceResult : puceResults) {
                var text = puceResult.toCSV();
                writer.write(text);
                writer.write(System.lineSeparator());
            }
        } catch (IOException e) {
            SwingGui.beep();
            ErrorPane.show(SwingGui.getRootFrame(), ErrorCode.ERROR_115, e.getClass().getName(), e.getMessage());
        }
    }

    /**
     * Expected columns are parcours name, etape, dossard, equipe name, categorie short name, puce
     * id, start time and finish time, followed by number/time pairs for partiels. Rows are added
     * one at a time, so when a later row throws, the results of earlier rows stay in the raid.
     * Time text that does not parse surfaces as a ParseException from _parseTimeInMs.
     */
    static void importFromFile(Raid raid, String filename) throws IOException, ParseException, InvalidCsvDataException {
        // The encoding is detected rather than assumed, and the reader decodes the whole file with
        // it.
        var encoding = FileEncodingDetector.detectEncoding(filename);
        var file = new File(filename);
        try (var reader = new BufferedReader(new FileReader(file, encoding))) {
            String line;
            var lineCounter = 1;
            line = reader.readLine();
            // The header is read only to learn the delimiter and is never parsed as data. The
            // delimiter text then serves as a regular expression for Pattern.split.
            var delimiter = FileUtils.extractDelimiterFromCsvHeader(line);
            var pattern = Pattern.compile(delimiter);
            while ((line = reader.readLine()) != null) {
                lineCounter++;
                String[] rowTextParts = pattern.split(line.trim());

                var puceResult = new PuceResult();

                var parcours = raid.getParcoursFromName(rowTextParts[0]);
                if (parcours == null) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error0", rowTextParts[0]), lineCounter);
                }

                puceResult.setParcours(parcours);
                var etape = parcours.getEtape(rowTextParts[1]);
                puceResult.setEtape(etape);

                var puceId = rowTextParts[5];
                // The equipe is found from the puce id inside the named parcours. Dossard, name
                // and categorie in the row are then only cross-checked against it: the dossard
                // must match exactly, and the other two are compared ignoring case.
                var equipe = parcours.getEquipeFromPuceId(puceId);
                if (equipe == null) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error7", puceId), lineCounter);
                }
                var dossard = rowTextParts[2];
                if (!dossard.equals(equipe.getDossard())) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error1", dossard, equipe.getDossard()), lineCounter);
                }
                puceResult.setEquipe(equipe);
                var equipeName = rowTextParts[3];
                if (!equipeName.equalsIgnoreCase(equipe.getName())) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error2", equipeName, equipe.getDossard()), lineCounter);
                }
                var categorie = rowTextParts[4];
                if (!categorie.equalsIgnoreCase(equipe.getCategorie().getShortName())) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error3", categorie, equipe.getDossard()), lineCounter);
                }

                puceResult.getPuceElectronique().setId(puceId);

                var startTimeInMs = _parseTimeInMs(rowTextParts[6]);
                puceResult.getPuceElectronique().setStartTimeInMs(startTimeInMs);

                var finishTimeInMs = _parseTimeInMs(rowTextParts[7]);
                puceResult.getPuceElectronique().setFinishTimeInMs(finishTimeInMs);

                // A second check after the lookup by puce id: the id must also appear in the
                // equipe's own puce id list.
                var puceBelongToEquipe = _doesPuceBelongToEquipe(equipe, puceResult.getPuceElectronique().getId());
                if (!puceBelongToEquipe) {
                    throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error4", puceResult.getPuceElectronique().getId(),
                            equipe.getDossard()), lineCounter);
                }

                var partiels = new ArrayList<Partiel>();
                // Pairs start at column 8, and integer division drops a lone trailing column. So
                // 12 columns give (12-8)/2 = 2 partiels, and 11 columns give 1.
                for (var i = 0; i < (rowTextParts.length - 8) / 2; i++) {
                    var partiel = new Partiel(Integer.parseInt(rowTextParts[8 + i * 2]), _parseTimeInMs(rowTextParts[9 + i * 2]));
                    partiels.add(partiel);
                }
                puceResult.getPuceElectronique().setPartiels(partiels);

                raid.addOrReplacePuceResult(puceResult);
            }
        }
    }

    /**
     * Each data row starts with a nickname such as "12-3". The part before the first hyphen is the
     * dossard and must be an integer, and the optional second part is the equipier number. Times
     * in columns 1 and 2 and in the partiel pairs are offsets added to the etape start time.
     * Returns how many rows were stored; a row whose puce already has a result for this parcours
     * and etape is skipped.
     */
    static int importFromVikazimutTracks(Raid raid, Parcours parcours, Etape currentEtape, Variante currentVariante, String filename) throws IOException, NumberFormatException, InvalidCsvDataException {
        var file = new File(filename);
        var lines = Files.readAllLines(file.toPath());
        if (lines.isEmpty()) {
            return 0;
        }
        var delimiter = FileUtils.extractDelimiterFromCsvHeader(lines.get(0));
        var pattern = Pattern.compile(delimiter);
        var etapeStartTimeInMs = currentEtape.getStartTimeInMs();
        var numberOfImportedEquipes = 0;
        for (var i = 1; i < lines.size(); i++) {
            var line = lines.get(i);
            String[] rowTextParts = pattern.split(line.trim());
            var trackNickname = rowTextParts[0].trim();
            String[] dossardParts = trackNickname.split("-");
            var dossard = dossardParts[0];
            try {
                Integer.parseInt(dossard);
            } catch (NumberFormatException ignored) {
                // Reports i + 1 because i is a zero-based index into lines, which include the
                // header, giving a 1-based file line number.
                throw new InvalidCsvDataException(L10n.getString("csv_puce_result_import_error5"), i + 1);
            }
            var equipier = _extractEquipier(dossardParts);
            var puceId = _encodePuceId(dossard, equipier);
            // A null equipe means this puce already has a result for the parcours and etape, so
            // the row is neither stored nor counted.
            var equipe = getOrCreateEquipeFromDossard(raid, parcours, currentVariante, currentEtape, dossard, puceId, equipier);
            if (equipe != null) {
                var puceResult = _createPuceResult(raid, currentEtape, equipe, puceId, rowTextParts, etapeStartTimeInMs);
                raid.addOrReplacePuceResult(puceResult);
                numberOfImportedEquipes++;
            }
        }
        return numberOfImportedEquipes;
    }

    /**
     * Log rows hold the puce id in column 0, then start time, finish time and partiel pairs. These
     * are used as absolute values because the etape offset passed is 0. The loop starts at the
     * first line, so the header line goes through the same puce id lookup. Only puce ids known to
     * currentVariante yield results, others are skipped without error, and the method returns the
     * number of stored rows.
     */
    static int importFromLogFile(Raid raid, Etape currentEtape, Variante currentVariante, String filename) throws IOException, NumberFormatException {
        var file = new File(filename);
        var lines = Files.readAllLines(file.toPath());
        if (lines.isEmpty()) {
            return 0;
        }
        var delimiter = FileUtils.extractDelimiterFromCsvHeader(lines.get(0));
        var pattern = Pattern.compile(delimiter);
        var numberOfImportedEquipes = 0;
        for (var line : lines) {
            String[] rowTextParts = pattern.split(line.trim());
            var puceId = rowTextParts[0];
            var equipe = currentVariante.getEquipeFromPuceId(puceId);
            if (equipe != null) {
                var puceResult = _createPuceResult(raid, currentEtape, equipe, puceId, rowTextParts, 0);
                raid.addOrReplacePuceResult(puceResult);
                numberOfImportedEquipes++;
            }
        }
        return numberOfImportedEquipes;
    }

    @VisibleForTesting
    static int _extractEquipier(String[] dossardParts) {
        var equipier = 0;
        if (dossardParts.length > 1) {
            equipier = Integer.parseInt(dossardParts[1]);
        }
        return equipier;
    }

    @VisibleForTesting
    static String _encodePuceId(String dossardAsString, int equipier) {
        var dossard = Integer.parseInt(dossardAsString);
        var puceId = 10000000 + dossard + equipier * 100000;
        return puceId + "";
    }

    @NotNull
    private static PuceResult _createPuceResult(Raid raid, Etape currentEtape, Equipe equipe, String puceId, String[] rowTextParts, long etapeStartTime) throws NumberFormatException {
        var parcours = raid.getParcoursOfEquipe(equipe);
        var puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        puceResult.setEtape(currentEtape);
        puceResult.setEquipe(equipe);
        puceResult.getPuceElectronique().setId(puceId);
        var startTime = Long.parseLong(rowTextParts[1]);
        var finishTime = Long.parseLong(rowTextParts[2]);
        puceResult.getPuceElectronique().setStartTimeInMs(startTime + etapeStartTime);
        puceResult.getPuceElectronique().setFinishTimeInMs(finishTime + etapeStartTime);
        var partiels = new ArrayList<Partiel>();
        var firstDataColumn = 3;
        for (var r = 0; r < (rowTextParts.length - firstDataColumn) / 2; r++) {
            var partiel = new Partiel(Integer.parseInt(rowTextParts[firstDataColumn + r * 2]), Long.parseLong(rowTextParts[firstDataColumn + r * 2 + 1]) + etapeStartTime);
            partiels.add(partiel);
        }
        puceResult.getPuceElectronique().setPartiels(partiels);
        return puceResult;
    }

    /**
     * Returns the equipe the result belongs to, or null when the row must be skipped. An unknown
     * dossard creates an equipe named after the dossard, in the raid's first categorie, holding
     * only this puce id, and adds it to currentVariante. For a known dossard, a new puce id goes
     * through setPuceIds when equipier is 0 and through addPuceId otherwise. An id already on the
     * equipe is accepted only if no result exists yet for this parcours, etape and puce.
     */
    private static Equipe getOrCreateEquipeFromDossard(Raid raid, Parcours parcours, Variante currentVariante, Etape currentEtape, String dossard, String puceId, int equipier) {
        var equipe = raid.getEquipeFromDossard(dossard);
        if (equipe == null) {
            equipe = new Equipe(raid.getPuceResultVector());
            equipe.setName(dossard);
            equipe.setDossard(dossard);
            equipe.setCategorie(raid.getCategorieVector().get(0));

            equipe.addPuceId(puceId);
            raid.addEquipe(currentVariante, equipe);

            return equipe;
        } else {
            var isEquipeWithOnlyOneEquipier = equipier == 0;
            if (isEquipeWithOnlyOneEquipier) {
                if (equipe.getPuceIds().isEmpty()) {
                    equipe.setPuceIds(puceId);
                    return equipe;
                } else {
                    if (!equipe.containsPuceId(puceId)) {
                        equipe.setPuceIds(puceId);
                        return equipe;
                    } else {
                        // The lookup uses the parcours passed by the caller, not the one
                        // _createPuceResult later derives from the equipe.
                        var puceResult = raid.getPuceResultVector().getPuceResult(parcours, currentEtape, puceId);
                        if (puceResult == null) {
                            // equipe exists but this particulare puce has not been imported so it's ok to import it
                            return equipe;
                        } else {
                            return null;
                        }
                    }

                }
            } else {
                if (!equipe.containsPuceId(puceId)) {
                    equipe.addPuceId(puceId);
                    return equipe;
                } else {
                    var puceResult = raid.getPuceResultVector().getPuceResult(parcours, currentEtape, puceId);
                    if (puceResult == null) {
                        // equipe exists but this particulare puce has not been imported so it's ok to import it
                        return equipe;
                    } else {
                        return null;
                    }
                }

            }
        }
    }

    /**
     * Reads a time as PuceResult.toCSV writes it: "h:mm:ss", the hours going past 23 for a time
     * moved to a following day, or "-0:00:00" and "--:--" for a time the puce does not have, read
     * back as -1 like a card without that time. DateTimeUtils.parseLocalTimeInMs reads the minutes
     * and seconds, so "9:5" still gives 9:05:00.
     */
    private static long _parseTimeInMs(String time) throws ParseException {
        if (time.startsWith("-")) {
            return -1;
        }
        var hoursAndRest = time.split(":", 2);
        if (hoursAndRest.length < 2 || !hoursAndRest[0].matches("\\d+")) {
            throw new ParseException(time, 0);
        }
        return Long.parseLong(hoursAndRest[0]) * 3_600_000L + DateTimeUtils.parseLocalTimeInMs("0:" + hoursAndRest[1]);
    }

    /**
     * Uses an exact, case-sensitive comparison; an equipe with no puce ids never matches.
     */
    private static boolean _doesPuceBelongToEquipe(Equipe equipe, String puceId) {
        for (var puceId1 : equipe.getPuceIds()) {
            if (puceId1.equals(puceId)) {
                return true;
            }
        }
        return false;
    }
}
