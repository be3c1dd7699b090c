/*
 * Dialog that creates or renames a single Variante. The constructor builds the form, loads the
 * current name, then attaches undo support. Validation is possible only after the user edits the
 * name. A blank or already used name keeps the dialog open with a red message. On success the name
 * is written into the given Variante, the callback receives that same object, and the dialog
 * closes; cancel leaves the variante unchanged.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
final class VarianteEditor extends GDialog {
    private final transient DesktopPresenter _presenter;
    private final transient Variante _variante;
    private final transient Consumer<Variante> _updateCallback;
    /**
     * Only chooses the title and the validate-button text.
     */
    private final boolean _isCreation;
    private JTextField _varianteNameTextField;
    private JLabel _errorLabel;
    private JButton _validationButton;

    /**
     * Main constructor
     * @param parent Parent of the dialog
     * @param variante Variante to edit
     * @param updateCallback Callback to call when variante has been updated
     */
    VarianteEditor(JFrame parent, DesktopPresenter presenter, Variante variante, Consumer<Variante> updateCallback, boolean isCreation) {
        super(parent);

        _presenter = presenter;
        _updateCallback = updateCallback;
        _isCreation = isCreation;
        _variante = variante;

        _initializeUI();
        _initializeData();
        _initializeUX();
    }

    private void _initializeData() {
        _varianteNameTextField.setText(_variante.getName());
        // The name loaded just above can enable the button through the field's listener. Disabling
        // it afterwards means the user must edit the name before validating, even when keeping an
        // existing one.
        _validationButton.setEnabled(false);
    }

    private void _initializeUI() {
        setTitle(L10n.getString(_isCreation ? "variante_editor.title1" : "variante_editor.title2"));
        setModalityType(ModalityType.DOCUMENT_MODAL);
        _createContent();
        pack();
    }

    private void _initializeUX() {
        UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);

        // Attached after _initializeData, once the field already holds the loaded name.
        TextFieldUndoHelper.attach(_varianteNameTextField, undoRedoManager);
    }

    /**
     * Create all components of the dialog
     */
    private void _createContent() {
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(_createTitleLabel(), BorderLayout.NORTH);
        panel.add(_createContentPanel(), BorderLayout.CENTER);
        panel.add(_createButtonPanel(), BorderLayout.SOUTH);

        setContentPane(panel);
    }

    private JPanel _createTitleLabel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        panel.add(new JLabel(L10n.getString("variante_editor.name.label")));
        return panel;
    }

    private JPanel _createContentPanel() {
        JPanel panel = new JPanel();

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        JPanel   panelTextField = new JPanel(new GridLayout(1, 1));
            
        _varianteNameTextField = new JTextField();
        _varianteNameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                // Blank or whitespace-only text disables validation, and any edit clears the last
                // error message.
                _validationButton.setEnabled(!_varianteNameTextField.getText().trim().isEmpty());
                _errorLabel.setText("");
            }
        });
        panelTextField.add(_varianteNameTextField, BorderLayout.CENTER);

        panel.add(panelTextField);

        JPanel panelError = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // The single space gives the label a text height before its width is fixed at 300, so
        // messages do not resize the dialog.
        _errorLabel = new JLabel(" ");
        _errorLabel.setForeground(Color.red);

        Dimension preferredSize = _errorLabel.getPreferredSize();
        preferredSize.width = 300;
        _errorLabel.setPreferredSize(preferredSize);

        panelError.add(_errorLabel);
        panel.add(panelError);
        return panel;
    }

    private JComponent _createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));

        buttonPanel.add(_createValidateButton());
        buttonPanel.add(_createCancelButton());

        return buttonPanel;
    }

    private JButton _createValidateButton() {
        _validationButton = new JButton(L10n.getString((_isCreation? "variante_editor.button.validate1" : "variante_editor.button.validate2")));
        _validationButton.addActionListener(event -> {
            // Blankness is checked again when validating, and the trimmed text is what gets saved,
            // so "  B2 " becomes "B2".
            if (_varianteNameTextField.getText().trim().isEmpty()) {
                SwingGui.beep();
                _errorLabel.setText(L10n.getString("variante_editor.error1"));
            }
            else {
                String varianteName = _varianteNameTextField.getText().trim();
                // If another variante already uses the trimmed name, the variante is not modified
                // and the dialog stays open.
                if (_presenter.getRaid().existsAnotherVarianteWithSameName(_variante, varianteName)) {
                    SwingGui.beep();
                    _errorLabel.setText(L10n.getString("variante_editor.error2"));
                } else {
                    // Changed in place, so the callback gets the same instance the caller passed
                    // in.
                    _variante.setName(varianteName);

                    // Callback
                    _updateCallback.accept(_variante);
                    
                    this.dispose();
                }
            }
        });

        setDefaultButton(_validationButton);
        return _validationButton;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));

        button.addActionListener(event -> dispose());

        setCancelButton(button);

        return button;
    }
}
