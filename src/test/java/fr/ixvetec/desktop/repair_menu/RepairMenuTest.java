/*
 * Repair menu of the main window: the troubleshooting PDF it opens, replacing a balise code
 * and swapping two codes in every épreuve of the raid, and neutralizing an épreuve.
 */
package fr.ixvetec.desktop.repair_menu;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.parcours.Parcours;

import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test opens its own main window on the event thread and disposes it in a finally block, so a
 * failed assertion does not leave windows open for the next test.
 */
class RepairMenuTest {

    @BeforeAll
    static void setUp() {
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
    }

    @Test
    void troubleshootingPdfIsAOnePagePdfInTheWorkingDirectory() throws Exception {
        // Latin-1 keeps one char per byte, so string offsets are file offsets.
        final String pdf = Files.readString(Path.of("troubleshooting.pdf"), StandardCharsets.ISO_8859_1);
        // Header and trailer of a PDF file. "/Count 1" is the page count of the page tree.
        assertTrue(pdf.startsWith("%PDF-1."));
        assertTrue(pdf.endsWith("%%EOF\n"));
        assertTrue(pdf.contains("/Count 1"));
        // The \b keeps "/Type /Pages" from matching. One page object splits the text into two
        // pieces, and 2 - 1 = 1.
        assertEquals(1, pdf.split("/Type /Page\\b").length - 1);
        // Each object the cross-reference table lists starts at the offset it gives.
        final Matcher entries = Pattern.compile("(\\d{10}) 00000 n").matcher(pdf);
        // Only in-use entries ("n") are matched, so the free entry 0 is skipped and the first
        // offset checked is object 1's. The counter gives the expected object number of each entry
        // in turn.
        int object = 0;
        while (entries.find()) {
            object++;
            assertTrue(pdf.startsWith(object + " 0 obj", Integer.parseInt(entries.group(1))));
        }
        // The table lists exactly five in-use objects, numbered 1 to 5.
        assertEquals(5, object);
    }

    @Test
    void troubleshootingItemOpensNothingWithoutADesktopViewer() throws Throwable {
        // Runs only where AWT has no desktop support, so the item has no viewer to open. The test
        // passes as long as the click returns.
        assumeFalse(Desktop.isDesktopSupported());
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                // The repair menu is the third menu of the bar (index 2); the troubleshooting item
                // is its first item.
                final JMenu repairMenu = desktop.getJMenuBar().getMenu(2);
                assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), repairMenu.getItem(0).getAccelerator());
                run(() -> repairMenu.getItem(0).doClick());
            } finally {
                desktop.dispose();
            }
        });
    }

    @Test
    void baliseCodeIsReplacedEverywhereAndTwoCodesAreSwapped(@TempDir Path folder) throws Throwable {
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                // One épreuve named Course with codes 31, 32 and 33, in the first étape. It is
                // reached below through the parcours' étape list.
                final Parcours parcours = addCourse(desktop, 31, 32, 33);
                final Epreuve course = parcours.getEpreuvesOfEtape(parcours.getEtapeVector().get(0)).get(0);
                final JMenu repairMenu = desktop.getJMenuBar().getMenu(2);
                // Saving first leaves the raid unmodified, so the enabled save button checked
                // later shows that the replacement changed it.
                save(desktop, folder);

                // Item 2 replaces 32 by 40. The success message lists each changed épreuve as
                // parcours/épreuve, here only Rouge/Course.
                run(() -> repairMenu.getItem(2).doClick(), _codes(32, 40, "global_balise_replacement.validate"), d -> {
                    assertEquals(L10n.getString("global_balise_replacement.success.message") + "\n- Rouge/Course", message(d));
                    answer(JOptionPane.OK_OPTION).accept(d);
                });
                assertArrayEquals(new int[]{31, 40, 33}, course.getCodes());
                assertTrue(button(desktop, "file_panel.save").isEnabled());

                // 32 no longer exists after the first replacement, so the failure message names it
                // and the codes stay as they were.
                run(() -> repairMenu.getItem(2).doClick(), _codes(32, 41, "global_balise_replacement.validate"), d -> {
                    assertEquals(L10n.getString("global_balise_replacement.failure.message", 32), message(d));
                    answer(JOptionPane.OK_OPTION).accept(d);
                });
                // Equal codes change nothing and show nothing.
                run(() -> repairMenu.getItem(2).doClick(), _codes(31, 31, "global_balise_replacement.validate"));
                assertArrayEquals(new int[]{31, 40, 33}, course.getCodes());

                // Item 3 swaps 31 and 33, turning [31, 40, 33] into [33, 40, 31].
                run(() -> repairMenu.getItem(3).doClick(), _codes(31, 33, "global_balise_swapping.validate"), d -> {
                    assertEquals(L10n.getString("global_balise_swap.success.message") + "\n- Rouge/Course", message(d));
                    answer(JOptionPane.OK_OPTION).accept(d);
                });
                assertArrayEquals(new int[]{33, 40, 31}, course.getCodes());
                // The épreuve of the same étape in the parcours' first variante shows the swapped
                // codes too.
                assertArrayEquals(new int[]{33, 40, 31},
                        parcours.getVarianteVector().get(0).getEpreuvesOfEtape(parcours.getEtapeVector().get(0)).get(0).getCodes());
            } finally {
                desktop.dispose();
            }
        });
    }

    @Test
    void neutralizedEpreuveIsNoLongerTimedAndItsBalisesScoreNothing(@TempDir Path folder) throws Throwable {
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                final Parcours parcours = addCourse(desktop, 31, 32);
                final Epreuve course = parcours.getEpreuvesOfEtape(parcours.getEtapeVector().get(0)).get(0);
                // Non-zero values on both balises, so the zeros asserted after neutralization
                // prove the reset.
                course.getBaliseVector().get(0).setPunchingPoints(10);
                course.getBaliseVector().get(1).setMispunchingTimeInS(300);
                save(desktop, folder);
                // Item 4 opens the neutralization dialog. The first handler selects the tree node
                // whose user object is this épreuve, by identity, and validates. The second
                // answers yes to the confirmation.
                run(() -> desktop.getJMenuBar().getMenu(2).getItem(4).doClick(), d -> {
                    final JTree tree = find(d, JTree.class).get(0);
                    final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                    // depthFirstEnumeration returns TreeNode elements, so each is cast to reach
                    // its user object.
                    for (DefaultMutableTreeNode node : Collections.list(root.depthFirstEnumeration()).stream()
                            .map(DefaultMutableTreeNode.class::cast).toList()) {
                        if (node.getUserObject() == course) {
                            tree.setSelectionPath(new TreePath(node.getPath()));
                        }
                    }
                    button(d, "global_balise_neutralization.validate").doClick();
                }, answer(JOptionPane.YES_OPTION));
                assertFalse(course.isTimed());
                assertEquals(0, course.getBaliseVector().get(0).getPunchingPoints());
                assertEquals(0, course.getBaliseVector().get(1).getMispunchingTimeInS());
                assertTrue(button(desktop, "file_panel.save").isEnabled());
            } finally {
                desktop.dispose();
            }
        });
    }

    /**
     * Fills the two code spinners of a replacement or swapping dialog and validates it.
     */
    private static Consumer<JDialog> _codes(int first, int second, String validateKey) {
        // The first spinner takes the code that is looked for, the second its replacement or the
        // code it is swapped with.
        return d -> {
            find(d, JSpinner.class).get(0).setValue(first);
            find(d, JSpinner.class).get(1).setValue(second);
            button(d, validateKey).doClick();
        };
    }
}
