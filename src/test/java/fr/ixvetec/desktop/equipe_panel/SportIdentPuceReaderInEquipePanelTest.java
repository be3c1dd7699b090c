/*
 * The team panel's chip reader: a known chip opens its team's editor, an unknown one the
 * registration question; the reader refuses to start with no port (ERROR_130) or a bad one
 * (ERROR_129).
 */
package fr.ixvetec.desktop.equipe_panel;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopDriver.ChipDesk;
import fr.ixvetec.desktop.sportident_panel.SportIdentPanelViewImpl;
import fr.ixvetec.desktop.swing_ext.ErrorCode;

import java.nio.file.Path;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import net.welbemex.dataframe.SportIdentDataFrame;
import net.welbemex.dataframe.SportIdentPunch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exercises the team panel's chip reader and its start-up checks against a fresh ChipDesk built in
 * a per-test temporary folder and disposed after each test. Two tests call handleEcard directly
 * with data frames that carry no punches and then read the dialog it raises. The third sets the
 * SportIdent panel's port list and then starts the reader through the team panel view. The reader
 * and the view share the ChipDesk's presenter and raid.
 */
class SportIdentPuceReaderInEquipePanelTest {
    @TempDir
    Path _folder;

    private ChipDesk _desk;
    private SportIdentPuceReaderInEquipePanel _reader;

    @BeforeEach
    void setUp() throws Exception {
        // A new desk and reader per test, so a chip registered or an editor opened in one test
        // cannot leak into another.
        _desk = new ChipDesk(_folder);
        _reader = new SportIdentPuceReaderInEquipePanel(_desk.presenter);
    }

    @AfterEach
    void tearDown() throws Exception {
        _desk.dispose();
    }

    @Test
    void aKnownChipOpensItsTeamEditor() throws Exception {
        _reader.handleEcard(new SportIdentDataFrame("22222", 36_000_000L, 39_600_000L, new SportIdentPunch[0]));
        final JDialog editor = dialog(L10n.getString("equipe_editor.title2"));
        // The fixture raid must map chip 22222 to the team named "Equipe 2": the editor is found
        // by its title and the team by a text field holding that name.
        assertNotNull(find(editor, JTextField.class, f -> "Equipe 2".equals(f.getText())));
        // The editor is closed through its own button so that no modal dialog is left open when
        // the desk is disposed.
        later(button(editor, "close")::doClick);
    }

    @Test
    void anUnknownChipAsksWhatToDoWithIt() throws Exception {
        _reader.handleEcard(new SportIdentDataFrame("99999", 36_000_000L, 39_600_000L, new SportIdentPunch[0]));
        // The third option is chosen; the later assertion shows that this choice leaves chip 99999
        // unregistered. The returned message is compared with the localized question, which embeds
        // the chip id.
        final Object question = answer(dialog(L10n.getString("information")), 2);
        assertEquals(L10n.getString("sportident_puce_result_dialog.error2", "99999"), question);
        // An empty task on the event thread lets work already queued there finish before the raid
        // is read.
        onEdt(() -> { });
        assertNull(_desk.raid.getEquipeFromPuceId("99999"));
    }

    @Test
    void noPortOrABadPortIsRefused() throws Exception {
        final EquipePanelViewImpl panel = _desk.desktop.getEquipePanel();
        // An empty port list must give ERROR_130 when the reader is started.
        _choosePort();
        later(panel::activateSportIdentReader);
        answer(dialog(L10n.getString("error", ErrorCode.ERROR_130.getCode())), 0);

        // A path inside the temporary folder that is never created stands for a port that cannot
        // be opened, and must give ERROR_129.
        _choosePort(_folder.resolve("nothing").toString());
        later(panel::activateSportIdentReader);
        answer(dialog(L10n.getString("error", ErrorCode.ERROR_129.getCode())), 0);
        assertFalse(panel.isSportIdentReaderRunning());
    }

    /** Puts these ports in the SportIdent panel's list, which the team panel's reader uses. */
    @SuppressWarnings("unchecked")
    private void _choosePort(String... ports) throws Exception {
        final SportIdentPanelViewImpl sportIdentPanel = find(_desk.desktop, SportIdentPanelViewImpl.class, p -> true);
        // The model is replaced on the event thread because the combo box belongs to a live Swing
        // window.
        onEdt(() -> find(sportIdentPanel, JComboBox.class, c -> true)
                .setModel(new DefaultComboBoxModel<>(ports)));
    }
}
