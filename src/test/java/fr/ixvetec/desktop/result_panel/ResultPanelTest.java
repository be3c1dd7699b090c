/*
 * The rankings of the result panel as the user gets them in the main window opened on a raid
 * (TestDesktop.raid()): the table and its filters and options, the dossard search,
 * reduced printing, the CSV export, the podium, the teams not arrived and a
 * row's results and team.
 */
package fr.ixvetec.desktop.result_panel;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopDriver.TestDesktop;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.result.EtapeVisualizationLevel;
import fr.ixvetec.domain.result.StringArrayTableCell;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every test opens the same raid in its own temporary folder and closes it through
 * try-with-resources. This way a change to the filters or options never carries over to the next
 * test.
 */
class ResultPanelTest {

    @TempDir
    Path _folder;

    @BeforeAll
    static void setUpLocale() {
        IxveTec.setLocaleForTests();
    }

    @Test
    void rankingFollowsTheTypeTheFiltersAndTheOptions() throws Exception {
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            // Étape ranking by default, one row per puce: Ours's 102 loses 5 points for balise 33.
            assertInstanceOf(EtapeTableModel.class, desktop.table.getModel());
            assertEquals(List.of("1", "2", "3", "2"), desktop.dossards());
            // Row 1 is Ours's puce 102 and column 5 its points.
            assertEquals("15", desktop.table.getValueAt(1, 5));
            // Cumulated team penalties: 102 also takes the 10 points of its teammate puce 112.
            _click(desktop, "result_view.detailed_result.visualization.checkbox3");
            // 15 minus the 10 points of puce 112 gives 5.
            assertEquals("5", desktop.table.getValueAt(1, 5));
            // Worst puce per team: Ours keeps 112 only.
            _click(desktop, "result_view.detailed_result.visualization.checkbox1");
            // Dossard 2 now appears once, and column 2 of its row holds the puce that was kept.
            assertEquals(List.of("1", "3", "2"), desktop.dossards());
            assertEquals("112", desktop.table.getValueAt(2, 2));
            // Licensed teams only.
            final JCheckBox licensed = onEdt(() -> find(desktop.panel, JCheckBox.class, c -> c.getText().isEmpty()));
            click(licensed);
            assertEquals(List.of("1", "3"), desktop.dossards());
            click(licensed);
            // One categorie.
            final JComboBox<?> categories = _combo(desktop, Categorie.class);
            // Index 2 is the Hommes categorie, which keeps dossards 1 and 3.
            onEdt(() -> categories.setSelectedIndex(2));
            assertEquals("Hommes", ((Categorie) categories.getSelectedItem()).getLongName());
            assertEquals(List.of("1", "3"), desktop.dossards());
            // Complete level: the columns of the épreuve and of its balises follow.
            final JComboBox<?> levels = _combo(desktop, EtapeVisualizationLevel.class);
            onEdt(() -> levels.setSelectedItem(EtapeVisualizationLevel.COMPLET));
            assertEquals("Course", desktop.table.getValueAt(0, 19));
            // 19 base columns, 11 for the épreuve and four for each of three balises: 42 in all.
            assertEquals(19 + 11 + 3 * 4, desktop.table.getColumnCount());
            // Parcours ranking over both étapes, back on all categories.
            _click(desktop, "result_view.detailed_result.type.choice3");
            assertInstanceOf(ParcoursTableModel.class, desktop.table.getModel());
            // Dossard 2 is back because the categorie filter returns to all categories.
            assertEquals(List.of("1", "3", "2"), desktop.dossards());
            // Team 1 totals 40 points and 1:30:00 over both étapes.
            assertEquals(40, desktop.table.getValueAt(0, 5));
            assertEquals("1:30:00", desktop.table.getValueAt(0, 6));
            // Épreuve ranking of the épreuve selected in the raid panel.
            _click(desktop, "result_view.detailed_result.type.choice1");
            assertInstanceOf(EpreuveTableModel.class, desktop.table.getModel());
            assertEquals("0:20:00", desktop.table.getValueAt(0, 6));
            // Teammates shown under the team name.
            _click(desktop, "result_view.detailed_result.visualization.checkbox2");
            assertEquals("Martin Paul", ((StringArrayTableCell) desktop.table.getValueAt(0, 3)).getEquipierNames());
        }
    }

    @Test
    void dossardSearchSelectsTheRowOfTheDossardInTheSortedTable() throws Exception {
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            onEdt(() -> {
                // The first toggle sorts the dossard column ascending and the second descending,
                // giving 3, 2, 2, 1.
                desktop.table.getRowSorter().toggleSortOrder(1);
                desktop.table.getRowSorter().toggleSortOrder(1);
            });
            assertEquals(List.of("3", "2", "2", "1"), desktop.dossards());
            final AbstractButton search = desktop.button("result_view.detailed_result.tools.button4");
            later(search::doClick);
            final Dialog dialog = dialog(L10n.getString("dossard_search.search.title"));
            // An unknown dossard keeps the dialog open.
            onEdt(() -> {
                // The predicate accepts any field, so find returns the first text field and the
                // first button of the dialog.
                find(dialog, JTextField.class, f -> true).setText("9");
                find(dialog, JButton.class, b -> true).doClick();
            });
            assertTrue(dialog.isShowing());
            onEdt(() -> {
                find(dialog, JTextField.class, f -> true).setText("1");
                find(dialog, JButton.class, b -> true).doClick();
            });
            assertFalse(dialog.isShowing());
            // getSelectedRow gives the view index, and dossard 1 is the last of the four sorted
            // rows, index 3.
            assertEquals(3, (int) onEdt(desktop.table::getSelectedRow));
        }
    }

    @Test
    void reducedPrintingDrawsTheRankingPageByPage() throws Exception {
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            _click(desktop, "result_view.detailed_result.type.choice3");
            // The parcours ranking model prints itself through Printable.
            final Printable ranking = (Printable) desktop.table.getModel();
            final Paper paper = new Paper();
            paper.setSize(300, 100);
            final PageFormat pageFormat = new PageFormat();
            final BufferedImage page = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
            // 50 points for lines of 10: 5 lines, of which the first page gives 3 to the header, so
            // two pages; 40 points: 4 lines, so one row a page and four pages for the four rows.
            for (final int[] heightAndPages : new int[][] {{58, 2}, {48, 4}}) {
                // The printable area starts at (10, 10) with width 280. The height varies, and the
                // second number of the pair is the expected page count.
                paper.setImageableArea(10, 10, 280, heightAndPages[0]);
                pageFormat.setPaper(paper);
                for (int pageIndex = 0; pageIndex < heightAndPages[1]; pageIndex++) {
                    // Each page is drawn on the image after it is cleared to white, so the ink
                    // check sees only that page.
                    final Graphics2D graphics = page.createGraphics();
                    graphics.setColor(Color.WHITE);
                    graphics.fillRect(0, 0, 300, 100);
                    // Each index below the expected count must give PAGE_EXISTS.
                    assertEquals(Printable.PAGE_EXISTS, ranking.print(graphics, pageFormat, pageIndex));
                    graphics.dispose();
                    // The first row of the page (header lines on page 0, a team on the others).
                    assertTrue(_hasInk(page, 10, 21));
                }
                // The index equal to the page count is past the last page.
                assertEquals(Printable.NO_SUCH_PAGE, ranking.print(page.createGraphics(), pageFormat, heightAndPages[1]));
            }
        }
    }

    @Test
    void csvExportWritesTheShownRankingOrShowsError157() throws Exception {
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            // Showing the teammates adds the EQUIPIERS column of the header below.
            _click(desktop, "result_view.detailed_result.visualization.checkbox2");
            // The file is chosen without an extension; the export adds ".csv", as the path read
            // next shows.
            _exportCsv(desktop, _folder.resolve("classement").toFile());
            final List<String> lines = Files.readAllLines(_folder.resolve("classement.csv"), StandardCharsets.UTF_8);
            // One header line and four rows.
            assertEquals(5, lines.size());
            assertTrue(lines.get(0).startsWith("Rang;Dossard;Puce;Équipe;EQUIPIERS;Catégorie;Points;Temps;"));
            // The rank is written unquoted, every other field in quotes, and the fields are
            // separated by semicolons.
            assertTrue(lines.get(1).startsWith("1;\"1\";\"101\";\"Lynx\";\"Martin Paul\";\"H\";\"30\";\"1:00:00\";"));
            // A file that cannot be written.
            _exportCsv(desktop, _folder.resolve("missing/classement").toFile());
            final String missing = _folder.resolve("missing/classement.csv").toString();
            assertEquals(L10n.getString("result_panel.csv_writer.error", NoSuchFileException.class.getName(), missing),
                         answerMessage(L10n.getString("error", 157)));
        }
    }

    @Test
    void podiumShowsTheFirstPlacesOfEachCategorie() throws Exception {
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            // With the default three places, Lynx comes before Loups, Ours is listed, and Aigles,
            // which has not arrived, is not.
            String podium = _podium(desktop);
            assertTrue(podium.indexOf("Lynx") < podium.indexOf("Loups"));
            assertTrue(podium.contains("Ours"));
            assertFalse(podium.contains("Aigles"));
            // The podium spinner is the one whose value is 3; at 1 place only the winner is left.
            onEdt(() -> find(desktop.panel, JSpinner.class, s -> s.getValue().equals(3)).setValue(1));
            podium = _podium(desktop);
            assertTrue(podium.contains("Lynx"));
            assertFalse(podium.contains("Loups"));
        }
    }

    @Test
    void badgeCountsTheTeamsNotArrivedAndListsThem() throws Exception {
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            // Aigles has not arrived; Renards is absent.
            final AbstractButton badge = desktop.button("result_view.detailed_result.status.message2");
            // Visible because at least one team has not arrived.
            assertTrue(badge.isVisible());
            later(badge::doClick);
            final Dialog dialog = dialog(L10n.getString("not_arrived_equipe_viewer.title", "Grand"));
            final JList<?> equipes = onEdt(() -> find(dialog, JList.class, l -> true));
            // Only Aigles is listed; the absent Renards is not.
            assertEquals(1, equipes.getModel().getSize());
            assertEquals("Aigles", ((Equipe) equipes.getModel().getElementAt(0)).getName());
            onEdt(() -> dialog.dispose());
        }
    }

    @Test
    void rowOpensItsReducedAndCompleteResultsItsTeamAndItsPuceResults() throws Exception {
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            // Row 0 holds Lynx's puce 101, whose result dialogs carry this title.
            final String title = L10n.getString("sportident_puce_result_dialog.title", "101");
            final String reduced = _popupDialogText(desktop, "result_view.popup_menu_label1", title);
            final String complete = _popupDialogText(desktop, "result_view.popup_menu_label2", title);
            assertTrue(reduced.contains("Lynx") && complete.contains("Lynx"));
            // The complete view adds detail, so its text differs from the reduced view.
            assertNotEquals(reduced, complete);
            // Item 4 opens the team editor on the row's team.
            _popup(desktop, "result_view.popup_menu_label4");
            final Dialog editor = dialog(L10n.getString("equipe_editor.title2"));
            assertEquals("Lynx", onEdt(() -> find(editor, JTextField.class, f -> true).getText()));
            onEdt(() -> editor.dispose());
            // A double click opens the management of the puce results on the row's puce.
            later(() -> _clickRow(desktop, 1, MouseEvent.BUTTON1, 2));
            final Dialog management = dialog(L10n.getString("puce_result_management_dialog.title"));
            // The dialog's puce combo must show 102 selected.
            assertTrue(onEdt(() -> find(management, JComboBox.class, c -> "102".equals(String.valueOf(c.getSelectedItem()))) != null));
            onEdt(() -> management.dispose());
        }
    }

    private static void _click(TestDesktop desktop, String key) throws Exception {
        click(desktop.button(key));
    }

    private static JComboBox<?> _combo(TestDesktop desktop, Class<?> itemType) throws Exception {
        // Tells the combos apart by the type of their first item; empty combos are skipped.
        return onEdt(() -> find(desktop.panel, JComboBox.class, c -> c.getItemCount() > 0 && itemType.isInstance(c.getItemAt(0))));
    }

    private static boolean _hasInk(BufferedImage image, int fromY, int toY) {
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The mask drops the alpha byte, so any pixel that is not pure white counts as
                // ink.
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void _exportCsv(TestDesktop desktop, File file) throws Exception {
        later(desktop.button("result_view.detailed_result.tools.button3")::doClick);
        // The file chooser's title is the button's own label.
        final Dialog dialog = dialog(L10n.getString("result_view.detailed_result.tools.button3"));
        onEdt(() -> chooseFile(dialog, file));
        // Runs once the click, which writes the file after the chooser closes, has returned.
        onEdt(() -> null);
    }

    private static String _podium(TestDesktop desktop) throws Exception {
        later(desktop.button("result_view.detailed_result.export.tooltip3")::doClick);
        final Dialog dialog = dialog(L10n.getString("result_view.detailed_result.podium_export.title"));
        return onEdt(() -> {
            final String text = find(dialog, JEditorPane.class, p -> true).getText();
            dialog.dispose();
            return text;
        });
    }

    private static void _clickRow(TestDesktop desktop, int row, int button, int clickCount) {
        final Rectangle cell = desktop.table.getCellRect(row, 0, true);
        // The modifier mask matches the button, so the table's listeners see a right-button or
        // left-button click.
        final int modifiers = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        // Dispatched straight to the table at 5 px inside the cell's top-left corner, with the
        // given click count.
        desktop.table.dispatchEvent(new MouseEvent(desktop.table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                modifiers, cell.x + 5, cell.y + 5, clickCount, false, button));
    }

    /**
     * Right-clicks the first row and clicks the popup item of that key.
     */
    private static void _popup(TestDesktop desktop, String key) throws Exception {
        onEdt(() -> _clickRow(desktop, 0, MouseEvent.BUTTON3, 1));
        // The item is looked up on the event thread, then clicked without waiting because it opens
        // a dialog.
        later(onEdt(() -> menuItem(key))::doClick);
    }

    private static String _popupDialogText(TestDesktop desktop, String key, String title) throws Exception {
        _popup(desktop, key);
        final Dialog dialog = dialog(title);
        return onEdt(() -> {
            final String text = find(dialog, JEditorPane.class, p -> true).getText();
            dialog.dispose();
            return text;
        });
    }
}
