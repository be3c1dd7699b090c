/*
 * Writes a result table to a CSV file in UTF-8: one header line, then one line per row, each ended
 * by the platform line separator, with the field text built by DataTableModel.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class CsvWriter {
    /**
     * Turns every double quote into a single quote, so that a value can sit inside the double
     * quotes that DataTableModel puts around each field without ending it early.
     */
    public static String replaceQuotationMarks(String columnNames) {
        return columnNames.replace("\"", "'");
    }

    static void export(DataTableModel resultTableModel, boolean withTeammates, File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            // First write column names
            String csvText = resultTableModel.generateHeaderAsCsv(withTeammates);
            writer.write(csvText);
            writer.write(System.lineSeparator());
            // And then writes data
            for (String row : resultTableModel.generateDataAsCsv(withTeammates)) {
                writer.write(row);
                writer.write(System.lineSeparator());
            }
        } catch (IOException e) {
            // Any failure while opening, writing or closing is rethrown as a new IOException whose
            // localized message carries the original exception's class name and message; the
            // original is not attached as its cause.
            throw new IOException(L10n.getString(
                    "result_panel.csv_writer.error", e.getClass().getName(), e.getMessage()));
        }
    }
}
