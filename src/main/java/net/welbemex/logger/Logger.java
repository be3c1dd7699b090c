/*
 * Records SportIdent frame data as semicolon-separated lines through one static writer shared by
 * all callers. open must come first: it closes any writer already held, then targets a dated CSV
 * file in the given directory, or a writer that discards everything when the directory is null or
 * the file cannot be opened. log appends and flushes one line per frame, and close releases the
 * writer so later log calls do nothing. The public methods synchronize on the class, so they never
 * interleave on the writer.
 */
package net.welbemex.logger;

import fr.ixvetec.utils.DateTimeUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import net.welbemex.dataframe.SportIdentDataFrame;
import net.welbemex.dataframe.SportIdentPunch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Responsable de l'enregistrement des informations lues depuis la base SportIdent
 */
public class Logger {

    /**
     * Instance du logger
     */
    private static Writer _logger;

    /**
     * Enregistre les informations d'un poinçonnage
     * Si le logger n'a pas été préalablement ouvert rien ne se passe
     *
     * @param dataFrame Trame SportIdent à enregistrer
     */
    public synchronized static void log(SportIdentDataFrame dataFrame) {
        // Before open or after close, the frame is dropped without being read.
        if (_logger == null) {
            return;
        }
        String siNumber = dataFrame.getSiNumber();
        // Field order is SI number, start time, finish time, then one code;timestamp pair per
        // punch, so a frame with two punches gives seven fields.
        StringBuilder line = new StringBuilder(siNumber);
        long startTime = dataFrame.getStartTimeInMs();
        line.append(";").append(startTime);
        long finishTime = dataFrame.getFinishTimeInMs();
        line.append(";").append(finishTime);
        SportIdentPunch[] punches = dataFrame.getPunches();
        for (SportIdentPunch punch: punches) {
            long date = punch.timestamp();
            line.append(";").append(punch.code()).append(";").append(date);
        }
        line.append(System.lineSeparator());
        try {
            _logger.write(line.toString());
            // Flushing after every line keeps the buffered file up to date even if close is never
            // called.
            _logger.flush();
        } catch (IOException ignore) {
            // On n'y peut rien, on oublie la log
        }
    }

    /**
     * Ouvre le logger
     * <p>
     * En appelant cette fonction, le logger est de facto ouvert. S'il l'impossible d'enregistrer dans un fichier,
     * un faux logger « poubelle » est utilisé.
     *
     * @param directory Nom du répertoire de base (ou null si désactivé)
     */
    public synchronized static void open(String directory) {
        // Closing first writes out the previous writer's buffer and releases its file before it is
        // replaced.
        if (_logger != null) {
            close();
        }
        if (directory == null) {
            _openNullLogger();
        } else {
            _openFileLogger(directory);
        }
    }

    /**
     * Ferme le fichier de log
     */
    public synchronized static void close() {
        if (_logger != null) {
            try {
                _logger.close();
            } catch (IOException ignore) {
                // Tant pis
            } finally {
                // Cleared in finally so a failed close still leaves the logger closed and ready to
                // reopen.
                _logger = null;
            }
        }
    }

    /**
     * Ouvre le logger sur un fichier
     *
     * @param filePath Nom du fichier de trace
     */
    @VisibleForTesting
    static void openFileLogger(String filePath) throws IOException {
        // Opened in append mode, so an existing file with this name is extended rather than
        // truncated.
        _logger = new BufferedWriter(new FileWriter(filePath, true));
    }

    /**
     * Ouvre un logger « fictif »
     */
    private static void _openNullLogger() {
        _logger = new NullWriter();
    }

    @VisibleForTesting
    private static void _openFileLogger(String directory) {
        String date = DateTimeUtils.getCurrentLocaleDateAsString();
        String filename = "log-" + date + ".csv";
        String filePath = directory + File.separator + filename;
        try {
            openFileLogger(filePath);
        } catch (IOException ignore) {
            // The fallback keeps _logger non-null, so log goes on as a no-op rather than behaving
            // as if open had never been called.
            _openNullLogger();
        }
    }

    /**
     * Représente un stream basé sur un « /dev/null »
     * Utilisé lorsque la log est désactivée ou que le fichier de log n'a pas pu être créé.
     */
    private static class NullWriter extends Writer {
        @Override
        public void write(char @NotNull [] text, int off, int len) {
            // Ne rien faire
        }

        @Override
        public void flush() {
            // Ne rien faire
        }

        @Override
        public void close() {
            // Ne rien faire
        }
    }
}
