/*
 * Tools menu of the main window: the time calculator, with the expressions it refuses under
 * ERROR_154, and the QR codes of the published rankings written as a ZIP of PNG images.
 */
package fr.ixvetec.desktop.tools_menu;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.domain.core.GlobalSettings;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test opens its own desktop on the event thread and disposes it in a finally block, so a
 * failed assertion leaves no window open for the next test.
 */
class ToolsMenuTest {

    /**
     * Runs once per class; the locale fixes the texts L10n returns, which the assertions compare
     * with dialog titles and messages.
     */
    @BeforeAll
    static void setUp() {
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
    }

    @Test
    void timeCalculatorWorksOutTimesAndRefusesWhatItCannotCompute() throws Throwable {
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                // Menu index 3 is the tools menu; its item 0 opens the calculator, and item 1, in
                // the next test, the QR code dialog.
                desktop.getJMenuBar().getMenu(3).getItem(0).doClick();
                // The calculator is looked up among all windows, keeping the first
                // TimeCalculatorView that is showing.
                final TimeCalculatorView calculator = (TimeCalculatorView) Arrays.stream(Window.getWindows())
                        .filter(w -> w instanceof TimeCalculatorView && w.isShowing()).findFirst().orElseThrow();
                final JTextField field = find(calculator, JTextField.class).get(0);
                // Posting the action event evaluates the field and writes the result back. 1:30:00
                // plus 0:45:00 gives 2:15:00, 0:10:00 times 3 gives 0:30:00, and 0:40:00 minus
                // 1:00:00 gives the negative -0:20:00.
                assertEquals("2:15:00", _calculate(field, "1:30:00+0:45:00"));
                assertEquals("0:30:00", _calculate(field, "0:10:00*3"));
                assertEquals("-0:20:00", _calculate(field, "(0:40:00-1:00:00)"));
                // Plain numbers divide as integers: 7/2 gives 3, not 3.5.
                assertEquals("3", _calculate(field, "7/2"));
                // Letters and spaces never reach the field.
                field.setText("1 h");
                // The field still holds 3 from the previous computation, so none of the typed text
                // was kept.
                assertEquals("3", field.getText());

                // Refused in turn: a time times a time, a time plus a bare number, an unclosed
                // parenthesis, a division by zero and a trailing operator.
                for (String refused : new String[]{"1:00:00*1:00:00", "1:00:00+5", "(1+2", "1/0", "2*"}) {
                    field.setText(refused);
                    // Each expression opens an ERROR_154 dialog, which is closed with OK, and the
                    // field keeps the expression as typed.
                    run(field::postActionEvent, d -> {
                        assertEquals(L10n.getString("error", ErrorCode.ERROR_154.getCode()), d.getTitle());
                        answer(JOptionPane.OK_OPTION).accept(d);
                    });
                    assertEquals(refused, field.getText());
                }
                calculator.dispose();
            } finally {
                desktop.dispose();
            }
        });
    }

    @Test
    void qrCodesOfTheChosenParcoursAreWrittenAsPngImagesInAZip(@TempDir Path folder) throws Throwable {
        // Named without an extension; the archive read back at the end is this path with .zip
        // appended.
        final File zip = folder.resolve("codes").toFile();
        onEdt(() -> {
            final DesktopViewImpl desktop = openDesktop();
            try {
                addCourse(desktop);
                run(() -> desktop.getJMenuBar().getMenu(3).getItem(1).doClick(), d -> {
                    final JTextField url = find(d, JTextField.class).get(0);
                    final JCheckBox rouge = find(d, JCheckBox.class).get(0);
                    // The one parcours added by addCourse comes checked.
                    assertTrue(rouge.isSelected());
                    url.setText("https://exemple.fr/resultats");
                    rouge.doClick();
                    // Unchecking the only parcours, or clearing the URL, disables generation; each
                    // is undone before the next check.
                    assertFalse(button(d, "qr_code.generate.button").isEnabled());
                    rouge.doClick();
                    url.setText("");
                    assertFalse(button(d, "qr_code.generate.button").isEnabled());
                    url.setText("https://exemple.fr/resultats");
                    button(d, "qr_code.generate.button").doClick();
                }, chooseFile(zip), d -> {
                    final String text = ((JTextComponent) message(d)).getText();
                    // The singular message fits the single image written; the URL follows on the
                    // next line, with a slash appended.
                    assertTrue(text.startsWith(L10n.getString("qr_code.success.message.singular") + "\nhttps://exemple.fr/resultats/"), text);
                    answer(JOptionPane.OK_OPTION).accept(d);
                });
                // The URL typed in the dialog is stored in the global settings.
                assertEquals("https://exemple.fr/resultats", new GlobalSettings().getPublicationUrl());
            } finally {
                desktop.dispose();
            }
        });
        // Read after the event-thread block has ended, once the desktop is gone.
        try (ZipFile archive = new ZipFile(new File(zip.getPath() + ".zip"))) {
            final ZipEntry entry = archive.stream().findFirst().orElseThrow();
            assertEquals(1, archive.size());
            assertTrue(entry.getName().endsWith("_Rouge.png"), entry.getName());
            final BufferedImage image = ImageIO.read(archive.getInputStream(entry));
            // The image is 350 pixels wide and 400 high.
            assertEquals(350, image.getWidth());
            assertEquals(400, image.getHeight());
            final String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
            assertEquals("https://exemple.fr/resultats/" + entry.getName().replace(".png", ".html").replace(" ", "%20"), url);
        }
    }

    /**
     * Sets the text, fires the field's action listeners as Enter would, and returns what the field
     * then holds.
     */
    private static String _calculate(JTextField field, String expression) {
        field.setText(expression);
        field.postActionEvent();
        return field.getText();
    }
}
