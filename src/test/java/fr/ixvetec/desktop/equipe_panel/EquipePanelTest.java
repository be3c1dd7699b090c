/*
 * Drives the team panel of the main window on a raid opened from its file, as a user does: the
 * panel's buttons, the raid menu and the list's context menu, and the editors and dialogs they
 * open, filled and validated through their own fields and buttons. The test thread waits for each
 * modal dialog while the event thread shows it.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.sportident_panel.PuceResultManagementDialog;
import fr.ixvetec.domain.core.SortType;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeTestRaid;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.core.raid.RaidXmlFileWriter;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test opens its own window on a freshly written raid file, and the fields hold the objects
 * read back from that window, so assertions compare against what the window actually uses.
 */
class EquipePanelTest {

    /**
     * Holds the raid file and the CSV files written or chosen by the tests; it is fresh for each
     * test.
     */
    @TempDir
    Path _dir;

    /**
     * Set in openRaid and disposed in close after each test.
     */
    private DesktopViewImpl _desktop;
    /**
     * Grand is item 0 of the parcours combo box, and Petit is item 1.
     */
    private Parcours _grand;
    private Parcours _petit;
    /**
     * The first variante of Grand, named G1 in the export, holding Lynx, Ours and Loups at indices
     * 0, 1 and 2.
     */
    private Variante _g1;
    private Equipe _lynx;
    private Equipe _ours;
    private Equipe _loups;

    @BeforeAll
    static void setUp() {
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
    }

    /**
     * Opens the raid of EquipeTestRaid from its file, then gives Lynx a chip result on each étape of
     * Grand.
     */
    @BeforeEach
    void openRaid() throws Exception {
        // The raid is written to a file and reopened through openWindow, so the test works on the
        // raid as the window loaded it.
        final Raid raid = EquipeTestRaid.create();
        EquipeTestRaid.addEquipes(raid);
        final String file = _dir.resolve("raid.grd").toString();
        RaidXmlFileWriter.writeIntoRaidFile(raid, file);
        _desktop = openWindow(2, file);
        // The domain objects are taken from the window's own combo box on the event thread rather
        // than from raid.
        onEdt(() -> {
            _grand = _desktop.getParcoursComboBox().getItemAt(0);
            _petit = _desktop.getParcoursComboBox().getItemAt(1);
            _g1 = _grand.getVarianteVector().get(0);
            _lynx = _g1.getEquipeVector().get(0);
            _ours = _g1.getEquipeVector().get(1);
            _loups = _g1.getEquipeVector().get(2);
            // Lynx gets one result with chip 101 per étape of Grand; these results are what the
            // delete test removes, what blocks moving Lynx, and what the context menu offers.
            for (final Etape etape : _grand.getEtapeVector()) {
                final PuceResult puceResult = new PuceResult();
                puceResult.setParcours(_grand);
                puceResult.setEtape(etape);
                puceResult.setEquipe(_lynx);
                puceResult.getPuceElectronique().setId("101");
                _lynx.getPuceResultVector().addPuceResult(puceResult);
            }
        });
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> _desktop.dispose());
    }

    @Test
    void addsATeamWithItsChipsAndMembers() throws Exception {
        // G1 is selected so the new team joins it, after the three existing ones at index 3.
        onEdt(() -> _desktop.getVarianteComboBox().setSelectedItem(_g1));
        final EquipeEditor editor = _open(_panelButton("equipe_panel.add.tooltip"), EquipeEditor.class);
        onEdt(() -> {
            // Text fields 0, 1 and 2 are name, dossard and phone, in the editor's component order.
            find(editor, JTextField.class).get(0).setText("Aigles");
            find(editor, JTextField.class).get(1).setText("4");
            find(editor, JTextField.class).get(2).setText("06 12 34");
        });
        final PuceEditor puceEditor = _open(button(editor, "equipe_editor.add_puce.button"), PuceEditor.class);
        onEdt(() -> {
            // The empty entry between the two commas is dropped: the team ends with exactly the
            // two chips "(2001234,2001235)".
            find(puceEditor, JTextField.class).get(0).setText("2001234,,2001235");
            button(puceEditor, "puce_dialog.button.label").doClick();
        });
        final EquipierEditor equipierEditor = _open(button(editor, "equipe_editor.add_equipier.button"), EquipierEditor.class);
        onEdt(() -> {
            find(equipierEditor, JTextField.class).get(0).setText("Dupré");
            find(equipierEditor, JTextField.class).get(1).setText("Jeanne");
            button(equipierEditor, "equipier_dialog.button.label").doClick();
        });
        // Validate button 1 is the add mode's button; the edit test uses button 2.
        onEdt(() -> button(editor, "equipe_editor.validate.button1").doClick());
        // Flushing lets the list selection and the count label update before they are read.
        _flush();

        onEdt(() -> {
            final Equipe aigles = _g1.getEquipeVector().get(3);
            assertEquals("4  H Aigles (2001234,2001235)", aigles.toString());
            // The phone typed as "06 12 34" is stored without its spaces, as "061234".
            assertEquals("061234", aigles.getPhone());
            assertEquals("Dupré Jeanne", aigles.getEquipierNamesAsString());
            assertSame(aigles, _desktop.getEquipeList().getSelectedValue());
            // Four teams: Lynx, Ours, Loups and the new Aigles.
            assertTrue(_hasLabel(L10n.getString("equipe_panel.equipe_count_plural", 4)));
        });
    }

    @Test
    void addRefusesABlankNameAChipOfAnotherTeamAndAChipTooSmallForTheEtapes() throws Exception {
        onEdt(() -> _desktop.getVarianteComboBox().setSelectedItem(_g1));
        final EquipeEditor editor = _open(_panelButton("equipe_panel.add.tooltip"), EquipeEditor.class);
        onEdt(() -> find(editor, JTextField.class).get(0).setText("   "));
        // A name of spaces alone is refused like an empty one.
        assertEquals(L10n.getString("equipe_editor.error1"), _answer(() -> button(editor, "equipe_editor.validate.button1").doClick()));

        onEdt(() -> find(editor, JTextField.class).get(0).setText("Aigles"));
        _addPuce(editor, "101");
        // 101 is already Lynx's chip, so the message names that id.
        assertEquals(L10n.getString("equipe_editor.error7", "101"), _answer(() -> button(editor, "equipe_editor.validate.button1").doClick()));

        // The refused chip is removed before another one is tried.
        onEdt(() -> button(editor, "equipe_editor.remove_puce.button").doClick());
        _addPuce(editor, "4000001");
        final String error = _answer(() -> button(editor, "equipe_editor.validate.button1").doClick());
        // Only the part of error2 up to its empty second argument is compared; the real message
        // carries more text there.
        assertTrue(error.startsWith(L10n.getString("equipe_editor.error2", "4000001", "")), error);

        onEdt(() -> {
            // After three refusals G1 still has its three teams, and the editor, still open, is
            // disposed by hand.
            assertEquals(3, _g1.getNumberOfEquipes());
            editor.dispose();
        });
    }

    @Test
    void editsATeamButRefusesADossardHeldByAnotherTeam() throws Exception {
        onEdt(() -> _desktop.getEquipeList().setSelectedValue(_ours, false));
        final EquipeEditor editor = _open(_panelButton("equipe_panel.modify.tooltip"), EquipeEditor.class);
        // Dossard 1 belongs to Lynx, so validation is refused and Ours keeps "2".
        onEdt(() -> find(editor, JTextField.class).get(1).setText("1"));
        assertEquals(L10n.getString("equipe_editor.error6"), _answer(() -> button(editor, "equipe_editor.validate.button2").doClick()));
        onEdt(() -> assertEquals("2", _ours.getDossard()));

        onEdt(() -> {
            find(editor, JTextField.class).get(0).setText("Ours bruns");
            find(editor, JTextField.class).get(1).setText("7");
            button(editor, "equipe_editor.validate.button2").doClick();
        });
        _flush();

        onEdt(() -> {
            assertFalse(editor.isShowing());
            assertEquals("7  H Ours bruns (102)", _ours.toString());
            // The same object now sits at index 2, after Loups (dossard 3), in line with an order
            // by dossard: 1, 3, 7.
            assertSame(_ours, _g1.getEquipeVector().get(2));
        });
    }

    @Test
    void deletesTheSelectedTeamsWithTheirChipResults() throws Exception {
        // Indices 0 and 2 are Lynx and Loups, so the confirmation is formatted with 2.
        onEdt(() -> _desktop.getEquipeList().setSelectedIndices(new int[] {0, 2}));
        assertEquals(L10n.getString("equipe_panel.delete.message2", 2), _answer(() -> _panelButton("equipe_panel.delete.tooltip").doClick()));
        _flush();

        onEdt(() -> {
            assertEquals(List.of(_ours), _g1.getEquipeVector().getVector());
            // Lynx's chip results go with the team, not only the team itself.
            assertEquals(0, _lynx.getAllPuceResults().size());
            assertTrue(_hasLabel(L10n.getString("equipe_panel.equipe_count_singular", 1)));
        });
    }

    @Test
    void searchFromTheRaidMenuFindsATeamByNameChipOrMemberAndSelectsIt() throws Exception {
        // Petit is selected first so the checks after the search show that it switched to Grand
        // and G1.
        onEdt(() -> _desktop.getParcoursComboBox().setSelectedItem(_petit));
        final EquipeSearchDialog dialog = _open(_menuItem("desktop.menu.raid.search.equipe"), EquipeSearchDialog.class);
        final JTabbedPane tabs = find(dialog, JTabbedPane.class).get(0);

        // Tabs 0, 1 and 2 search by name, chip and member; the upper-case "LYN" and "DUPONT" still
        // find Lynx and Ours, and 103 is Loups's chip.
        assertEquals(List.of(_lynx), _search(tabs, 0, "LYN"));
        assertEquals(List.of(_loups), _search(tabs, 1, "103"));
        assertEquals(List.of(_ours), _search(tabs, 2, "DUPONT"));
        // The last search left Ours on tab 2, and the button selects it in the main window.
        onEdt(() -> button(dialog, "equipe_search_dialog.button").doClick());
        _flush();

        onEdt(() -> {
            assertSame(_grand, _desktop.getSelectedParcours());
            assertSame(_g1, _desktop.getSelectedVariante());
            assertSame(_ours, _desktop.getEquipeList().getSelectedValue());
        });
    }

    @Test
    void movesTeamsToAnotherParcoursUnlessAResultWouldLoseItsEtape() throws Exception {
        final Variante p1 = _petit.getVarianteVector().get(0);
        onEdt(() -> _desktop.getEquipeList().setSelectedIndices(new int[] {0, 2}));
        // Moving Lynx and Loups together is refused because Lynx holds results on Grand's étapes,
        // and nothing moves.
        final AbstractButton moveBoth = _chooseMoveTarget("Petit");
        assertEquals(L10n.getString("equipe_displacement_dialog.error"), _answer(moveBoth::doClick));
        onEdt(() -> assertEquals(3, _g1.getNumberOfEquipes()));

        onEdt(() -> _desktop.getEquipeList().setSelectedValue(_loups, false));
        // Loups alone has no chip results, so this move goes through with no message.
        final AbstractButton moveLoups = _chooseMoveTarget("Petit");
        click(moveLoups);
        _flush();

        onEdt(() -> {
            assertEquals(List.of(_lynx, _ours), _g1.getEquipeVector().getVector());
            assertEquals(List.of(_loups), p1.getEquipeVector().getVector());
        });
    }

    @Test
    void renumbersTheDossardsOfTheParcours() throws Exception {
        final DossardRenumberingDialog dialog = _open(_panelButton("equipe_panel.dossard_numbering.tooltip"), DossardRenumberingDialog.class);
        onEdt(() -> {
            // Prefix "G", start 8 and suffix "-a" give G08-a, G09-a and G10-a to the three teams
            // in list order, with numbers padded to two digits.
            find(dialog, JTextField.class).get(0).setText("G");
            find(dialog, JSpinner.class).get(0).setValue(8);
            find(dialog, JTextField.class).get(2).setText("-a");
            button(dialog, "dossard_dialog.validate_button").doClick();
        });

        onEdt(() -> assertEquals(List.of("G08-a", "G09-a", "G10-a"), List.of(_lynx.getDossard(), _ours.getDossard(), _loups.getDossard())));
    }

    @Test
    void sortsTheListByTheChosenType() throws Exception {
        // The sort prompt is modal, so the click is queued with later and the test thread waits
        // for the pane instead of blocking on it.
        later(() -> _panelButton("equipe_panel.sort.tooltip").doClick());
        final JOptionPane pane = _optionPane();
        onEdt(() -> {
            find(pane, JComboBox.class).get(0).setSelectedItem(SortType.NOM);
            _firstOptionButton(pane).doClick();
        });
        _flush();

        onEdt(() -> {
            assertEquals(SortType.NOM, _desktop.getCurrentSelectedType());
            // Sorted by name: Loups, Lynx, Ours.
            assertEquals(List.of(_loups, _lynx, _ours), _listed());
        });
    }

    @Test
    void importsATeamFileAndAChipFileWithVacantTeams() throws Exception {
        // Renards goes to variante G2 with category X and two members, and Castors goes to Petit
        // with one member.
        final Path equipes = Files.writeString(_dir.resolve("equipes.csv"),
                "Dossard;Équipe;Puces;Catégorie;Parcours;Téléphone;Licence;Nom;Prénom;Nom;Prénom\n"
                        + "10;Renards;;X;G2;0600000000;1;Leroy;Anne;Petit;Luc\n11;Castors;;H;Petit;;0;Morel;Eve\n");
        // Chips are handed out in file order: 2100001 to Renards, 2100002 to Castors and 2100003
        // to the vacant team.
        final Path puces = Files.writeString(_dir.resolve("puces.csv"), "Puce;\n2100001\n2100002\n2100003\n2100004\n");
        final EquipeImportDialog dialog = _open(_panelButton("equipe_panel.import_csv.tooltip"), EquipeImportDialog.class);
        onEdt(() -> {
            find(dialog, JTextField.class).get(1).setText(equipes.toString());
            find(dialog, JTextField.class).get(2).setText(puces.toString());
            // One vacant team is asked for, and it is added to G1 with a dossard starting with "~"
            // and the name Vacant-1.
            find(dialog, JSpinner.class).get(0).setValue(1);
            find(dialog, JTabbedPane.class).get(0).setSelectedIndex(1);
            button(dialog, "validate").doClick();
        });
        _flush();

        onEdt(() -> {
            assertFalse(dialog.isShowing());
            assertEquals("10  X Renards (2100001)", _grand.getVarianteVector().get(1).getEquipeVector().get(0).toString());
            assertEquals("11  H Castors (2100002)", _petit.getEquipeVector().get(0).toString());
            assertEquals("~", _g1.getEquipeVector().get(3).getDossard().substring(0, 1));
            assertEquals("Vacant-1", _g1.getEquipeVector().get(3).getName());
            assertEquals("2100003", _g1.getEquipeVector().get(3).getPuceIdsAsString());
            // Five teams: Lynx, Ours, Loups, the vacant team and Renards, all in Grand, while
            // Castors is in Petit.
            assertTrue(_hasLabel(L10n.getString("equipe_panel.equipe_count_plural", 5)));
        });
    }

    @Test
    void exportsTheTeamsToTheChosenCsvFile() throws Exception {
        // The file chooser is modal, so it is opened with later and then waited for.
        later(() -> _panelButton("equipe_panel.export_csv.tooltip").doClick());
        final JFileChooser chooser = await(() -> _showing(JFileChooser.class));
        onEdt(() -> {
            // The chosen name has no extension, yet the file read below is equipes.csv.
            chooser.setSelectedFile(_dir.resolve("equipes").toFile());
            chooser.approveSelection();
        });
        _flush();

        // The export holds the header line, then one row per team of G1 in list order.
        assertEquals(List.of(L10n.getString("csv_equipe_helper.csv_export_equipe_header"),
                        "1;Lynx;101;H;G1;;0;Martin;Paul", "2;Ours;102;H;G1;;0;Dupont;Jean", "3;Loups;103;H;G1;;0;Petit;Luc"),
                Files.readAllLines(_dir.resolve("equipes.csv")));
    }

    @Test
    void contextMenuShowsTheChipResultsOfATeamThatHasSome() throws Exception {
        // Row 1 is Ours, which has no chip results, so the popup has no such item.
        onEdt(() -> _rightClick(1));
        onEdt(() -> assertNull(menuItem("result_view.popup_menu_label3")));

        onEdt(() -> _rightClick(0));
        // Row 0 is Lynx; await is used because the item shows only once the popup is up.
        final PuceResultManagementDialog dialog = _open(await(() -> menuItem("result_view.popup_menu_label3")), PuceResultManagementDialog.class);
        onEdt(dialog::dispose);
    }

    /*
     * Helpers
     */

    private void _addPuce(EquipeEditor editor, String puceIds) throws Exception {
        final PuceEditor puceEditor = _open(button(editor, "equipe_editor.add_puce.button"), PuceEditor.class);
        onEdt(() -> {
            find(puceEditor, JTextField.class).get(0).setText(puceIds);
            button(puceEditor, "puce_dialog.button.label").doClick();
        });
    }

    /**
     * Opens the displacement dialog on the selected teams, chooses the target and returns the
     * dialog's validate button.
     */
    private AbstractButton _chooseMoveTarget(String target) throws Exception {
        // The dialog is opened and its target chosen before validation, which the caller triggers
        // so it can expect an error or none.
        final EquipeDisplacementDialog dialog = _open(_panelButton("equipe_panel.move.tooltip"), EquipeDisplacementDialog.class);
        return onEdt(() -> {
            final JComboBox<?> combo = find(dialog, JComboBox.class).get(0);
            // Items are matched by their toString, and the last match stays selected.
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (combo.getItemAt(i).toString().equals(target)) {
                    combo.setSelectedIndex(i);
                }
            }
            // The validate button's key depends on whether one team or several are being moved, so
            // both keys are tried.
            return button(dialog, "equipe_displacement_plural_dialog.validate_button", "equipe_displacement_singular_dialog.validate_button");
        });
    }

    private List<Equipe> _search(JTabbedPane tabs, int tab, String query) throws Exception {
        return onEdt(() -> {
            tabs.setSelectedIndex(tab);
            final JTextField field = find((Container) tabs.getComponentAt(tab), JTextField.class).get(0);
            field.setText(query);
            // The result list is read in this same task right after, so the search must update it
            // on this key event.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
            final JList<?> list = find((Container) tabs.getComponentAt(tab), JList.class).get(0);
            final List<Equipe> found = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                found.add((Equipe) list.getModel().getElementAt(i));
            }
            return found;
        });
    }

    private void _rightClick(int row) {
        final JList<Equipe> list = _desktop.getEquipeList();
        // The click lands 5 pixels into the cell, halfway down; getLocationOnScreen needs the list
        // showing, or it throws.
        final Rectangle cell = list.getCellBounds(row, row);
        final int x = cell.x + 5;
        final int y = cell.y + cell.height / 2;
        // BUTTON3 is the right button that opens the context menu.
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y,
                list.getLocationOnScreen().x + x, list.getLocationOnScreen().y + y, 1, false, MouseEvent.BUTTON3));
    }

    private List<Equipe> _listed() {
        final List<Equipe> listed = new ArrayList<>();
        for (int i = 0; i < _desktop.getEquipeList().getModel().getSize(); i++) {
            listed.add(_desktop.getEquipeList().getModel().getElementAt(i));
        }
        return listed;
    }

    private boolean _hasLabel(String text) {
        // This find overload returns the first matching label or null.
        return find(_desktop.getEquipePanel(), JLabel.class, label -> text.equals(label.getText())) != null;
    }

    private AbstractButton _panelButton(String tooltipKey) {
        return button(_desktop.getEquipePanel(), tooltipKey);
    }

    private AbstractButton _menuItem(String key) {
        final var menuBar = _desktop.getJMenuBar();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            // Only the direct items of each top-level menu are searched, not the items inside
            // submenus.
            for (final Component item : menuBar.getMenu(i).getMenuComponents()) {
                if (item instanceof JMenuItem menuItem && L10n.getString(key).equals(menuItem.getText())) {
                    return menuItem;
                }
            }
        }
        // The error carries the key, so a missing item names what was searched for.
        throw new AssertionError(key);
    }

    /**
     * Clicks the button later on the event thread and waits for the modal dialog it shows.
     */
    private static <T extends Window> T _open(AbstractButton button, Class<T> type) throws Exception {
        // The click is queued because the dialog is modal: running it in an onEdt task would block
        // that task until the dialog closed.
        later(button::doClick);
        return await(() -> _showing(type));
    }

    /**
     * Runs the action later on the event thread, waits for the option pane it shows, presses its
     * first button (OK or Yes) and returns its message.
     */
    private static String _answer(Runnable action) throws Exception {
        later(action);
        final JOptionPane pane = _optionPane();
        return onEdt(() -> {
            // The message is read before the click, since the click closes the pane.
            final String message = pane.getMessage().toString();
            _firstOptionButton(pane).doClick();
            return message;
        });
    }

    private static AbstractButton _firstOptionButton(JOptionPane pane) {
        // The first button with text, which in an OK or Yes/No pane is the OK or Yes button.
        return find(pane, AbstractButton.class, b -> !b.getText().isEmpty());
    }

    private static JOptionPane _optionPane() throws Exception {
        return await(() -> _showing(JOptionPane.class));
    }

    /**
     * The first component of this type in a showing window, or null.
     */
    private static <T extends Component> T _showing(Class<T> type) {
        // Windows are taken in Window.getWindows order, and those not showing are skipped.
        for (final Window window : Window.getWindows()) {
            if (window.isShowing()) {
                if (type.isInstance(window)) {
                    return type.cast(window);
                }
                final List<T> found = find(window, type);
                // Only the first match in each window is tried, and it must itself be showing.
                if (!found.isEmpty() && found.get(0).isShowing()) {
                    return found.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Lets the event thread finish what the last action queued.
     */
    private static void _flush() throws Exception {
        // Each empty task runs after the events queued before it, and the second also covers
        // events queued while the first round ran.
        onEdt(() -> { });
        onEdt(() -> { });
    }
}
