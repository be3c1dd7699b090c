/*
 * Shows a read-only HTML page in its own window with print, save and close actions. The
 * constructor builds the components first, then loads the HTML and sets the window height to two
 * thirds of the screen before packing it and placing it relative to the main frame. Saving does
 * not write the displayed text: it regenerates the parcours summary from the presenter's current
 * raid and wraps it in a full UTF-8 HTML document. Escape and Ctrl+Q close the window just as the
 * close button does.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.raid_summary.ParcoursHtmlFormatter;
import fr.ixvetec.desktop.sportident_panel.DocumentRenderer;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.desktop.swing_ext.PrinterDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

@ExcludeFromJacocoGeneratedReport
public final class HtmlViewer extends JFrame {

    /**
     * Created by _initializeUI, so it is null until that method has run.
     */
    private JEditorPane _editorPane;

    public HtmlViewer(DesktopPresenter desktopPresenter, String title, String htmlCode) {
        setTitle(title);
        // Must run before the editor pane is used below, because this call is what creates the
        // pane.
        _initializeUI(desktopPresenter);
        _editorPane.setContentType("text/html");
        _editorPane.setText(htmlCode);
        // Moves the caret to the start so the scroll pane shows the top of the page.
        _editorPane.setCaretPosition(0);
        // Set before pack so that pack keeps the forced height. The window is positioned
        // afterwards, once its size is known.
        _setPreferredSize();
        pack();

        setLocationRelativeTo(desktopPresenter.getFrame());
    }

    private void _initializeUI(DesktopPresenter desktopPresenter) {
        setLayout(new BorderLayout());
        _editorPane = new JEditorPane();
        _editorPane.setEditable(false);
        // Not opaque, so the pane does not paint its own background.
        _editorPane.setOpaque(false);
        var buttonContainer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        var printButton = new JButton(L10n.getString("print"));
        buttonContainer.add(printButton);
        printButton.addActionListener((event) -> {
            var printerJob = PrinterJob.getPrinterJob();
            var pageFormat = printerJob.defaultPage();
            // Prints the editor pane's content through DocumentRenderer, scaled to 0.66, on the
            // default page format. The prepared job is then handed to PrinterDialog.print.
            var documentRenderer = new DocumentRenderer(_editorPane);
            documentRenderer.setScale(0.66);
            printerJob.setPrintable(documentRenderer, pageFormat);
            try {
                PrinterDialog.print(printerJob);
            } catch (PrinterException e) {
                ErrorPane.show(this, ErrorCode.ERROR_124, e.getLocalizedMessage());
            }
        });
        var saveButton = new JButton(L10n.getString("filechooser.saveButtonText"));
        buttonContainer.add(saveButton);
        saveButton.addActionListener((event) -> _save(desktopPresenter));
        var closeButton = new JButton(L10n.getString("close"));
        closeButton.addActionListener(event -> dispose());
        buttonContainer.add(closeButton);
        add(new JScrollPane(_editorPane), BorderLayout.CENTER);
        add(buttonContainer, BorderLayout.SOUTH);
        _addShortCutToCloseWindow();
    }

    private void _setPreferredSize() {
        // Height is two thirds of the screen, for example 720 on a 1080-pixel screen. The width
        // stays the one Swing computed for the current content.
        var screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        var height = screenSize.height;
        var preferredSize = getPreferredSize();
        setPreferredSize(new Dimension(preferredSize.width, height * 2 / 3));
    }

    private void _addShortCutToCloseWindow() {
        // Bindings registered with WHEN_IN_FOCUSED_WINDOW on the root pane fire whichever child
        // has focus, so the shortcuts also work while the editor pane is focused.
        var inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        var actionMap = getRootPane().getActionMap();

        var escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // The keystroke text serves as the key that links the input map entry to its action map
        // entry.
        inputMap.put(escapeKey, escapeKey.toString());
        actionMap.put(escapeKey.toString(), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        var controlKey = KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK);
        inputMap.put(controlKey, controlKey.toString());
        actionMap.put(controlKey.toString(), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    private void _save(DesktopPresenter desktopPresenter) {
        // The chooser is preset to raid-resume.html in the backup directory. A null file means the
        // dialog returned no choice, and nothing is written.
        var outputDirectory = desktopPresenter.getGlobalSettings().getBackupDirectoryPath();
        var defaultAbsoluteFilename = outputDirectory + File.separator + "raid-resume.html";
        var file = GFileChooser.chooseSaveFile(this, defaultAbsoluteFilename, L10n.getString("html_viewer.save.title"),
                L10n.getString("html_file.description"), "html");
        if (file != null) {
            var absoluteFilename = file.getAbsolutePath();
            // On failure the user first sees ERROR_118 from _generate and then ERROR_117 naming
            // the file.
            if (_generate(ParcoursHtmlFormatter.toHtml(desktopPresenter.getRaid().getParcoursVector()), absoluteFilename)) {
                JOptionPane.showMessageDialog(getParent(), L10n.getString("html_viewer.save.message", absoluteFilename),
                        L10n.getString("information"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                ErrorPane.show(getParent(), ErrorCode.ERROR_117, absoluteFilename);
            }
        }
    }

    /**
     * Returns true once the whole document and a trailing line separator are written; an
     * IOException shows ERROR_118 and returns false. The header declares UTF-8, which matches the
     * writer's encoding.
     */
    private static boolean _generate(String htmlBody, String fileName) {
        var htmlHeader = "<!DOCTYPE html><html lang=\"fr-FR\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body\n>";
        var htmlFooter = " </body></html>";
        var htmlCode = htmlHeader + htmlBody + htmlFooter;
        var absoluteFilename = new File(fileName);
        try (var writer = new OutputStreamWriter(Files.newOutputStream(absoluteFilename.toPath()), StandardCharsets.UTF_8)) {
            writer.write(htmlCode);
            writer.write(System.lineSeparator());
        } catch (IOException e) {
            ErrorPane.show(SwingGui.getRootFrame(), ErrorCode.ERROR_118, e.getClass().getName(), e.getMessage());
            return false;
        }
        return true;
    }

}
