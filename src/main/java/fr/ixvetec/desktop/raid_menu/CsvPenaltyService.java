/*
 * Reads and writes penalty lists as UTF-8 CSV text. Export writes the table model's header line,
 * then each data line, each followed by the platform line separator. Import builds one Penalite
 * named after the file's base name and attached to the given parcours and etape, adds an
 * individual penalty for each data row with at least four fields and a points or time value, and
 * hands the result to the presenter only if the whole file parses. Times in the fifth field are
 * converted from [-]HH:MM:SS to signed seconds by the private helpers. The import reads the first
 * points/time pair only, so an exported table of several categories gives back its first one.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.utils.FileUtils;
import fr.ixvetec.utils.NumberUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Service d'import/export de pénalités en CSV.
 */
final class CsvPenaltyService {

    /**
     * Enregistre la liste des pénalités sur le disque dur.
     * @param model Model décrivant la table contenant la liste des pénalités
     * @param filename Le nom du fichier dans lequel effectuer l'export.
     * @throws IOException Si le fichier ne peut pas être créé du fait d'un problème
     *                     de permissions ou de système de fichiers.
     * @see     PenaliteTableModel#getDataCSV()
     */
    static void exportPenalties(final PenaliteTableModel model, final String filename) throws IOException {
        final File file = new File(filename);
        // With no options, Files.newOutputStream creates the file or truncates an existing one;
        // try-with-resources closes the writer even when a write fails.
        try (final Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            final String contents = model.getHeaderAsCsv();
            writer.write(contents, 0, contents.length());
            writer.write(System.lineSeparator());
            final String[] lines = model.getDataCSV();
            for (final String line : lines) {
                writer.write(line, 0, line.length());
                writer.write(System.lineSeparator());
            }
        }
    }

    /**
     * Crée un objet pénalité directement à partir d'un fichier CSV.
     * @param presenter Le contrôleur de l'ihm principale
     * @param parcours Une référence au parcours associé à la pénalité
     * @param etape Une référence à l'étape associée à la pénalité
     * @param filename Le nom du fichier contenant les pénalités
     * @throws IOException Si une erreur intervient lors de la lecture du fichier
     */
    static void importFromCsv(final RaidMenuPresenter presenter, final Parcours parcours, final Etape etape, final String filename) throws IOException {
        final File file = new File(filename);
        // A missing file fails here with a plain IOException, before any reader is opened.
        if (!file.exists()) {
            throw new IOException("Unknown file");
        }
        try (final BufferedReader fileReader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8))) {
            Penalite penalty = new Penalite();
            penalty.setName(FileUtils.getFileBasename(filename));
            penalty.setParcours(parcours);
            penalty.setEtape(etape);

            // The header line is consumed only to detect the delimiter; its column names are never
            // checked.
            String line = fileReader.readLine();        // La première ligne vient d'un fichier CSV, elle contient l'en-tête.
            final String csvDelimiter = FileUtils.extractDelimiterFromCsvHeader(line);
            // The delimiter is compiled as a regular expression, not matched as literal text.
            final Pattern pattern = Pattern.compile(csvDelimiter);
            int rowNumber = 0;
            while ((line = fileReader.readLine()) != null) {
                // Pattern.split drops trailing empty fields, so "a;b;c;10;" gives four fields and
                // is read with no time.
                final String[] row = pattern.split(line.trim());
                // Counts every data line, including skipped short rows, so the row number in an
                // error message is the line's position after the header, starting at 1.
                rowNumber++;
                // Rows with three or fewer fields are skipped silently, and so are rows whose
                // points and time are both empty: an exported table of several categories leaves
                // the first category's cells empty for an équipe penalized only in a later one
                // (split keeps a row[4] after an empty row[3]). Fields 0 and 1 are never read,
                // field 2 supplies the puce ids and field 3 the points, with 0 passed as the
                // default.
                if (row.length > 3 && !(row[3].isEmpty() && row[4].isEmpty())) {
                    final PenaliteIndividuelle individualPenalty = new PenaliteIndividuelle();
                    individualPenalty.setPuceIds(row[2]);
                    individualPenalty.setPoints(NumberUtils.parseInt(row[3], 0));
                    if (row.length > 4 && !row[4].isEmpty()) {
                        // Le temps est présent dans le fichier. Celui-ci est au format [-]HH:MM:SS.
                        try {
                            individualPenalty.setTimeInS(_parseTimeInS(row[4]));
                        } catch(final Exception e) {
                            // Any time parsing failure, such as a missing colon or a non-numeric
                            // part, aborts the whole import with a localized
                            // message carrying the row number, so the presenter never receives a
                            // partial penalty.
                            throw new IOException(L10n.getString("csv_penalty_error1", rowNumber));
                        }
                    }
                    penalty.getPenaliteIndividuelleVector().add(individualPenalty);
                }
            }
            // Runs once, after every row has been read, and only when no exception occurred.
            presenter.replaceImportedPenalty(penalty);
        }
    }


    /**
     * Convertir une durée de temps au format [-]HH:MM:SS en un nombre de secondes.
     * @param time La durée de temps au format [-]HH:MM:SS
     * @return un nombre de secondes.
     */
    @VisibleForTesting
    static int _parseTimeInS(final String time) {
        // The leading minus is removed and the sign applied to the total: "-01:30:05" gives 1*3600
        // + 30*60 + 5 = 5405, returned as -5405; an empty string throws from charAt.
        if (time.charAt(0) == '-') {
            final String unsignedTime = time.substring(1);
            return (_parseHours(unsignedTime) * 3600 + _parseMinutes(unsignedTime) * 60 + _parseSeconds(unsignedTime)) * -1;
        } else {
            return _parseHours(time) * 3600 + _parseMinutes(time) * 60 + _parseSeconds(time);
        }
    }

    /**
     * Récupérer le nombre de secondes d'une durée de temps au format HH:MM:SS.
     * @param temps La durée de temps en HH:MM:SS
     * @return un nombre de secondes.
     */
    private static int _parseSeconds(final String temps) {
        // Seconds are everything after the last colon: "12:05:09" gives 9.
        return Integer.parseInt(temps.substring(temps.lastIndexOf(":") + 1));
    }

    /**
     * Récupérer le nombre de minutes d'une durée de temps au format HH:MM:SS.
     * @param temps La durée de temps en HH:MM:SS
     * @return un nombre de minutes.
     */
    private static int _parseMinutes(final String temps) {
        // Minutes lie between the first and last colon, so exactly two colons are needed; with
        // "10:20" both indexes match, the substring is empty and parseInt throws.
        return Integer.parseInt(temps.substring(temps.indexOf(":") + 1, temps.lastIndexOf(":")));
    }

    /**
     * Récupérer le nombre d'heures d'une durée de temps au format HH:MM:SS.
     * @param temps La durée de temps en HH:MM:SS
     * @return un nombre d'heures.
     */
    private static int _parseHours(final String temps) {
        // Hours are everything before the first colon and have no upper bound: "100:00:00" gives
        // 100, so 360000 seconds in total.
        return Integer.parseInt(temps.substring(0, temps.indexOf(":")));
    }
}
