/*
 * Chip results managed from the raid menu: the start and finish spinners and the punch editor
 * change the chip in place (add, edit, delete), a punch is found by its balise code, a result is
 * deleted or moved, with its chip, to another team of the parcours.
 */
package fr.ixvetec.desktop.sportident_panel;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopDriver.ChipDesk;
import fr.ixvetec.desktop.raid_menu.RaidMenu;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PuceResultManagementDialogTest {
    /**
     * Resource key pattern for the balise panel buttons; _clickTooltip fills it with add, edit,
     * delete or search.
     */
    private static final String TOOLTIP = "puce_result_management_dialog.balise_panel.%s.tooltip";

    @TempDir
    Path _folder;

    private ChipDesk _desk;
    private PuceResult _result;
    private JDialog _dialog;

    @BeforeEach
    void setUp() throws Exception {
        _desk = new ChipDesk(_folder);
        // The result starts at 10:00 (36_000_000 ms) and finishes at 11:00 (39_600_000 ms), with
        // punch 31 at 10:20 and punch 32 at 10:40; the times asserted below are traced from these
        // values.
        _result = _desk.raid.createPuceResultForCurrentEtape("12345");
        _result.getPuceElectronique().setId("12345");
        _result.getPuceElectronique().setStartTimeInMs(36_000_000L);
        _result.setFinishTimeInMs(39_600_000L);
        _result.getPuceElectronique().addPartiel(new Partiel(31, 37_200_000L));
        _result.getPuceElectronique().addPartiel(new Partiel(32, 38_400_000L));
        // The result is stored in the raid before the desktop is updated, so the dialog opened
        // next lists it.
        _desk.raid.addPuceResult(_result);
        onEdt(() -> {
            _desk.desktop.update();
            final RaidMenu raidMenu = find(_desk.desktop.getJMenuBar(), RaidMenu.class, m -> true);
            // The fourth item of the raid menu is a submenu, and its first item opens the
            // management dialog; the click is queued with later, and the dialog is then awaited by
            // its localised title.
            final JMenu sportIdentMenu = (JMenu) raidMenu.getItem(3);
            later(sportIdentMenu.getItem(0)::doClick);
        });
        _dialog = dialog(L10n.getString("puce_result_management_dialog.title"));
    }

    @AfterEach
    void tearDown() throws Exception {
        // Disposed on the EDT before the desk, since a test may leave the dialog open.
        onEdt(_dialog::dispose);
        _desk.dispose();
    }

    @Test
    void timesAndPunchesAreChangedOnTheChip() throws Exception {
        // Setting the fourth spinner to 12 moves the finish to 43_200_000 ms, that is 12 ×
        // 3_600_000. So this spinner holds the finish hour, and the chip changes at once, with no
        // validate step.
        onEdt(() -> find(_dialog, JSpinner.class).get(3).setValue(12));
        assertEquals(43_200_000L, _result.getPuceElectronique().getFinishTimeInMs());

        // A new punch at 10:30 (the hour of the selected punch), between 31 and 32.
        _clickTooltip("add");
        // Minutes 30 under the selected punch's hour 10 give 10:30, which falls after 31 at 10:20
        // and before 32 at 10:40, hence the order 31, 33, 32.
        _editPunch(L10n.getString("partiel_editor_dialog_title1"), 33, 30, "partiel_editor_dialog_button1");
        assertEquals(List.of(31, 33, 32), _result.getCodes());

        // The new punch, still selected, moved to 10:50.
        _clickTooltip("edit");
        // 10:50 comes after 32 at 10:40, so the codes are now in the order 31, 32, 33.
        _editPunch(L10n.getString("partiel_editor_dialog_title2"), 33, 50, "partiel_editor_dialog_button2");
        assertEquals(List.of(31, 32, 33), _result.getCodes());

        // Index 0 is punch 31, the one deleted once the confirmation is answered with yes.
        onEdt(() -> _list().setSelectedIndex(0));
        _clickTooltip("delete");
        answer(dialog(L10n.getString("puce_result_management_dialog.result_panel.confirmation_title")), JOptionPane.YES_OPTION);
        // Polled with waitFor because the deletion runs on the EDT after the queued answer.
        waitFor(() -> _result.getCodes().equals(List.of(32, 33)));
    }

    @Test
    void aPunchIsFoundByItsCode() throws Exception {
        _clickTooltip("search");
        final JDialog search = dialog(L10n.getString("puce_result_management_dialog.balise_panel.search.code"));
        final JTextField code = find(search, JTextField.class, f -> true);
        onEdt(() -> code.setText("99"));
        // Code 99 matches no punch, so the search dialog stays open; the event is posted with
        // onEdt, so it has run before the check.
        onEdt(code::postActionEvent);
        assertTrue(search.isShowing());

        onEdt(() -> code.setText("32"));
        // Code 32 is the second punch, at index 1; the event is queued with later because it
        // closes the dialog, and waitFor polls for both outcomes.
        later(code::postActionEvent);
        waitFor(() -> !search.isShowing() && _list().getSelectedIndex() == 1);
    }

    @Test
    void aResultIsDeleted() throws Exception {
        later(button(_dialog, "puce_result_management_dialog.result_panel.delete")::doClick);
        answer(dialog(L10n.getString("puce_result_management_dialog.result_panel.confirmation_title")), JOptionPane.YES_OPTION);
        waitFor(() -> !_dialog.isShowing());
        // existsPuceResult returns null once the raid no longer holds the result.
        assertNull(_desk.raid.existsPuceResult(_result));
    }

    @Test
    void aResultMovesWithItsChipToAnotherTeam() throws Exception {
        later(button(_dialog, "puce_result_management_dialog.result_panel.move")::doClick);
        final JDialog chooser = dialog(L10n.getString("desktop_presenter.move_puce.title"));
        onEdt(() -> {
            final JOptionPane pane = find(chooser, JOptionPane.class, p -> true);
            // Setting the input value and then the OK value answers the chooser as if the second
            // team had been picked.
            pane.setInputValue(_desk.equipe2);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        waitFor(() -> !_dialog.isShowing());
        assertSame(_desk.equipe2, _result.getEquipe());
        // The same result object stays in the raid, now under its new team, and the chip id moves
        // from equipe1 to equipe2.
        assertSame(_result, _desk.raid.existsPuceResult(_result));
        assertTrue(_desk.equipe2.containsPuceId("12345"));
        assertFalse(_desk.equipe1.containsPuceId("12345"));
    }

    /** Sets the code and the minutes in the punch editor and confirms it. */
    private void _editPunch(String title, int code, int minutes, String buttonKey) throws Exception {
        final JDialog editor = dialog(title);
        onEdt(() -> {
            // The editor's first spinner takes the balise code and its third takes the minutes;
            // the hour is left as it was preset.
            final List<JSpinner> spinners = find(editor, JSpinner.class);
            spinners.get(0).setValue(code);
            spinners.get(2).setValue(minutes);
        });
        later(button(editor, buttonKey)::doClick);
        // Waiting for the editor to close ensures the chip has changed before the caller asserts
        // on its codes.
        waitFor(() -> !editor.isShowing());
    }

    private void _clickTooltip(String action) {
        // String.formatted fills the %s, so "add" gives
        // puce_result_management_dialog.balise_panel.add.tooltip.
        later(button(_dialog, TOOLTIP.formatted(action))::doClick);
    }

    @SuppressWarnings("unchecked")
    private JList<Partiel> _list() {
        // find is given the raw JList class, hence the unchecked cast to a list of Partiel; the
        // tests select punches in this list.
        return find(_dialog, JList.class, l -> true);
    }
}
