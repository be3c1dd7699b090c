/*
 * B4, chip results managed from the raid menu: the start and finish spinners and the punch editor
 * change the chip in place (add, edit, delete), a punch is found by its balise code, a result is
 * deleted or moved, with its chip, to another team of the parcours.
 */
package fr.ixvetec.desktop.sportident_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.raid_menu.RaidMenu;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PuceResultManagementDialogTest {
    private static final String TOOLTIP = "puce_result_management_dialog.balise_panel.%s.tooltip";

    @TempDir
    Path _folder;

    private ChipDesk _desk;
    private PuceResult _result;
    private JDialog _dialog;

    @BeforeEach
    void setUp() throws Exception {
        _desk = new ChipDesk(_folder);
        _result = _desk.raid.createPuceResultForCurrentEtape("12345");
        _result.getPuceElectronique().setId("12345");
        _result.getPuceElectronique().setStartTimeInMs(36_000_000L);
        _result.setFinishTimeInMs(39_600_000L);
        _result.getPuceElectronique().addPartiel(new Partiel(31, 37_200_000L));
        _result.getPuceElectronique().addPartiel(new Partiel(32, 38_400_000L));
        _desk.raid.addPuceResult(_result);
        SwingUtilities.invokeAndWait(() -> {
            _desk.desktop.update();
            final RaidMenu raidMenu = ChipDesk.find(_desk.desktop.getJMenuBar(), RaidMenu.class, m -> true);
            final JMenu sportIdentMenu = (JMenu) raidMenu.getItem(3);
            SwingUtilities.invokeLater(sportIdentMenu.getItem(0)::doClick);
        });
        _dialog = ChipDesk.awaitDialog(L10n.getString("puce_result_management_dialog.title"));
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(_dialog::dispose);
        _desk.dispose();
    }

    @Test
    void timesAndPunchesAreChangedOnTheChip() throws Exception {
        SwingUtilities.invokeAndWait(() -> ChipDesk.findAll(_dialog, JSpinner.class).get(3).setValue(12));
        assertEquals(43_200_000L, _result.getPuceElectronique().getFinishTimeInMs());

        // A new punch at 10:30 (the hour of the selected punch), between 31 and 32.
        _clickTooltip("add");
        _editPunch(L10n.getString("partiel_editor_dialog_title1"), 33, 30, "partiel_editor_dialog_button1");
        assertEquals(List.of(31, 33, 32), _result.getCodes());

        // The new punch, still selected, moved to 10:50.
        _clickTooltip("edit");
        _editPunch(L10n.getString("partiel_editor_dialog_title2"), 33, 50, "partiel_editor_dialog_button2");
        assertEquals(List.of(31, 32, 33), _result.getCodes());

        SwingUtilities.invokeAndWait(() -> _list().setSelectedIndex(0));
        _clickTooltip("delete");
        ChipDesk.answer(ChipDesk.awaitDialog(L10n.getString("puce_result_management_dialog.result_panel.confirmation_title")), JOptionPane.YES_OPTION);
        ChipDesk.await(() -> _result.getCodes().equals(List.of(32, 33)));
    }

    @Test
    void aPunchIsFoundByItsCode() throws Exception {
        _clickTooltip("search");
        final JDialog search = ChipDesk.awaitDialog(L10n.getString("puce_result_management_dialog.balise_panel.search.code"));
        final JTextField code = ChipDesk.find(search, JTextField.class, f -> true);
        SwingUtilities.invokeAndWait(() -> code.setText("99"));
        SwingUtilities.invokeAndWait(code::postActionEvent);
        assertTrue(search.isShowing());

        SwingUtilities.invokeAndWait(() -> code.setText("32"));
        SwingUtilities.invokeLater(code::postActionEvent);
        ChipDesk.await(() -> !search.isShowing() && _list().getSelectedIndex() == 1);
    }

    @Test
    void aResultIsDeleted() throws Exception {
        ChipDesk.click(_dialog, L10n.getString("puce_result_management_dialog.result_panel.delete"));
        ChipDesk.answer(ChipDesk.awaitDialog(L10n.getString("puce_result_management_dialog.result_panel.confirmation_title")), JOptionPane.YES_OPTION);
        ChipDesk.await(() -> !_dialog.isShowing());
        assertNull(_desk.raid.existsPuceResult(_result));
    }

    @Test
    void aResultMovesWithItsChipToAnotherTeam() throws Exception {
        ChipDesk.click(_dialog, L10n.getString("puce_result_management_dialog.result_panel.move"));
        final JDialog chooser = ChipDesk.awaitDialog(L10n.getString("desktop_presenter.move_puce.title"));
        SwingUtilities.invokeAndWait(() -> {
            final JOptionPane pane = ChipDesk.find(chooser, JOptionPane.class, p -> true);
            pane.setInputValue(_desk.equipe2);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        ChipDesk.await(() -> !_dialog.isShowing());
        assertSame(_desk.equipe2, _result.getEquipe());
        assertSame(_result, _desk.raid.existsPuceResult(_result));
        assertTrue(_desk.equipe2.containsPuceId("12345"));
        assertFalse(_desk.equipe1.containsPuceId("12345"));
    }

    /** Sets the code and the minutes in the punch editor and confirms it. */
    private void _editPunch(String title, int code, int minutes, String buttonKey) throws Exception {
        final JDialog editor = ChipDesk.awaitDialog(title);
        SwingUtilities.invokeAndWait(() -> {
            final List<JSpinner> spinners = ChipDesk.findAll(editor, JSpinner.class);
            spinners.get(0).setValue(code);
            spinners.get(2).setValue(minutes);
        });
        ChipDesk.click(editor, L10n.getString(buttonKey));
        ChipDesk.await(() -> !editor.isShowing());
    }

    private void _clickTooltip(String action) {
        final String tooltip = L10n.getString(TOOLTIP.formatted(action));
        final AbstractButton button = ChipDesk.find(_dialog, AbstractButton.class, b -> tooltip.equals(b.getToolTipText()));
        SwingUtilities.invokeLater(button::doClick);
    }

    @SuppressWarnings("unchecked")
    private JList<Partiel> _list() {
        return ChipDesk.find(_dialog, JList.class, l -> true);
    }
}
