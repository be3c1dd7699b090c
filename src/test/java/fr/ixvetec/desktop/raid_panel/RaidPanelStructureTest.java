/*
 * Parcours, variantes and étapes of the raid panel, driven through its buttons and
 * editors in the main window: each job, then the name checks its editor makes.
 */
package fr.ixvetec.desktop.raid_panel;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test opens a main window, drives it through buttons looked up by their L10n keys, checks
 * the domain objects behind it, and disposes the window in finally so that a failed assertion
 * still closes it.
 */
class RaidPanelStructureTest {

    /**
     * Runs once before any test: the locale and look and feel are set before any window is built.
     */
    @BeforeAll
    static void setUp() {
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
    }

    @Test
    void parcoursIsAddedEditedDuplicatedGivenVariantesAndDeleted() throws Throwable {
        onEdt(() -> {
            // Every scenario, including window creation and disposal, runs inside the lambda given
            // to onEdt.
            final DesktopViewImpl desktop = openDesktop();
            try {
                // The parcours is named Rouge and its first variante Rouge-0; its first étape's
                // first épreuve holds the codes given here, 31 then 32, as the duplicate check
                // below shows.
                final Parcours rouge = addCourse(desktop, 31, 32);
                final JComboBox<Parcours> parcoursComboBox = desktop.getParcoursComboBox();
                assertEquals("Rouge", rouge.getName());
                assertEquals("Rouge-0", rouge.getVarianteVector().get(0).getName());
                // Adding a parcours counts as a change, so saving becomes possible.
                assertTrue(button(desktop, "file_panel.save").isEnabled());

                // The second argument of run receives the dialog that the click opens; the name
                // field and the puces-per-équipe spinner are each the first of their kind in that
                // dialog.
                run(() -> button(desktop, "raid_panel.parcours.edit.tooltip").doClick(), d -> {
                    find(d, JTextField.class).get(0).setText("Bleu");
                    find(d, JSpinner.class).get(0).setValue(3);
                    button(d, "parcours_editor.button.validate2").doClick();
                });
                assertEquals("Bleu", rouge.getName());
                assertEquals(3, rouge.getNumberOfPucesPerEquipe());

                // The duplicate becomes the selected parcours, which is why getSelectedParcours
                // returns the copy rather than Bleu.
                button(desktop, "raid_panel.parcours.duplicate.tooltip").doClick();
                final Parcours copy = desktop.getSelectedParcours();
                assertEquals(2, parcoursComboBox.getItemCount());
                assertTrue(copy.getName().matches("Bleu-\\d+"));
                final Etape copiedEtape = copy.getEtapeVector().get(0);
                // The copy gets its own étape objects, both in the parcours and in its first
                // variante, yet keeps the épreuve codes 31 and 32.
                assertNotSame(rouge.getEtapeVector().get(0), copiedEtape);
                assertNotSame(rouge.getEtapeVector().get(0), copy.getVarianteVector().get(0).getEtapeVector().get(0));
                assertEquals(List.of(31, 32), List.of(copy.getEpreuvesOfEtape(copiedEtape).get(0).getCodes()[0],
                        copy.getEpreuvesOfEtape(copiedEtape).get(0).getCodes()[1]));

                button(desktop, "raid_panel.parcours.toggle_variante.tooltip").doClick();
                assertTrue(copy.hasVariantes());
                // Once variantes are on, the toggle is disabled, so the change cannot be undone
                // from this button.
                assertFalse(button(desktop, "raid_panel.parcours.toggle_variante.tooltip").isEnabled());
                assertTrue(button(desktop, "raid_panel.variante.add.tooltip").isShowing());

                // The delete acts on the selected parcours, the copy, and is confirmed with YES;
                // assertSame then shows the remaining item is the original object.
                run(() -> button(desktop, "raid_panel.parcours.delete.tooltip").doClick(), answer(JOptionPane.YES_OPTION));
                assertEquals(1, parcoursComboBox.getItemCount());
                assertSame(rouge, parcoursComboBox.getItemAt(0));
            } finally {
                desktop.dispose();
            }
        });
    }

    @Test
    void parcoursNameMustBeFilledAndFree() throws Throwable {
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                addCourse(desktop);
                // The add editor is cancelled after its checks, so the item count stays at one.
                run(() -> button(desktop, "raid_panel.parcours.add.tooltip").doClick(), d -> {
                    final JTextField name = find(d, JTextField.class).get(0);
                    name.setText("  ");
                    // A name of blanks only keeps the validate button disabled.
                    assertFalse(button(d, "parcours_editor.button.validate1").isEnabled());
                    name.setText("rouge");
                    // "rouge" differs from the existing "Rouge" only in case, and the editor still
                    // rejects it with error1.
                    button(d, "parcours_editor.button.validate1").doClick();
                    assertTrue(_hasLabel(d, "parcours_editor.error1"));
                    button(d, "cancel").doClick();
                });
                assertEquals(1, desktop.getParcoursComboBox().getItemCount());
            } finally {
                desktop.dispose();
            }
        });
    }

    @Test
    void variantesAreAddedInSeriesRenamedAndDeleted(@TempDir Path folder) throws Throwable {
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                // One épreuve with code 31 is added, which the new variante is expected to
                // inherit.
                final Parcours parcours = addCourse(desktop, 31);
                button(desktop, "raid_panel.parcours.toggle_variante.tooltip").doClick();
                run(() -> button(desktop, "raid_panel.variante.add.tooltip").doClick(), d -> {
                    find(d, JTextField.class).get(0).setText("Rouge-A");
                    button(d, "variante_editor.button.validate1").doClick();
                });
                final Variante added = parcours.getVarianteVector().get(1);
                assertEquals("Rouge-A", added.getName());
                // A variante added through the editor becomes the selected one.
                assertSame(added, desktop.getVarianteComboBox().getSelectedItemValue());
                // A new variante starts with the épreuves of its parcours.
                assertEquals(1, added.getEpreuvesOfEtape(parcours.getEtapeVector().get(0)).size());

                run(() -> button(desktop, "raid_panel.variante.add_multiple.tooltip").doClick(), d -> {
                    // The second spinner of the series editor is set to 3; after the series, five
                    // variantes exist: Rouge-0, Rouge-A, then Rouge-1 to Rouge-3.
                    find(d, JSpinner.class).get(1).setValue(3);
                    button(d, "multiple_variante_editor.validate").doClick();
                });
                assertEquals(List.of("Rouge-0", "Rouge-A", "Rouge-1", "Rouge-2", "Rouge-3"),
                        parcours.getVarianteVector().getVector().stream().map(Variante::getName).toList());
                assertEquals("Rouge-3", desktop.getVarianteComboBox().getSelectedItemValue().getName());

                run(() -> button(desktop, "raid_panel.variante.edit.tooltip").doClick(), d -> {
                    find(d, JTextField.class).get(0).setText("Rouge-Z");
                    button(d, "variante_editor.button.validate2").doClick();
                });
                // Rouge-3, the last added and selected variante, sits at index 4 and is the one
                // renamed.
                assertEquals("Rouge-Z", parcours.getVarianteVector().get(4).getName());

                // Renaming the parcours while a variante is selected is a change to save too.
                save(desktop, folder);
                run(() -> button(desktop, "raid_panel.parcours.edit.tooltip").doClick(), d -> {
                    find(d, JTextField.class).get(0).setText("Bleu");
                    button(d, "parcours_editor.button.validate2").doClick();
                });
                assertTrue(button(desktop, "file_panel.save").isEnabled());

                // Removing the selected Rouge-Z after confirming with YES leaves four variantes.
                run(() -> button(desktop, "raid_panel.variante.remove.tooltip").doClick(), answer(JOptionPane.YES_OPTION));
                assertEquals(4, parcours.getVarianteVector().size());
            } finally {
                desktop.dispose();
            }
        });
    }

    @Test
    void varianteNamesMustBeFilledAndFreeInTheRaid() throws Throwable {
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                final Parcours parcours = addCourse(desktop);
                button(desktop, "raid_panel.parcours.toggle_variante.tooltip").doClick();
                run(() -> button(desktop, "raid_panel.variante.add.tooltip").doClick(), d -> {
                    final JTextField name = find(d, JTextField.class).get(0);
                    name.setText(" ");
                    assertFalse(button(d, "variante_editor.button.validate1").isEnabled());
                    // "rouge-0" clashes with Rouge-0 apart from case and yields error2.
                    name.setText("rouge-0");
                    button(d, "variante_editor.button.validate1").doClick();
                    assertTrue(_hasLabel(d, "variante_editor.error2"));
                    button(d, "cancel").doClick();
                });
                // Rouge-2 is taken here so that the series below runs into it.
                run(() -> button(desktop, "raid_panel.variante.add.tooltip").doClick(), d -> {
                    find(d, JTextField.class).get(0).setText("Rouge-2");
                    button(d, "variante_editor.button.validate1").doClick();
                });
                // The series Rouge-1, Rouge-2 stops at its first name in use and adds nothing.
                run(() -> button(desktop, "raid_panel.variante.add_multiple.tooltip").doClick(), d -> {
                    // The editor is validated with its default values.
                    button(d, "multiple_variante_editor.validate").doClick();
                    assertEquals(L10n.getString("multiple_variante_editor.error", "Rouge-2"),
                            find(d, JTextPane.class).get(0).getText());
                    button(d, "cancel").doClick();
                });
                // Only Rouge-0 and Rouge-2 remain; neither the failed series nor the cancelled
                // editor added a variante.
                assertEquals(2, parcours.getVarianteVector().size());
            } finally {
                desktop.dispose();
            }
        });
    }

    @Test
    void etapesAreAddedEditedAndDeletedWithUniqueNames() throws Throwable {
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                final Parcours parcours = addCourse(desktop, 31);
                // Both names are typed into the same editor dialog: the first is rejected, the
                // second accepted.
                run(() -> button(desktop, "raid_panel.etape.add.tooltip").doClick(), d -> {
                    final JTextField name = find(d, JTextField.class).get(0);
                    name.setText("e1");
                    // "e1" clashes, apart from case, with the existing étape E1, which the delete
                    // check below shows.
                    button(d, "etape_editor.validate_button1").doClick();
                    assertTrue(_hasLabel(d, "etape_editor.error2"));
                    name.setText("E2");
                    button(d, "etape_editor.validate_button1").doClick();
                });
                // The new étape comes after E1 at index 1 and becomes the selected étape.
                final Etape e2 = parcours.getEtapeVector().get(1);
                assertEquals("E2", e2.getName());
                assertSame(e2, etapeComboBox(desktop).getSelectedItem());
                // The new étape reaches the variante too, with no épreuve yet.
                assertTrue(parcours.getVarianteVector().get(0).getEpreuvesOfEtape(e2).isEmpty());

                run(() -> button(desktop, "raid_panel.etape.edit.tooltip").doClick(), d -> {
                    // A blank name also disables the validate button of the edit editor, as in the
                    // add editor.
                    find(d, JTextField.class).get(0).setText(" ");
                    assertFalse(button(d, "etape_editor.validate_button2").isEnabled());
                    find(d, JTextField.class).get(0).setText("Finale");
                    button(d, "etape_editor.validate_button2").doClick();
                });
                assertEquals("Finale", e2.getName());

                // The delete removes the selected étape, Finale, after a YES answer.
                run(() -> button(desktop, "raid_panel.etape.delete.tooltip").doClick(), answer(JOptionPane.YES_OPTION));
                assertEquals(List.of("E1"), parcours.getEtapeVector().stream().map(Etape::getName).toList());
                // The deleted étape is also gone from the variante, which is back to one étape.
                assertEquals(1, parcours.getVarianteVector().get(0).getEtapeVector().size());
            } finally {
                desktop.dispose();
            }
        });
    }

    /**
     * Compares the translated text for the key against the text of each JLabel in the dialog; only
     * an exact match counts, so a label holding more text than that would not be found.
     */
    static boolean _hasLabel(JDialog dialog, String key) {
        return find(dialog, JLabel.class).stream().anyMatch(l -> L10n.getString(key).equals(l.getText()));
    }
}
