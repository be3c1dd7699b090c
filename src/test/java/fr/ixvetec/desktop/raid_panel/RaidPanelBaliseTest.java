/*
 * Balises of the raid panel, driven through its buttons and editors in the main window: add
 * one with the proposed code or several, edit, reorder, delete, search by code, and import the
 * controls of a course from an IOF XML file.
 */
package fr.ixvetec.desktop.raid_panel;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.epreuve.Epreuve;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidPanelBaliseTest {

    @BeforeAll
    static void setUp() {
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
    }

    @Test
    void balisesAreAddedEditedMovedAndDeleted() throws Throwable {
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                final Epreuve course = addCourse(desktop, 31, 45).getEpreuvesOfEtape(desktop.getSelectedParcours().getEtapeVector().get(0)).get(0);
                final JList<Balise> balises = baliseList(desktop);
                // The proposed code follows the highest code of all épreuves of the étape.
                addEpreuve(desktop, "Kayak");
                run(() -> button(desktop, "raid_panel.balise.add.tooltip").doClick(), d -> {
                    assertEquals(46, find(d, JSpinner.class).get(0).getValue());
                    button(d, "balise_editor.validate_button1").doClick();
                });
                assertArrayEquals(new int[]{46}, epreuveList(desktop).getSelectedValue().getCodes());

                // A new balise goes after the selected one.
                epreuveList(desktop).setSelectedIndex(0);
                balises.setSelectedIndex(0);
                run(() -> button(desktop, "raid_panel.balise.add.tooltip").doClick(), d -> {
                    assertEquals(47, find(d, JSpinner.class).get(0).getValue());
                    button(d, "balise_editor.validate_button1").doClick();
                });
                assertArrayEquals(new int[]{31, 47, 45}, course.getCodes());

                run(() -> button(desktop, "raid_panel.balise.add_multiple.tooltip").doClick(), d -> {
                    find(d, JList.class).get(0).setSelectedIndices(new int[]{49, 50});
                    button(d, "multiple_balise_editor.validate").doClick();
                });
                assertArrayEquals(new int[]{31, 47, 45, 50, 51}, course.getCodes());
                assertArrayEquals(new int[]{3, 4}, balises.getSelectedIndices());

                run(() -> button(desktop, "raid_panel.balise.edit.tooltip").doClick(), d -> {
                    find(d, JSpinner.class).get(5).setValue(7);
                    button(d, "balise_editor.validate_button2").doClick();
                });
                assertEquals(7, course.getBaliseVector().get(3).getPunchingPoints());
                assertEquals(7, course.getBaliseVector().get(4).getPunchingPoints());
                assertTrue(_hasLabel(desktop, L10n.getString("raid_panel.balises.points.label", "  14")));

                button(desktop, "raid_panel.balise.move_up.tooltip").doClick();
                assertArrayEquals(new int[]{31, 47, 50, 51, 45}, course.getCodes());
                balises.setSelectedIndex(0);
                button(desktop, "raid_panel.balise.move_down.tooltip").doClick();
                assertArrayEquals(new int[]{47, 31, 50, 51, 45}, course.getCodes());

                balises.setSelectedIndices(new int[]{2, 3});
                run(() -> button(desktop, "raid_panel.balise.delete.tooltip").doClick(), answer(JOptionPane.YES_OPTION));
                assertArrayEquals(new int[]{47, 31, 45}, course.getCodes());
                assertTrue(_hasLabel(desktop, L10n.getString("raid_panel.balises.count.label", "   3")));
            } finally {
                desktop.dispose();
            }
        });
    }

    @Test
    void searchSelectsTheBaliseOfTheCodeAndWaitsOnAnUnknownCode() throws Throwable {
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                addCourse(desktop, 31, 45, 52);
                run(() -> button(desktop, "raid_panel.balise.search_balise.tooltip").doClick(), d -> {
                    final JTextField code = find(d, JTextField.class).get(0);
                    final JButton search = (JButton) button(d, "puce_result_management_dialog.balise_panel.search.button");
                    code.setText("99");
                    search.doClick();
                    assertTrue(d.isShowing());
                    code.setText("45");
                    search.doClick();
                });
                assertEquals(1, baliseList(desktop).getSelectedIndex());
            } finally {
                desktop.dispose();
            }
        });
    }

    @Test
    void balisesOfTheChosenCourseAreImportedFromAnIofXmlFile(@TempDir Path folder) throws Throwable {
        final File courses = folder.resolve("courses.xml").toFile();
        final File broken = folder.resolve("broken.xml").toFile();
        Files.writeString(courses.toPath(), """
                <?xml version="1.0" encoding="UTF-8"?>
                <CourseData xmlns="http://www.orienteering.org/datastandard/3.0" iofVersion="3.0">
                  <RaceCourseData>
                    <Course><Name>Court</Name>
                      <CourseControl type="Control"><Control>33</Control></CourseControl></Course>
                    <Course><Name>Long</Name>
                      <CourseControl type="Start"><Control>S1</Control></CourseControl>
                      <CourseControl type="Control"><Control>52</Control></CourseControl>
                      <CourseControl type="Control"><Control>34</Control></CourseControl>
                      <CourseControl type="Finish"><Control>F1</Control></CourseControl></Course>
                  </RaceCourseData>
                </CourseData>
                """, StandardCharsets.UTF_8);
        Files.writeString(broken.toPath(), "<CourseData>", StandardCharsets.UTF_8);
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                addCourse(desktop, 31);
                final Epreuve course = epreuveList(desktop).getSelectedValue();
                run(() -> button(desktop, "raid_panel.balise.import_iof_parcours.tooltip").doClick(), chooseFile(courses), d -> {
                    final JOptionPane pane = find(d, JOptionPane.class).get(0);
                    assertArrayEquals(new Object[]{"Court", "Long"}, pane.getSelectionValues());
                    pane.setInputValue("Long");
                    pane.setValue(JOptionPane.OK_OPTION);
                });
                assertArrayEquals(new int[]{31, 52, 34}, course.getCodes());
                assertEquals(3, baliseList(desktop).getModel().getSize());

                run(() -> button(desktop, "raid_panel.balise.import_iof_parcours.tooltip").doClick(), chooseFile(broken), d -> {
                    assertEquals(L10n.getString("error", ErrorCode.ERROR_145.getCode()), d.getTitle());
                    answer(JOptionPane.OK_OPTION).accept(d);
                });
                assertEquals(3, course.getBalisesCount());
            } finally {
                desktop.dispose();
            }
        });
    }

    private static boolean _hasLabel(DesktopViewImpl desktop, String text) {
        return find(desktop.getContentPane(), JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
    }
}
