/*
 * The raid file jobs from the main window: new raid, open (toolbar, command line, start dialog,
 * recent submenu), save, save as, backup now, automatic backups and quit, each through the toolbar
 * or the file menu with the dialogs they show answered as a user would.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.desktop.setting_menu.RecentProjectsFileHandler;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.raid.Raid;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the file jobs of a real main window against global settings saved before each test, with
 * the working directory and a backup folder under a temporary directory and a raid file freshly
 * written there. Dialogs are answered by handlers registered with whenShown before the action that
 * raises them; shown then waits for that dialog. Preferences are cleared before and after each
 * test so the recent-raids list, read through get(0), holds only what the test put there. The
 * window is opened per test and disposed in tearDown.
 */
class FileJobsTest {
    @TempDir
    Path _directory;
    /**
     * The accented file name checks that non-ASCII paths survive; the tests expect its raid to be
     * named "Raid des Crêtes" with a first parcours "Rouge".
     */
    private Path _raidFile;
    /**
     * Starts empty, so a count of files in it counts backups; one test deletes it to make backup
     * fail.
     */
    private Path _backupDirectory;
    /**
     * Stays null when a test fails before opening a window, hence the null check in tearDown.
     */
    private DesktopViewImpl _desktop;

    @BeforeAll
    static void setUpClass() {
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
    }

    @BeforeEach
    void setUp() throws Exception {
        clearPreferences();
        _backupDirectory = Files.createDirectory(_directory.resolve("bk"));
        final GlobalSettings settings = new GlobalSettings();
        // Defaults are set first so that only the two directories differ from a default
        // configuration.
        settings.setDefaultValues();
        settings.setWorkingDirectoryPath(_directory.toString());
        settings.setBackupDirectoryPath(_backupDirectory.toString());
        PlatformSettingsHandler.saveGlobalSettings(settings);
        _raidFile = writeRaid(_directory, "crêtes.grd");
    }

    @AfterEach
    void tearDown() throws Exception {
        if (_desktop != null) {
            onEdt(_desktop::dispose);
        }
        clearPreferences();
    }

    @Test
    void newRaidAsksToSaveAModifiedRaidAndStartsFromTheCategoryTemplate() throws Exception {
        _desktop = openWindow(_raidFile.toString());
        // Marking the raid modified is what makes "new" ask for confirmation.
        setModified(_desktop);

        // Cancel keeps the open raid, so its single parcours is still listed.
        CompletableFuture<Dialog> prompt = whenShown(L10n.getString("desktop_quit_confirmation_title"), answer(JOptionPane.CANCEL_OPTION));
        click(_toolbarButton("file_panel.new"));
        shown(prompt);
        assertEquals(1, _desktop.getParcoursComboBox().getItemCount());

        // No discards the changes: the new raid has no parcours and nothing to save.
        prompt = whenShown(L10n.getString("desktop_quit_confirmation_title"), answer(JOptionPane.NO_OPTION));
        click(_toolbarButton("file_panel.new"));
        shown(prompt);
        assertEquals(0, _desktop.getParcoursComboBox().getItemCount());
        assertFalse(_toolbarButton("file_panel.save").isEnabled());

        // Never saved: save as from the file menu, without extension.
        final CompletableFuture<Dialog> chooser = whenShown(L10n.getString("desktop.save_as.title"), d -> chooseFile(d, _directory.resolve("nouveau").toFile()));
        // Item 0 of the file menu saves; with no file yet it opens the save-as chooser, and ".grd"
        // is appended to "nouveau".
        click(_fileMenu().getItem(0));
        shown(chooser);
        final Path saved = _directory.resolve("nouveau.grd");
        assertEquals(saved.toString(), RecentProjectsFileHandler.getRecentFilePaths().get(0));
        final Raid raid = readRaid(saved);
        assertEquals(L10n.getString("desktop_presenter.new_raid"), raid.getRaidName());
        // A new raid starts from the category template H, F, X.
        assertEquals(List.of("H", "F", "X"), raid.getCategorieVector().getVector().stream().map(Categorie::getShortName).toList());
    }

    @Test
    void openFromTheStartDialogTheToolbarAndTheCommandLine() throws Exception {
        RecentProjectsFileHandler.addVisitedFileToRecentFiles(_raidFile.toString());
        final Path other = writeRaid(_directory, "autre.grd");
        // With a non-empty recent list and no argument, the start dialog appears; its handler
        // registers the file chooser's handler before pressing the button that opens the chooser.
        final CompletableFuture<Dialog> start = whenShown(L10n.getString("desktop_presenter.recent_raids"), d -> {
            whenShown(L10n.getString("grd_file.title"), c -> chooseFile(c, other.toFile()));
            button(d, "desktop_presenter.other_raid_button").doClick();
        });
        _desktop = openWindow();
        shown(start);
        waitForRaid(_desktop, 1);
        // The raid opened through "other raid" goes to the head of the recent list, ahead of the
        // one added above.
        assertEquals(other.toString(), RecentProjectsFileHandler.getRecentFilePaths().get(0));

        click(_toolbarButton("file_panel.new"));
        assertEquals(0, _desktop.getParcoursComboBox().getItemCount());
        final CompletableFuture<Dialog> chooser = whenShown(L10n.getString("grd_file.title"), d -> chooseFile(d, _raidFile.toFile()));
        click(_toolbarButton("file_panel.open"));
        shown(chooser);
        waitForRaid(_desktop, 1);
        assertEquals("Rouge", _desktop.getParcoursComboBox().getItemAt(0).getName());
        assertEquals(_raidFile.toString(), RecentProjectsFileHandler.getRecentFilePaths().get(0));
        // A raid just opened has nothing to save.
        assertFalse(_toolbarButton("file_panel.save").isEnabled());

        // A file that is not a raid, given on the command line.
        final Path notes = Files.writeString(_directory.resolve("notes.grd"), "pas un raid", StandardCharsets.UTF_8);
        // A file that does not parse as a raid gives error 104.
        final CompletableFuture<Dialog> error = whenShown(errorTitle(104), answer(JOptionPane.OK_OPTION));
        onEdt(() -> _desktop.initialise(new String[] { notes.toString() }));
        shown(error);
    }

    @Test
    void recentRaidsFromTheStartDialogAndTheFileMenu() throws Exception {
        RecentProjectsFileHandler.addVisitedFileToRecentFiles(_raidFile.toString());
        final CompletableFuture<Dialog> start = whenShown(L10n.getString("desktop_presenter.recent_raids"), d -> {
            // The list holds only the raid added above, so index 0 selects it.
            find(d, JList.class).get(0).setSelectedIndex(0);
            button(d, "desktop_presenter.open_raid_button").doClick();
        });
        _desktop = openWindow();
        shown(start);
        waitForRaid(_desktop, 1);

        click(_toolbarButton("file_panel.new"));
        assertEquals(0, _desktop.getParcoursComboBox().getItemCount());
        // Item 2 of the file menu is the recent-raids submenu; each entry's tooltip is the full
        // path.
        final JMenu recentMenu = (JMenu) _fileMenu().getItem(2);
        assertEquals(_raidFile.toString(), recentMenu.getItem(0).getToolTipText());
        click(recentMenu.getItem(0));
        waitForRaid(_desktop, 1);

        setModified(_desktop);
        // Closing the prompt acts like cancel: the raid stays loaded and modified, so save remains
        // enabled once the glass pane is hidden.
        final CompletableFuture<Dialog> prompt = whenShown(L10n.getString("desktop_quit_confirmation_title"), answer(JOptionPane.CLOSED_OPTION));
        click(recentMenu.getItem(0));
        shown(prompt);
        waitFor(() -> !_desktop.getGlassPane().isVisible());
        assertTrue(_toolbarButton("file_panel.save").isEnabled());
    }

    @Test
    void saveWritesTheOpenFileOrReportsThatItIsGone() throws Exception {
        _desktop = openWindow(_raidFile.toString());
        final File file = _raidFile.toFile();
        // Setting the time to 0 means any later write gives a larger value, which proves that save
        // touched the file.
        assertTrue(file.setLastModified(0));
        setModified(_desktop);
        click(_toolbarButton("file_panel.save"));
        assertTrue(file.lastModified() > 0);
        assertFalse(_toolbarButton("file_panel.save").isEnabled());
        assertEquals("Raid des Crêtes", readRaid(_raidFile).getRaidName());

        // With the file gone, save reports error 101, does not recreate the file and keeps the
        // raid modified.
        Files.delete(_raidFile);
        setModified(_desktop);
        final CompletableFuture<Dialog> error = whenShown(errorTitle(101), answer(JOptionPane.OK_OPTION));
        click(_toolbarButton("file_panel.save"));
        shown(error);
        assertFalse(file.exists());
        assertTrue(_toolbarButton("file_panel.save").isEnabled());
    }

    @Test
    void backupNowWritesADatedCopyInTheBackupFolder() throws Exception {
        _desktop = openWindow(_raidFile.toString());
        click(_toolbarButton("file_panel.backup"));
        final File[] backups = _backupDirectory.toFile().listFiles();
        assertEquals(1, backups.length);
        // The name must be the raid name, a space, three dash-separated number groups, a space,
        // anything, then ".grd".
        assertTrue(backups[0].getName().matches("Raid des Crêtes \\d+-\\d+-\\d+ .*\\.grd"), backups[0].getName());
        assertEquals("Rouge", readRaid(backups[0].toPath()).getParcoursVector().get(0).getName());
        // A backup leaves the open file at the head of the recent list.
        assertEquals(_raidFile.toString(), RecentProjectsFileHandler.getRecentFilePaths().get(0));

        Files.delete(backups[0].toPath());
        // Without the backup folder, a backup reports error 107.
        Files.delete(_backupDirectory);
        final CompletableFuture<Dialog> error = whenShown(errorTitle(107), answer(JOptionPane.OK_OPTION));
        click(_toolbarButton("file_panel.backup"));
        shown(error);
    }

    @Test
    void automaticBackupsEveryMinuteAtLeastUntilStopped() throws Exception {
        _desktop = openWindow(_raidFile.toString());
        // The frequency spinner allows no less than 1 and starts at 1.
        final CompletableFuture<Dialog> frequency = whenShown(L10n.getString("file_panel.auto_save.title"), d -> {
            final SpinnerNumberModel model = (SpinnerNumberModel) find(d, JSpinner.class).get(0).getModel();
            assertEquals(1, model.getMinimum());
            assertEquals(1, model.getValue());
            button(d, "file_panel.auto_save.button1").doClick();
        });
        // The button is found by its initial tooltip key; its tooltip then switches between the
        // start and stop texts.
        final AbstractButton startButton = _toolbarButton("file_panel.backup.tooltip");
        click(startButton);
        shown(frequency);
        // The first backup is made at once.
        waitFor(() -> _backupDirectory.toFile().list().length == 1);
        assertEquals(L10n.getString("file_panel.backup.stop"), startButton.getToolTipText());

        // A second click stops the automatic backups.
        click(startButton);
        assertEquals(L10n.getString("file_panel.backup.start"), startButton.getToolTipText());
    }

    @Test
    void quitAsksToSaveAModifiedRaidAndCancelKeepsTheWindow() throws Exception {
        _desktop = openWindow(_raidFile.toString());
        setModified(_desktop);
        final CompletableFuture<Dialog> prompt = whenShown(L10n.getString("desktop_quit_confirmation_title"), answer(JOptionPane.CANCEL_OPTION));
        // A WINDOW_CLOSING event on the event thread does what the close box would.
        onEdt(() -> _desktop.dispatchEvent(new WindowEvent(_desktop, WindowEvent.WINDOW_CLOSING)));
        shown(prompt);
        assertTrue(_desktop.isShowing());
        // Because closing is handled by the window itself, cancel leaves it showing.
        assertEquals(JFrame.DO_NOTHING_ON_CLOSE, _desktop.getDefaultCloseOperation());
    }

    private AbstractButton _toolbarButton(String tooltipKey) {
        // Toolbar buttons are found inside the first ToolbarView by their tooltip key.
        return button(find(_desktop.getContentPane(), ToolbarView.class).get(0), tooltipKey);
    }

    private JMenu _fileMenu() {
        return _desktop.getJMenuBar().getMenu(0);
    }
}
