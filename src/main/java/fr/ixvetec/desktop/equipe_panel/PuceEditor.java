/*
 * Modal dialog that asks for one or more puce identifiers, typed as comma-separated digits. The
 * text field is a GCustomTextField given _isIntegerSeparatedByComa as its check, and every change
 * to its document re-checks whether validation is allowed. Validating passes the trimmed text,
 * unparsed, to the callback and closes the dialog; cancelling closes without calling it. The
 * validation button starts disabled, and undo support is attached last, once the field exists.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GCustomTextField;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.VisibleForTesting;

@ExcludeFromJacocoGeneratedReport
final class PuceEditor extends GDialog {
    /**
     * Receives the raw trimmed text; splitting it into ids is left to the caller.
     */
    private final transient Consumer<String> _updateCallback;
    /**
     * Read while the content panel is built, so it is assigned before _initializeUI runs.
     */
    private final String _hintMessage;

    private JTextField _puceIdTextField;
    private JButton _validationButton;

    PuceEditor(JDialog parent, Consumer<String> updateCallback) {
        super(parent);
        _updateCallback = updateCallback;
        setTitle(L10n.getString("puce_dialog.title"));
        _hintMessage = L10n.getString("puce_dialog.multiple_puces_text");
        _initializeUI();
        // Starts disabled because the field is empty when the dialog opens.
        _validationButton.setEnabled(false);

        _initializeUX();
    }

    @VisibleForTesting
    static boolean _isIntegerSeparatedByComa(String text) {
        if (text.trim().isEmpty()) {
            return true;
        }
        String regex = "^(?:(?>\\d+)(?:,(?>\\d*))*)?$";
        return text.matches(regex);
    }

    private void _initializeUI() {
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

        //Create and fill the content panel - primitive jpanel
        final JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(_createContentPanel(), BorderLayout.CENTER);
        contentPane.add(_createButtonPanel(), BorderLayout.SOUTH);

        setContentPane(contentPane);
        pack();
    }

    private void _initializeUX() {
        UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);
        TextFieldUndoHelper.attach(_puceIdTextField, undoRedoManager);
    }

    private JPanel _createContentPanel() {
        //Create and fill the content panel
        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        // The hint label goes on row 0 and the text field on row 1, stretched across the remaining
        // width.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c11 = new GridBagConstraints();
        c11.gridy = 0;
        c11.gridx = 0;
        c11.anchor = GridBagConstraints.LINE_END;
        c11.weightx = 0.0;
        c11.ipadx = 5;
        panel.add(new JLabel(_hintMessage), c11);

        GridBagConstraints c21 = new GridBagConstraints();
        c21.gridy = 1;
        c21.gridx = 0;
        c21.anchor = GridBagConstraints.LINE_START;
        c21.weightx = 1.0;
        c21.gridwidth = 3;
        c21.fill = GridBagConstraints.HORIZONTAL; // Permet au composant d'occuper la largeur restante
        panel.add(_createPuceTextField(), c21);

        return panel;
    }

    private JTextField _createPuceTextField() {
        // The method reference hands the static format check to GCustomTextField.
        _puceIdTextField = new GCustomTextField(PuceEditor::_isIntegerSeparatedByComa);
        _puceIdTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                _enableValidateButtonIfSettingsCompleted();
            }
        });
        return _puceIdTextField;
    }

    private JPanel _createButtonPanel() {
        //Create and fill the button panel - jpanel with default flow layout
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        _validationButton = new JButton(L10n.getString("puce_dialog.button.label"));
        _validationButton.addActionListener(
                (event) -> {
                    //Pass the entered puce ids to the caller
                    _updateCallback.accept(_puceIdTextField.getText().trim());
                    //Close the dialog
                    this.dispose();
                }
        );
        setDefaultButton(_validationButton);
        return _validationButton;
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(
                (event) ->
                        this.dispose()
        );
        setCancelButton(button);
        return button;
    }

    private void _enableValidateButtonIfSettingsCompleted() {
        // The button is enabled as soon as the trimmed text is non-empty: "7" enables it and "  "
        // disables it.
        _validationButton.setEnabled(!_puceIdTextField.getText().trim().isEmpty() || !_puceIdTextField.getText().trim().isEmpty());
    }
}
