/*
 * The raid summary (shown once at a time, printed through DocumentRenderer, saved as HTML) and
 * the raid settings (name, header, footer, catégories; a catégorie an équipe uses stays), run from
 * the main window on a raid opened as from the command line.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.file_panel.ToolbarView;
import fr.ixvetec.desktop.sportident_panel.DocumentRenderer;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.raid.Raid;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test opens the main window on a raid file written into its temp folder, with stored
 * preferences cleared before and after so that none leak between tests.
 */
class RaidMenuJobsTest {
    @TempDir
    Path _directory;
    private Path _raidFile;
    private DesktopViewImpl _desktop;

    @BeforeAll
    static void setUpClass() {
        IxveTec.setLocaleForTests();
        // Sets up the look and feel before any window is created.
        LookAndFeelTheme.setup();
    }

    @BeforeEach
    void setUp() throws Exception {
        clearPreferences();
        // The non-ASCII file name checks that the raid opens and saves under such a path.
        _raidFile = writeRaid(_directory, "crêtes.grd");
        _desktop = openWindow(_raidFile.toString());
    }

    @AfterEach
    void tearDown() throws Exception {
        // Summary viewers and the main window are disposed on the event thread, so none stays
        // showing into the next test.
        onEdt(() -> {
            _viewers().forEach(Frame::dispose);
            _desktop.dispose();
        });
        clearPreferences();
    }

    @Test
    void summaryOpensOncePrintsAndIsSavedAsAnHtmlPage() throws Exception {
        click(_summaryButton());
        // The second click must not open a second viewer, as the count of 1 shows.
        click(_summaryButton());
        assertEquals(1, _viewers().size());
        final HtmlViewer viewer = _viewers().get(0);
        final JEditorPane pane = find(viewer.getContentPane(), JEditorPane.class).get(0);
        assertTrue(pane.getText().contains("Rouge"));

        // The print button hands this renderer to a printer job; here it draws the page on an image.
        final DocumentRenderer renderer = new DocumentRenderer(pane);
        // At this scale, the check below expects the whole summary on one page: page 0 exists and
        // page 1 does not.
        renderer.setScale(0.66);
        final PageFormat pageFormat = new PageFormat();
        // The image has the size of a default PageFormat, so one unit of the page is one pixel.
        final BufferedImage image = new BufferedImage((int) pageFormat.getWidth(), (int) pageFormat.getHeight(), BufferedImage.TYPE_INT_RGB);
        // An array lets the lambda that runs on the event thread hand both results back to the
        // test.
        final int[] pages = new int[2];
        onEdt(() -> {
            final Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.WHITE);
            // A white background means any pixel of another colour proves the renderer drew
            // something.
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            pages[0] = renderer.print(graphics, pageFormat, 0);
            pages[1] = renderer.print(graphics, pageFormat, 1);
            graphics.dispose();
        });
        assertEquals(Printable.PAGE_EXISTS, pages[0]);
        assertEquals(Printable.NO_SUCH_PAGE, pages[1]);
        // The mask drops the alpha byte so that only the RGB value is compared with white.
        assertTrue(Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))
                .anyMatch(rgb -> (rgb & 0xFFFFFF) != 0xFFFFFF));

        final Path page = _directory.resolve("resume.html");
        // The handler is registered before the click so it is ready when the modal chooser opens;
        // it checks the suggested name and then picks the temp file.
        final CompletableFuture<Dialog> chooser = whenShown(L10n.getString("html_viewer.save.title"), d -> {
            assertEquals("raid-resume.html", find(d, JFileChooser.class).get(0).getSelectedFile().getName());
            chooseFile(d, page.toFile());
        });
        // Saving ends with an information message, answered with OK.
        final CompletableFuture<Dialog> saved = whenShown(L10n.getString("information"), answer(JOptionPane.OK_OPTION));
        click(button(viewer.getContentPane(), "filechooser.saveButtonText"));
        shown(chooser);
        shown(saved);
        final String html = Files.readString(page, StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        assertTrue(html.contains(L10n.getString("parcours_vector.html.parcours", "Rouge")));

        click(button(viewer.getContentPane(), "close"));
        // Close disposes the viewer, so it no longer counts as showing.
        assertEquals(0, _viewers().size());
    }

    @Test
    void settingsChangeTheRaidButKeepACategorieAnEquipeUses() throws Exception {
        // The three fields are the raid name, the print header and the print footer, in that
        // order.
        final CompletableFuture<Dialog> settings = whenShown(L10n.getString("raid_settings.title"), d -> {
            final List<JTextField> fields = find(d, JTextField.class);
            fields.get(0).setText("Raid 2025");
            fields.get(1).setText("Entête");
            fields.get(2).setText("Pied");
            // The catégorie editor is awaited before Add is clicked, since Add opens it modally.
            whenShown(L10n.getString("categorie_editor.title1"), editor -> {
                final List<JTextField> names = find(editor, JTextField.class);
                names.get(0).setText("Vétérans");
                names.get(1).setText("V");
                button(editor, "categorie_editor.button.validate1").doClick();
            });
            button(d, "raid_settings.categorie.add").doClick();
            // Hommes (Les Lynx) and Mixte.
            find(d, JTable.class).get(0).setRowSelectionInterval(0, 1);
            // Deleting a catégorie used by an équipe brings up error 114; isDone right after the
            // click shows the error opened and was answered during doClick.
            final CompletableFuture<Dialog> refused = whenShown(errorTitle(114), answer(JOptionPane.OK_OPTION));
            button(d, "raid_settings.categorie.delete").doClick();
            assertTrue(refused.isDone());
            button(d, "validate").doClick();
        });
        // The second menu's sixth item opens the settings dialog.
        click(_desktop.getJMenuBar().getMenu(1).getItem(5));
        shown(settings);

        final AbstractButton saveButton = button(_toolbar(), "file_panel.save");
        // Validating the settings marks the raid as modified, which enables Save.
        assertTrue(saveButton.isEnabled());
        click(saveButton);
        final Raid raid = readRaid(_raidFile);
        assertEquals("Raid 2025", raid.getRaidName());
        assertEquals("Entête", raid.getPrintHeader());
        assertEquals("Pied", raid.getPrintFooter());
        // Mixte, which no équipe uses, was deleted, Hommes was kept despite being selected, and
        // Vétérans was added.
        assertEquals(List.of("H", "V"), raid.getCategorieVector().getVector().stream().map(Categorie::getShortName).toList());
    }

    private ToolbarView _toolbar() {
        return find(_desktop.getContentPane(), ToolbarView.class).get(0);
    }

    private AbstractButton _summaryButton() {
        return button(_toolbar(), "file_panel.raid_summary.tooltip");
    }

    /**
     * Only viewers still showing are kept, so a disposed viewer drops out of the count.
     */
    private static List<HtmlViewer> _viewers() {
        return Arrays.stream(Frame.getFrames()).filter(f -> f instanceof HtmlViewer && f.isShowing()).map(f -> (HtmlViewer) f).toList();
    }
}
