/*
 * The start as SwingGui.init makes it: with no stored settings the general settings open before
 * the main window, which then shows its menu bar, toolbar and panels; a second start skips the
 * settings and offers the recent raids.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.equipe_panel.EquipePanelViewImpl;
import fr.ixvetec.desktop.file_panel.ToolbarView;
import fr.ixvetec.desktop.raid_panel.RaidPanelView;
import fr.ixvetec.desktop.result_panel.ResultPanelView;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.desktop.setting_menu.RecentProjectsFileHandler;
import fr.ixvetec.desktop.sportident_panel.SportIdentPanelViewImpl;
import fr.ixvetec.domain.core.GlobalSettings;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Both tests start the real SwingGui, whose root frame and stored preferences are shared state, so
 * tearDown disposes the frame and clears the preferences after each test.
 */
class SwingGuiStartTest {
    /**
     * A fresh directory per test serves as both working and backup directory, and in the second
     * test it also holds the raid file.
     */
    @TempDir
    Path _directory;

    @BeforeAll
    static void setUpClass() {
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
    }

    @AfterEach
    void tearDown() throws Exception {
        // The dispose runs on the event thread, and the preferences are cleared afterwards so the
        // next start again finds no stored settings.
        onEdt(() -> SwingGui.getRootFrame().dispose());
        clearPreferences();
    }

    @Test
    void firstLaunchOpensTheGeneralSettingsBeforeTheMainWindow() throws Exception {
        // Clearing here as well forces the first-launch path even if preferences were left behind
        // by an earlier run.
        clearPreferences();
        // Recorded, not asserted, in the dialog: a dialog left without Validate ends the program.
        final boolean[] windowShownFirst = new boolean[1];
        // The handler is registered before init, so it is in place when the settings dialog opens
        // during the start.
        final CompletableFuture<Dialog> settings = whenShown(L10n.getString("global_settings.title"), d -> {
            windowShownFirst[0] = SwingGui.getRootFrame().isVisible();
            final List<AbstractButton> browse = find(d, AbstractButton.class).stream()
                    .filter(b -> L10n.getString("browse").equals(b.getText())).toList();
            // Each chooser handler is registered before its Browse click, because that click is
            // what shows the chooser.
            whenShown(L10n.getString("global_settings.working_directory.title"), c -> chooseFile(c, _directory.toFile()));
            // The first Browse button sets the working directory, and the second sets the backup
            // directory.
            browse.get(0).doClick();
            whenShown(L10n.getString("global_settings.backup_directory.title"), c -> chooseFile(c, _directory.toFile()));
            browse.get(1).doClick();
            button(d, "validate").doClick();
        });
        onEdt(() -> SwingGui.init(new String[0]));
        // The checks below run only after waiting on the settings handler's future.
        shown(settings);

        // False means the main frame was not yet visible while the settings dialog was open.
        assertFalse(windowShownFirst[0]);
        final JFrame frame = SwingGui.getRootFrame();
        assertTrue(frame.isVisible());
        // Without a window manager (plain Xvfb) no frame can be maximised.
        assertTrue(frame.getExtendedState() == JFrame.MAXIMIZED_BOTH
                || !Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH));
        // Six menus, the same count DesktopMenuBarTest checks on a frame built directly.
        assertEquals(6, frame.getJMenuBar().getMenuCount());
        for (Class<? extends Component> panel : List.of(ToolbarView.class, SportIdentPanelViewImpl.class,
                EquipePanelViewImpl.class, RaidPanelView.class, ResultPanelView.class)) {
            assertEquals(1, find(frame.getContentPane(), panel).size());
        }
    }

    @Test
    void secondStartSkipsTheSettingsAndOffersTheRecentRaids() throws Exception {
        clearPreferences();
        // The stored settings and a recent-file entry make init take the second-start path: no
        // settings dialog, and the recent raids are offered.
        final GlobalSettings stored = new GlobalSettings();
        stored.setWorkingDirectoryPath(_directory.toString());
        stored.setBackupDirectoryPath(_directory.toString());
        PlatformSettingsHandler.saveGlobalSettings(stored);
        final Path raidFile = writeRaid(_directory, "crêtes.grd");
        RecentProjectsFileHandler.addVisitedFileToRecentFiles(raidFile.toString());

        final CompletableFuture<Dialog> recent = whenShown(L10n.getString("desktop_presenter.recent_raids"), d -> {
            // The settings would have come before the window.
            assertTrue(SwingGui.getRootFrame().isVisible());
            // Choosing a new raid instead of the recent file leaves the window on an empty raid,
            // so the parcours combo box holds 0 items.
            button(d, "desktop_presenter.new_raid_button").doClick();
        });
        onEdt(() -> SwingGui.init(new String[0]));
        shown(recent);
        // The cast relies on the root frame being the DesktopViewImpl that init shows.
        assertEquals(0, ((DesktopViewImpl) SwingGui.getRootFrame()).getParcoursComboBox().getItemCount());
    }
}
