/*
 * The general settings as at first launch: Validate waits for two existing, writable folders, a
 * folder that is missing or inside the program's folder is refused, and the validated settings
 * (folders, font scale, tooltips, default balise model, catégorie template) are stored.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.categorie.Categorie;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test reads and writes the user preferences, which are cleared at the start of the test and
 * again in tearDown, so stored settings never carry over from one test to the next.
 */
class GlobalSettingsDialogTest {
    /**
     * A fresh folder for each test; the working and backup folders made inside it are the ones the
     * dialog accepts.
     */
    @TempDir
    Path _directory;

    @BeforeAll
    static void setUpClass() {
        // Fixes the locale so that the L10n strings looked up here match the labels the dialog
        // shows.
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
    }

    @AfterEach
    void tearDown() throws Exception {
        // Unticking the tooltips switches the shared ToolTipManager off for the whole JVM, as the
        // test asserts, so it is switched back on for the windows of later tests.
        ToolTipManager.sharedInstance().setEnabled(true);
        // Set by the font scale when a started window exists.
        System.clearProperty("flatlaf.uiScale");
        clearPreferences();
    }

    @Test
    void firstLaunchSettingsNeedExistingFoldersAndAreStored() throws Exception {
        // No stored settings is the first-launch state, which makes the desktop show the settings
        // dialog.
        clearPreferences();
        final Path working = Files.createDirectory(_directory.resolve("raids"));
        final Path backup = Files.createDirectory(_directory.resolve("bk"));
        final String workingTitle = L10n.getString("global_settings.working_directory.title");
        // The handler is registered before the dialog opens because configureGlobalSettings below
        // does not return until the dialog closes; the returned future is handed to shown once it
        // has closed.
        final CompletableFuture<Dialog> settings = whenShown(L10n.getString("global_settings.title"), d -> {
            // The second text field must stay empty after the refused folder, so a rejected path
            // is never written into it.
            final List<JTextField> fields = find(d, JTextField.class);
            final AbstractButton validate = button(d, "validate");
            // Browse buttons are found by their label; the first opens the working folder chooser
            // and the second the backup one, as the chooser titles passed to _browse show.
            final List<AbstractButton> browse = find(d, AbstractButton.class).stream()
                    .filter(b -> L10n.getString("browse").equals(b.getText())).toList();
            // Validate stays disabled until both folders are set.
            assertFalse(validate.isEnabled());

            // A folder that does not exist is refused with error 143 and leaves the field
            // unchanged.
            _browse(browse.get(0), workingTitle, _directory.resolve("absent").toFile(), 143);
            // A folder under user.dir is refused with error 142, whether or not it exists.
            _browse(browse.get(0), workingTitle, new File(System.getProperty("user.dir"), "raids"), 142);
            assertEquals("", fields.get(1).getText());
            // An existing folder under the temporary folder is accepted without any error dialog,
            // but Validate still waits for the backup folder.
            _browse(browse.get(0), workingTitle, working.toFile(), 0);
            assertFalse(validate.isEnabled());
            _browse(browse.get(1), L10n.getString("global_settings.backup_directory.title"), backup.toFile(), 0);
            assertTrue(validate.isEnabled());

            // A scale of 90 is expected back from getFontScale once the settings are stored.
            find(d, JSlider.class).get(0).setValue(90);
            // The tooltip toggle is expected to be stored off and to disable the shared
            // ToolTipManager right away.
            button(d, "global_settings.tooltips.state").doClick();
            // The balise editor's handler is registered before its button is clicked, because the
            // click blocks on the modal editor.
            whenShown(L10n.getString("balise_editor.title1"), editor -> {
                // The code spinner is hidden; the next one is the points of an unpunched balise.
                find(editor, JSpinner.class).get(1).setValue(5);
                // The 5 points entered here come back as a mispunch penalty of -5 in the stored
                // settings.
                button(editor, "balise_editor.validate_button1").doClick();
            });
            button(d, "epreuve_editor.default_balise.button").doClick();
            // The new catégorie V is expected at the end of the stored template, after H, F and X.
            whenShown(L10n.getString("categorie_editor.title1"), editor -> {
                final List<JTextField> names = find(editor, JTextField.class);
                names.get(0).setText("Vétérans");
                names.get(1).setText("V");
                button(editor, "categorie_editor.button.validate1").doClick();
            });
            button(d, "global_settings.categorie.add").doClick();
            // Validating closes the dialog, which lets configureGlobalSettings return on the event
            // thread.
            validate.doClick();
        });
        // A one-cell array lets the lambda run on the event thread pass its boolean result back to
        // the test thread.
        final boolean[] validated = new boolean[1];
        onEdt(() -> {
            // What the start does when no settings are stored.
            final DesktopViewImpl desktop = new DesktopViewImpl();
            desktop.initializeGlobalSettings();
            // The returned flag records whether the dialog ended with Validate; the test expects
            // true.
            validated[0] = desktop.configureGlobalSettings();
            desktop.dispose();
        });
        // Checks the handler's future, so an assertion that failed inside the dialog fails this
        // test too.
        shown(settings);

        assertTrue(validated[0]);
        // Validation must have written a settings folder that holds at least one file.
        assertTrue(PlatformSettingsHandler.isExistNotEmptyGlobalSettingsDirectory());
        assertFalse(ToolTipManager.sharedInstance().isEnabled());
        // A fresh GlobalSettings filled from storage shows what was persisted, independent of the
        // desktop's in-memory copy.
        final GlobalSettings stored = new GlobalSettings();
        PlatformSettingsHandler.loadGlobalSettings(stored);
        assertEquals(working.toString(), stored.getWorkingDirectoryPath());
        assertEquals(backup.toString(), stored.getBackupDirectoryPath());
        assertEquals(90, stored.getFontScale());
        assertFalse(stored.isTooltipsEnabled());
        assertEquals(-5, stored.getMispunchPenaltyPoints());
        assertEquals(List.of("H", "F", "X", "V"),
                stored.getCategoriesTemplate().getVector().stream().map(Categorie::getShortName).toList());
    }

    /**
     * Chooses the folder through the browse button; a refused one shows the error of that code.
     */
    private static void _browse(AbstractButton browse, String title, File folder, int errorCode) {
        // Both handlers are registered before the click, which blocks first on the modal chooser
        // and then on the error dialog if one follows.
        whenShown(title, chooser -> chooseFile(chooser, folder));
        // Code 0 means the folder is accepted, so no error dialog is awaited.
        final CompletableFuture<Dialog> error = errorCode == 0 ? null : whenShown(errorTitle(errorCode), answer(JOptionPane.OK_OPTION));
        browse.doClick();
        // An expected error dialog must already have shown and been answered by the time the click
        // returns.
        assertTrue(error == null || error.isDone());
    }
}
