/*
 * Chip reading through the station stand-in, on a pseudo-terminal pair made by socat (the test is skipped
 * without it): the zero hour set in the SportIdent panel, the station started on the chosen port
 * (READY), a card line written on the station side shown as a chip result and logged in the backup
 * folder, then stopped; a typed hour or minute out of range is refused; no port gives ERROR_120, a
 * bad port ERROR_121, a lost port ERROR_139 and stops the reader.
 */
package fr.ixvetec.desktop.sportident_panel;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopDriver.ChipDesk;
import fr.ixvetec.desktop.swing_ext.ErrorCode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets a fresh ChipDesk in its own temporary folder, so the backup logs counted in
 * stationStartsReadsALoggedCardAndStops hold only what that test wrote. The panel and its reader
 * button are found once in setUp and reused by every test.
 */
class SportIdentStationTest {
    @TempDir
    Path _folder;

    private ChipDesk _desk;
    private SportIdentPanelViewImpl _panel;
    /**
     * Found by the tooltip it carries in setUp, before any test has started the reader.
     */
    private JButton _readerButton;
    /**
     * Stays null in tests that never call _startStation, hence the null check in tearDown.
     */
    private Process _socat;

    @BeforeEach
    void setUp() throws Exception {
        _desk = new ChipDesk(_folder);
        _panel = find(_desk.desktop, SportIdentPanelViewImpl.class, p -> true);
        _readerButton = find(_panel, JButton.class,
                b -> L10n.getString("sportident_panel.reader_button.tooltip1").equals(b.getToolTipText()));
    }

    @AfterEach
    void tearDown() throws Exception {
        // The reader is still running here only when a test ended early. The reader is dealt with
        // first, then socat, and the desk is disposed last.
        if (_panel.isSportIdentReaderRunning()) {
            onEdt(_panel::activateSportIdentReader);
        }
        if (_socat != null) {
            _socat.destroy();
        }
        _desk.dispose();
    }

    @Test
    void stationStartsReadsALoggedCardAndStops() throws Exception {
        final String port = _startStation();
        onEdt(() -> {
            // The first spinner found is the hour spinner; setting 10 there is read back as
            // getHours() of the raid's zero hour.
            find(_panel, JSpinner.class, s -> true).setValue(10);
            _choosePort(port);
        });
        assertEquals(10, _desk.raid.getHourZero().getHours());

        later(_readerButton::doClick);
        // waitFor polls until the button shows the stop image; the next line then checks the
        // running flag itself.
        waitFor(() -> _iconName().equals("sportident-stop-24.png"));
        assertTrue(_panel.isSportIdentReaderRunning());

        final String line = "12345;39600000;43200000;31;40800000";
        // Bytes written to the station side of the socat pair come out of the port side the reader
        // holds open; the trailing newline ends the card line.
        try (Writer station = new FileWriter(_folder.resolve("station").toFile())) {
            station.write(line + "\n");
        }
        // The dialog title is built from the chip number that starts the written line, 12345.
        final JDialog dialog = dialog(L10n.getString("sportident_puce_result_dialog.title", "12345"));
        later(button(dialog, "sportident_puce_result_dialog.cancel.button")::doClick);
        // After cancel the chip still appears in the panel as a button labelled 12345; waitFor
        // allows for it being added later.
        waitFor(() -> find(_panel, JButton.class, b -> "12345".equals(b.getText())) != null);

        // Exactly one file whose name starts with log- is expected, and once trimmed of its
        // newline it holds the written line unchanged.
        final File[] logs = _folder.toFile().listFiles((dir, name) -> name.startsWith("log-"));
        assertEquals(1, logs.length);
        assertEquals(line, Files.readString(logs[0].toPath()).trim());

        // click is used rather than later, so the stopped state and the play icon can be asserted
        // as soon as it returns.
        click(_readerButton);
        assertFalse(_panel.isSportIdentReaderRunning());
        assertEquals("sportident-play-24.png", _iconName());
    }

    @Test
    void aTypedZeroHourOrMinuteOutsideItsRangeIsRefused() throws Exception {
        final long zeroTime = _desk.raid.getHourZero().getTimeInMs();
        onEdt(() -> {
            final List<JSpinner> spinners = find(_panel, JSpinner.class);
            // Both fields are the text editors of the two spinners, first the hour and then the
            // minute; text set there is only checked on commitEdit.
            final JFormattedTextField hour = ((JSpinner.DefaultEditor) spinners.get(0).getEditor()).getTextField();
            final JFormattedTextField minute = ((JSpinner.DefaultEditor) spinners.get(1).getEditor()).getTextField();
            hour.setText("24");
            // Both values are out of range: 24 as an hour and 60 as a minute. commitEdit throws
            // ParseException for each, and the spinner keeps its value.
            assertThrows(ParseException.class, hour::commitEdit);
            minute.setText("60");
            assertThrows(ParseException.class, minute::commitEdit);
        });
        // The zero hour in milliseconds is unchanged, so neither refused text reached the raid.
        assertEquals(zeroTime, _desk.raid.getHourZero().getTimeInMs());
    }

    @Test
    void noPortOrABadPortIsRefused() throws Exception {
        // An empty model leaves no port selected, which gives ERROR_120; answer picks the dialog's
        // first option.
        onEdt(() -> find(_panel, JComboBox.class, c -> true).setModel(new DefaultComboBoxModel<>()));
        later(_readerButton::doClick);
        answer(dialog(L10n.getString("error", ErrorCode.ERROR_120.getCode())), 0);

        // The path names a file that was never created in the folder, which gives ERROR_121
        // instead.
        onEdt(() -> _choosePort(_folder.resolve("nothing").toString()));
        later(_readerButton::doClick);
        answer(dialog(L10n.getString("error", ErrorCode.ERROR_121.getCode())), 0);
        assertFalse(_panel.isSportIdentReaderRunning());
    }

    @Test
    void aLostPortFailsTheStationAndStopsTheReader() throws Exception {
        final String port = _startStation();
        onEdt(() -> _choosePort(port));
        later(_readerButton::doClick);
        waitFor(() -> _iconName().equals("sportident-stop-24.png"));

        // Killing socat removes the pseudo-terminals under the open reader. The ERROR_139 dialog
        // must be answered before the reader can be seen stopped, which waitFor then polls for.
        _socat.destroy();
        answer(dialog(L10n.getString("error", ErrorCode.ERROR_139.getCode())), 0);
        waitFor(() -> !_panel.isSportIdentReaderRunning());
    }

    /** Starts socat and returns the port side; the station side is the file "station". */
    private String _startStation() throws Exception {
        final File port = _folder.resolve("port").toFile();
        try {
            // socat links each pty end to a fixed name in the folder; redirectErrorStream merges
            // its error output into its standard output.
            _socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + _folder.resolve("station"))
                    .redirectErrorStream(true).start();
        } catch (IOException e) {
            // ProcessBuilder.start throws IOException when the program cannot be run. The failed
            // assumption then aborts the test as skipped rather than failed.
            assumeTrue(false, "socat is not installed");
        }
        // socat makes the links after start returns, so both must exist before the port path is
        // handed to the panel.
        waitFor(() -> port.exists() && _folder.resolve("station").toFile().exists());
        return port.getPath();
    }

    @SuppressWarnings("unchecked")
    private void _choosePort(String port) {
        // A DefaultComboBoxModel built from an array selects its first element, so the one port
        // given becomes the chosen one. The warning is suppressed because find returns a raw
        // JComboBox.
        find(_panel, JComboBox.class, c -> true).setModel(new DefaultComboBoxModel<>(new String[] {port}));
    }

    private String _iconName() {
        // A description ending in /sportident-stop-24.png yields sportident-stop-24.png. A
        // description with no slash is returned whole, since lastIndexOf gives -1 and substring
        // then starts at 0.
        final String description = ((ImageIcon) _readerButton.getIcon()).getDescription();
        return description.substring(description.lastIndexOf('/') + 1);
    }
}
