/*
 * Builds a modal dialog where the user enters the publication URL and ticks parcours, then passes
 * the choice to QrCodeGeneratorPresenter. The presenter calls back into this dialog through
 * IQrCodeGeneratorEditor for the save-file chooser and for the result or error boxes. The URL
 * field and the checkboxes share one rule, kept by _updateButtonState: generation is possible only
 * with non-empty text and at least one ticked box. The dialog closes itself only when the
 * presenter reports success, so a cancelled file choice or a failed generation leaves it open with
 * the user's input intact.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.desktop.swing_ext.GHintTextField;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@ExcludeFromJacocoGeneratedReport
public final class QrCodeGeneratorEditor extends GDialog implements IQrCodeGeneratorEditor {
    /**
     * Filled in the same order as the parcours names given to the constructor; the generate button
     * relies on index i of this list matching index i of that list.
     */
    private final List<JCheckBox> _checkboxes = new ArrayList<>();
    private final transient QrCodeGeneratorPresenter _qrCodeGeneratorPresenter;
    private JTextField _urlTextField;
    private JButton _generateButton;

    /**
     * The presenter is created first so every callback the UI can trigger already has it; pack
     * runs last so the dialog is sized to the finished panels.
     */
    public QrCodeGeneratorEditor(JFrame parent, GlobalSettings globalSettings, String filenameFromRaidName, List<String> parcoursNames) {
        super(parent);
        _qrCodeGeneratorPresenter = new QrCodeGeneratorPresenter(this, globalSettings);
        setTitle(L10n.getString("qr_code.window.title"));
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL); // Le dialogue est bloquant
        _initializeUI(globalSettings, filenameFromRaidName, parcoursNames);
        pack();
    }

    @Override
    public void showMessageBox(String message) {
        // Wraps the message in a read-only text area so the user can select and copy the result
        // URLs it lists, one per line.
        JOptionPane.showMessageDialog(this, _copyableJLabel(message));
    }

    @Override
    public void showErrorBox(String message) {
        ErrorPane.show(this, ErrorCode.ERROR_153, message);
    }

    @Override
    public File selectSaveFilename() {
        String outputDirectory = _qrCodeGeneratorPresenter.getBackupDirectoryPath();
        // Suggests codes_qr.zip in the backup directory; the presenter treats a null result as a
        // cancelled save.
        String defaultAbsoluteFilename = outputDirectory + File.separator + "codes_qr.zip";
        return GFileChooser.chooseSaveFile(this, defaultAbsoluteFilename, L10n.getString("qr_code.save.title"), "ZIP Archive", "zip");
    }

    private static JTextArea _copyableJLabel(String message) {
        JTextArea textField = new JTextArea(message);
        textField.setBorder(null);
        textField.setOpaque(false);
        textField.setEditable(false);
        // A fully transparent caret hides the cursor while text selection still works.
        textField.setCaretColor(new Color(0.0f, 0.0f, 0.0f, 0.0f));
        return textField;
    }

    private void _initializeUI(GlobalSettings globalSettings, String filenameFromRaidName, List<String> parcoursNames) {
        // Panel principal
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(_createUrlPanel(globalSettings), BorderLayout.NORTH);
        panel.add(_createCheckboxPanel(parcoursNames), BorderLayout.CENTER);
        // Panel des boutons (OK/Annuler)
        panel.add(_createButtonPanel(filenameFromRaidName, parcoursNames), BorderLayout.SOUTH);
        add(panel);
        // Runs only after all three panels exist, since it reads both _urlTextField and
        // _generateButton; it sets the initial state, so a saved URL with a single parcours starts
        // enabled.
        _updateButtonState();
    }

    /**
     * Met à jour l'état des bouton de génération des codes QR en fonction des cases cochées.
     */
    private void _updateButtonState() {
        // Un code doit être saisi
        if (!_urlTextField.getText().isEmpty()) {
            // Vérifie si coche est cochée dans _checkboxes
            for (JCheckBox checkbox : _checkboxes) {
                if (checkbox.isSelected()) {
                    _generateButton.setEnabled(true);
                    return;
                }
            }
        }
        // Reached on empty text, when no box is ticked, or when there are no parcours at all,
        // which leaves the button disabled.
        _generateButton.setEnabled(false);
    }

    /**
     * Créé le panel contenant l'url
     * <p>
     * -----------------------------------------------------------------------
     * | Code : [__________________________________]                           |
     * -----------------------------------------------------------------------
     *
     * @param globalSettings Les préférences de l'application
     * @return Le panel
     */
    private JPanel _createUrlPanel(GlobalSettings globalSettings) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JLabel label = new JLabel(L10n.getString("qr_code.text.label"));
        panel.add(label);
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        String url = globalSettings.getPublicationUrl();
        _urlTextField = new GHintTextField(L10n.getString("qr_code.text.hint"));
        // The saved URL is set before the listener is attached, because the listener would call
        // _updateButtonState while _generateButton is still null.
        _urlTextField.setText(url);
        _urlTextField.setColumns(20);
        _urlTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                // Non utilisé
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                _updateButtonState();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                _updateButtonState();
            }
        });
        panel.add(_urlTextField);
        return panel;
    }

    private JComponent _createCheckboxPanel(List<String> parcoursNames) {
        // Panneau contenant les checkbox
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Label des checkboxes
        boolean hasOnlyOneParcours = parcoursNames.size() == 1;
        panel.add(new JLabel(L10n.getString(hasOnlyOneParcours ? "qr_code.parcours.label.singular" : "qr_code.parcours.label.plural")));
        // Checkboxes des parcours
        JPanel checkboxPanel = new JPanel();
        checkboxPanel.setBorder(BorderFactory.createEmptyBorder(8, 20, 8, 0));
        checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.Y_AXIS));
        for (String parcoursName : parcoursNames) {
            JCheckBox checkBox = new JCheckBox(parcoursName);
            // setSelected below does not fire action events, so this listener reacts only to user
            // clicks and is not triggered before _generateButton exists.
            checkBox.addActionListener(e -> _updateButtonState());
            checkBox.setSelected(hasOnlyOneParcours);
            _checkboxes.add(checkBox);
            checkboxPanel.add(checkBox);
        }
        panel.add(checkboxPanel);
        // Les checkboxes sont scrollables
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(panel);
        return scrollPane;
    }

    private JPanel _createButtonPanel(String filenameFromRaidName, List<String> parcoursNames) {
        JPanel buttonPanel = new JPanel(new FlowLayout());
        _generateButton = new JButton(L10n.getString("qr_code.generate.button"));
        setDefaultButton(_generateButton);
        _generateButton.addActionListener(e -> {
            List<String> selectedParcoursNames = new ArrayList<>();
            // Maps ticked boxes back to names by index, so the selection keeps the original
            // parcours order.
            for (int i = 0; i < _checkboxes.size(); i++) {
                if (_checkboxes.get(i).isSelected()) {
                    selectedParcoursNames.add(parcoursNames.get(i));
                }
            }
            // The URL is trimmed before generation, and the trimmed value is the one later saved
            // as the publication URL.
            if (_qrCodeGeneratorPresenter.generateQrCodes(_urlTextField.getText().trim(), selectedParcoursNames, filenameFromRaidName)) {
                // Closes only on success; when the presenter returns false, the dialog stays open
                // so the user can adjust the input and retry.
                dispose(); // Fermer la boite de dialogue
            }
        });
        JButton cancelButton = new JButton(L10n.getString("cancel"));
        cancelButton.addActionListener(e -> dispose()); // Fermer la boite de dialogue
        setCancelButton(cancelButton);
        buttonPanel.add(_generateButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }
}
