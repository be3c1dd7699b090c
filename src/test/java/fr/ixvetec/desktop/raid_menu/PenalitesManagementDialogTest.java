/*
 * The penalty dialog as the raid menu opens it, driven through its buttons, table and the editors
 * it opens: a penalty category is added, renamed and deleted; individual penalties are set for the
 * selected équipes and deleted with the Delete key, then saved in the raid file and counted in the
 * parcours ranking; a table of two categories exported to CSV is imported back as the category
 * named after the file; with no étape, nothing is added or imported. The dialog is not shown; the
 * modal editors, confirmations and file choosers it opens are answered by a timer.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.core.raid.RaidXmlFileReader;
import fr.ixvetec.domain.core.raid.RaidXmlFileWriter;
import fr.ixvetec.domain.result.ParcoursVisualizationLevel;
import fr.ixvetec.domain.result.parcours.ParcoursResult;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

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
 * Each test builds a new raid behind a DesktopPresenter whose view is a proxy, so the dialog reads
 * the selected parcours and étape from fields of the test.
 */
class PenalitesManagementDialogTest {
    @TempDir
    Path _folder;

    private DesktopPresenter _desktopPresenter;
    private RaidMenuPresenter _presenter;
    private Raid _raid;
    private Parcours _parcours;
    private Etape _etape;
    /**
     * Holds the last value passed to setSaveButtonEnabled, which tells whether the dialog marked
     * the raid as modified.
     */
    private boolean _modified;

    @BeforeAll
    static void setUpLocale() {
        IxveTec.setLocaleForTests();
    }

    @BeforeEach
    void setUp() throws Exception {
        // One parcours with one étape, which the main-window combo and getSelectedEtape both
        // expose.
        _parcours = new Parcours("Rouge");
        _etape = new Etape("Etape 1");
        _parcours.addEtape(_etape);
        final JComboBox<Parcours> mainParcoursComboBox = new JComboBox<>(new Parcours[] {_parcours});
        // The main window as the dialog reads it: its selected parcours and étape, and the save
        // button that setModified enables.
        final IDesktopView view = (IDesktopView) Proxy.newProxyInstance(IDesktopView.class.getClassLoader(), new Class<?>[] {IDesktopView.class},
                (proxy, method, args) -> switch (method.getName()) {
                    // The combo holds only Rouge, so Rouge is the parcours the dialog uses.
                    case "getParcoursComboBox" -> mainParcoursComboBox;
                    // The field is read at each call, so setting _etape to null in a test makes
                    // the view report no étape from then on.
                    case "getSelectedEtape" -> _etape;
                    // The Boolean argument is unboxed into the field, and null is returned because
                    // the method is void.
                    case "setSaveButtonEnabled" -> { _modified = (Boolean) args[0]; yield null; }
                    // Any other method gets null; Java's proxy turns that into a
                    // NullPointerException for a primitive return type, so only void and
                    // object-returning view methods can be reached.
                    default -> null;
                });
        _desktopPresenter = presenter(view);
        // Points the current raid folder at the temp folder.
        _desktopPresenter.getCurrentRaidFolder().setPath(_folder.toFile());
        _presenter = new RaidMenuPresenter(_desktopPresenter, view);
        _raid = _desktopPresenter.getRaid();

        // Both équipes share the catégorie Mixte (X) and variante A; Les As hold two chips, whose
        // ids the penalties later use joined as 2001,2002.
        final Variante variante = new Variante("A");
        _parcours.addVariante(variante);
        _raid.addParcours(_parcours);
        final Categorie categorie = new Categorie("Mixte", "X");
        _raid.addCategorie(categorie);
        _raid.addEquipe(variante, _createEquipe("1", "Les As", categorie, "2001", "2002"));
        _raid.addEquipe(variante, _createEquipe("2", "Les Bons", categorie, "3001"));
    }

    @Test
    void penaltyCategoryIsAddedRenamedAndDeleted() throws Throwable {
        onEdt(() -> {
            // The dialog has no owner and is never shown; the finally block disposes it even when
            // an assertion fails.
            final PenalitesManagementDialog dialog = new PenalitesManagementDialog(null, _presenter, _desktopPresenter);
            try {
                final JTable table = find(dialog, JTable.class).getFirst();
                // Add opens a modal name editor, which run hands to _validateName to type retard
                // and validate.
                run(() -> button(dialog, "penalty_management_dialog.global_panel.button_add").doClick(), editor -> _validateName(editor, "retard"));

                // Index 0 is the first penalty category of the étape.
                final Penalite penalite = _raid.getPenalite(_etape, 0);
                assertEquals("retard", penalite.getName());
                // The new category is tied to the parcours selected in the main combo.
                assertSame(_parcours, penalite.getParcours());
                // Each category adds two columns to the three base ones, so retard appears in
                // columns 3 and 4.
                assertEquals(5, table.getColumnCount());
                assertTrue(table.getColumnName(3).endsWith("(retard)"));
                assertTrue(_modified);

                // Clicking column 4 selects the category just as column 3 does, so Edit acts on
                // retard.
                _click(table, 0, 4);
                run(() -> button(dialog, "penalty_management_dialog.global_panel.button_edit").doClick(), editor -> _validateName(editor, "oubli"));

                // Editing renames the existing object rather than replacing it.
                assertSame(penalite, _raid.getPenalite(_etape, 0));
                assertEquals("oubli", penalite.getName());
                assertTrue(table.getColumnName(4).endsWith("(oubli)"));

                _click(table, 1, 3);
                // The delete asks for confirmation, answered with Yes.
                run(() -> button(dialog, "penalty_management_dialog.global_panel.button_delete").doClick(), answer(JOptionPane.YES_OPTION));

                assertEquals(0, _raid.getPenaliteVector().size());
                // Removing the only category takes the table back to its three base columns.
                assertEquals(3, table.getColumnCount());
            } finally {
                dialog.dispose();
            }
        });
    }

    @Test
    void individualPenaltiesAreSetAndDeletedThenSavedAndCountedInTheParcoursRanking() throws Throwable {
        // Added straight to the raid before the dialog is built, so the dialog shows the category
        // when it opens.
        _raid.getPenaliteVector().add(_createPenalite("retard"));
        // Les As finish first, 5 minutes ahead of Les Bons.
        _addRead(_raid.getEquipeFromDossard("1"), "2001", 10, 0);
        _addRead(_raid.getEquipeFromDossard("2"), "3001", 10, 5);
        onEdt(() -> {
            final PenalitesManagementDialog dialog = new PenalitesManagementDialog(null, _presenter, _desktopPresenter);
            try {
                final JTable table = find(dialog, JTable.class).getFirst();
                // Both rows selected in the category's points column.
                _click(table, 0, 3);
                // With toggle false and extend true, JTable extends the selection from the anchor
                // at row 0 to row 1.
                table.changeSelection(1, 3, false, true);
                // Each selected équipe receives the same values: -3 points from the first spinner
                // and 10 from the third, stored as 600 s.
                run(() -> button(dialog, "penalty_management_dialog.individual_panel.edit.tooltip").doClick(), editor -> {
                    final List<JSpinner> spinners = find(editor, JSpinner.class);
                    spinners.get(0).setValue(-3);
                    spinners.get(2).setValue(10);
                    button(editor, "individual_penalty_editor.button.validate1").doClick();
                });

                // Les As are keyed by their joined chip ids, 2001,2002.
                assertEquals(-3, _raid.getPenaliteIndividuelle(_etape, 0, "2001,2002").getPoints());
                assertEquals(600, _raid.getPenaliteIndividuelle(_etape, 0, "3001").getTimeInS());
                // Row 1 is Les Bons (chip 3001), and its points column shows the -3.
                assertEquals("-3", table.getValueAt(1, 3));

                _click(table, 1, 4);
                // The Delete key's action is fetched from the table's focused input map and run
                // directly, so the table needs no real keyboard focus.
                run(() -> table.getActionMap().get(table.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0))).actionPerformed(null),
                    answer(JOptionPane.YES_OPTION));

                // Only the penalty of the selected row, 3001, is removed; Les As keep both of
                // their values.
                assertNull(_raid.getPenaliteIndividuelle(_etape, 0, "3001"));
                assertEquals("", table.getValueAt(1, 3));
            } finally {
                dialog.dispose();
            }
        });

        // The raid goes through a write and a read, so the ranking is computed from what was saved
        // in the file.
        final String raidFile = _folder.resolve("raid.grd").toString();
        RaidXmlFileWriter.writeIntoRaidFile(_raid, raidFile);
        final Raid readRaid = new Raid();
        RaidXmlFileReader.readRaidFile(readRaid, raidFile, new GlobalSettings());
        // Rows come out in ranking order; column 1 is the dossard, 5 the points and 6 the time.
        final Object[][] rows = new ParcoursResult(readRaid, readRaid.getParcoursFromName("Rouge"), null, ParcoursVisualizationLevel.SIMPLE,
                                                   false, false, false).getTableRowData();

        // The 10 minutes of penalty put Les As behind Les Bons, with their 3 points off.
        assertEquals("2", rows[0][1]);
        // Les As at 70 minutes come after Les Bons at 65, who have no penalty left after the
        // delete.
        assertEquals("1", rows[1][1]);
        assertEquals(-3, rows[1][5]);
        // One hour from the 9:00 start, plus the 10 minutes.
        assertEquals(DateTimeUtils.millisecondsToTimeAsString(70 * 60_000L), rows[1][6]);
    }

    @Test
    void exportedTableOfTwoCategoriesIsImportedBackAsTheCategoryNamedAfterTheFile() throws Throwable {
        final Penalite retard = _createPenalite("retard");
        // retard gives chip 3001 2 points and -90 s, so a negative time must survive the round
        // trip.
        retard.addPenaliteIndividuelle(_createPenaliteIndividuelle("3001", 2, -90));
        _raid.getPenaliteVector().add(retard);
        // Les As have nothing in the first category but a penalty in the second.
        final Penalite oubli = _createPenalite("oubli");
        oubli.addPenaliteIndividuelle(_createPenaliteIndividuelle("2001,2002", 7, 30));
        _raid.getPenaliteVector().add(oubli);
        final File file = _folder.resolve("retard.csv").toFile();
        onEdt(() -> {
            final PenalitesManagementDialog dialog = new PenalitesManagementDialog(null, _presenter, _desktopPresenter);
            try {
                // Export writes both categories into retard.csv; import then reads the same file
                // through its own chooser.
                run(() -> button(dialog, "penalty_management_dialog.global_panel.tooltip_export_penalty").doClick(), chooseFile(file));
                run(() -> button(dialog, "penalty_management_dialog.global_panel.tooltip_import_penalty").doClick(), chooseFile(file));
            } finally {
                dialog.dispose();
            }
        });

        // There are still two categories, with oubli now first, so the import replaced the former
        // retard instead of adding a third.
        assertEquals(2, _raid.getPenaliteVector().size());
        assertSame(oubli, _raid.getPenalite(_etape, 0));
        final Penalite imported = _raid.getPenalite(_etape, 1);
        assertEquals("retard", imported.getName());
        // The imported category takes only the values of the retard columns for 3001.
        assertEquals(2, imported.getPoints("3001"));
        assertEquals(-90, imported.getTempsInS("3001"));
        // Les As' values in the oubli columns are not taken, and their empty retard columns give
        // no entry.
        assertFalse(imported.hasPuce("2001,2002"));
    }

    @Test
    void withNoEtapeNothingIsAddedOrImported() throws Throwable {
        // The parcours loses its only étape, and the null field makes getSelectedEtape report
        // none.
        _parcours.removeEtape(_etape);
        _etape = null;
        onEdt(() -> {
            final PenalitesManagementDialog dialog = new PenalitesManagementDialog(null, _presenter, _desktopPresenter);
            try {
                assertFalse(button(dialog, "penalty_management_dialog.global_panel.button_add").isEnabled());
                // Import is clicked with no handler for any window, and the check below shows that
                // no category was created.
                run(() -> button(dialog, "penalty_management_dialog.global_panel.tooltip_import_penalty").doClick());

                assertEquals(0, _raid.getPenaliteVector().size());
            } finally {
                dialog.dispose();
            }
        });
    }

    /**
     * Types the name into the editor's first text field and clicks its first button, which must be
     * the one that validates.
     */
    private static void _validateName(final JDialog editor, final String name) {
        find(editor, JTextField.class).getFirst().setText(name);
        find(editor, AbstractButton.class).getFirst().doClick();
    }

    /** A press selects the cell as the table's UI does, then the click reaches the dialog's listener. */
    private static void _click(final JTable table, final int row, final int column) {
        // Selecting first is needed because a dispatched click does not go through the table UI's
        // press handling.
        table.changeSelection(row, column, false, false);
        final Rectangle cell = table.getCellRect(row, column, false);
        // A MOUSE_CLICKED at the cell centre with one click of button 1, which dispatchEvent
        // delivers to the table's listeners right away.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                           (int) cell.getCenterX(), (int) cell.getCenterY(), 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Records only a finish, as milliseconds since midnight; 10:00 gives (10 × 60 + 0) × 60 000 =
     * 36 000 000.
     */
    private void _addRead(final Equipe equipe, final String puceId, final int hours, final int minutes) {
        final PuceResult puceResult = new PuceResult();
        puceResult.setParcours(_parcours);
        puceResult.setEtape(_etape);
        puceResult.setEquipe(equipe);
        puceResult.getPuceElectronique().setId(puceId);
        puceResult.setFinishTimeInMs((hours * 60L + minutes) * 60_000L);
        _raid.addPuceResult(puceResult);
    }

    private Equipe _createEquipe(final String dossard, final String name, final Categorie categorie, final String... puceIds) {
        // The équipe is built on the raid's own result vector.
        final Equipe equipe = new Equipe(_raid.getPuceResultVector());
        equipe.setDossard(dossard);
        equipe.setName(name);
        equipe.setCategorie(categorie);
        for (final String puceId : puceIds) {
            equipe.addPuceId(puceId);
        }
        return equipe;
    }

    private Penalite _createPenalite(final String name) {
        final Penalite penalite = new Penalite();
        penalite.setName(name);
        penalite.setParcours(_parcours);
        penalite.setEtape(_etape);
        return penalite;
    }

    private static PenaliteIndividuelle _createPenaliteIndividuelle(final String puceIds, final int points, final int timeInS) {
        final PenaliteIndividuelle penaliteIndividuelle = new PenaliteIndividuelle();
        penaliteIndividuelle.setPuceIds(puceIds);
        penaliteIndividuelle.setPoints(points);
        penaliteIndividuelle.setTimeInS(timeInS);
        return penaliteIndividuelle;
    }
}
