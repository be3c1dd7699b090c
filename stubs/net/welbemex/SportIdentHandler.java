/*
 * Stand-in for the WelbeMex SportIdent library, which reads card readouts as text lines from a
 * serial port instead of speaking the SportIdent protocol. connect opens the named port with
 * jSerialComm, reports ON to the listener and starts a reader thread. Each line it reads,
 * siNumber;startMs;finishMs;code;ms;code;ms… (the format Logger writes), becomes a
 * SportIdentDataFrame whose times are moved past the zero hour one day at a time; it is logged
 * through Logger when connect was given a directory, then handed to handleEcard. A port that
 * cannot be opened or read, or a line that cannot be read as a card, is reported through
 * notify(ERROR, message). stop closes the port and waits for the reader thread to end.
 */
package net.welbemex;

import com.fazecast.jSerialComm.SerialPort;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.welbemex.dataframe.SportIdentAbstractDataFrame;
import net.welbemex.dataframe.SportIdentDataFrame;
import net.welbemex.dataframe.SportIdentPunch;
import net.welbemex.logger.Logger;

/**
 * Pilote la liaison série avec la base SportIdent et transmet chaque puce lue à son écouteur
 */
public class SportIdentHandler {
    /** Pas d'avancement des heures lues : un jour, en millisecondes */
    private static final long ONE_DAY_IN_MS = 86_400_000L;

    private final SportIdentListener _listener;

    /** Heure zéro de la course, en millisecondes depuis minuit */
    private long _zeroHourInMs;

    /** Port ouvert par le dernier connect, null une fois arrêté */
    private volatile SerialPort _port;

    private Thread _readerThread;

    public SportIdentHandler(SportIdentListener listener) {
        _listener = listener;
    }

    /**
     * Fixe l'heure zéro : toute heure lue antérieure à celle-ci est reportée au lendemain
     *
     * @param zeroHourInMs L'heure zéro en millisecondes depuis minuit
     */
    public void setZeroHourInMilliseconds(long zeroHourInMs) {
        _zeroHourInMs = zeroHourInMs;
    }

    /**
     * Ouvre le port et lit les puces, sans les enregistrer
     *
     * @param portName Le nom du port série
     * @throws com.fazecast.jSerialComm.SerialPortInvalidPortException si le nom ne désigne aucun port
     */
    public void connect(String portName) {
        _connect(portName, false, null);
    }

    /**
     * Ouvre le port et lit les puces, en les enregistrant par {@link Logger} dans le répertoire donné
     *
     * @param portName  Le nom du port série
     * @param directory Le répertoire du fichier de log (null : pas de fichier)
     * @throws com.fazecast.jSerialComm.SerialPortInvalidPortException si le nom ne désigne aucun port
     */
    public void connect(String portName, String directory) {
        _connect(portName, true, directory);
    }

    /**
     * Ferme le port et attend la fin de la lecture
     */
    public void stop() {
        SerialPort port = _port;
        // Cleared first, so the reader thread takes the end of its stream as a stop, not an error.
        _port = null;
        if (port != null) {
            port.closePort();
        }
        if (_readerThread != null) {
            try {
                _readerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            _readerThread = null;
        }
    }

    private void _connect(String portName, boolean logging, String directory) {
        SerialPort port = SerialPort.getCommPort(portName);
        if (!port.openPort()) {
            _listener.notify(CommStatus.ERROR, "Cannot open port " + portName + " (error " + port.getLastErrorCode() + ")");
            return;
        }
        // Semi-blocking with no timeout: a read waits for at least one byte, and returns the end
        // of the stream once the port is closed.
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
        if (logging) {
            Logger.open(directory);
        }
        _port = port;
        _listener.notify(CommStatus.ON);
        _readerThread = new Thread(() -> _read(port, logging), "SportIdent " + portName);
        _readerThread.setDaemon(true);
        _readerThread.start();
    }

    private void _read(SerialPort port, boolean logging) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(port.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                SportIdentDataFrame dataFrame;
                try {
                    dataFrame = _toDataFrame(line.trim());
                } catch (RuntimeException e) {
                    _listener.notify(CommStatus.ERROR, "Unreadable card line: " + line);
                    continue;
                }
                if (logging) {
                    Logger.log(dataFrame);
                }
                _listener.handleEcard(dataFrame);
            }
            // The stream ends when stop closes the port; otherwise the port was lost.
            if (_port == port) {
                _listener.notify(CommStatus.ERROR, "Port " + port.getSystemPortName() + " closed");
            }
        } catch (IOException e) {
            if (_port == port) {
                _listener.notify(CommStatus.ERROR, e.getMessage());
            }
        } finally {
            port.closePort();
            if (logging) {
                Logger.close();
            }
        }
    }

    /**
     * Lit une ligne siNumber;startMs;finishMs;code;ms;code;ms…
     */
    private SportIdentDataFrame _toDataFrame(String line) {
        String[] fields = line.split(";");
        long startTime = _toRaceTime(Long.parseLong(fields[1]));
        long finishTime = _toRaceTime(Long.parseLong(fields[2]));
        SportIdentPunch[] punches = new SportIdentPunch[(fields.length - 3) / 2];
        for (int ii = 0; ii < punches.length; ii++) {
            int code = Integer.parseInt(fields[3 + 2 * ii]);
            long timestamp = _toRaceTime(Long.parseLong(fields[4 + 2 * ii]));
            punches[ii] = new SportIdentPunch(code, timestamp);
        }
        return new SportIdentDataFrame(fields[0], startTime, finishTime, punches);
    }

    /**
     * Reporte au lendemain, autant de fois qu'il le faut, une heure antérieure à l'heure zéro, comme
     * le fait l'application pour l'heure d'arrivée saisie à la main ; une heure négative (absente)
     * reste telle quelle.
     */
    private long _toRaceTime(long timeInMs) {
        return (timeInMs < 0) ? timeInMs : SportIdentAbstractDataFrame.advanceTimePast(timeInMs, _zeroHourInMs, ONE_DAY_IN_MS);
    }
}
