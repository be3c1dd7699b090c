/*
 * Modal dialog that edits the last and first name of one Equipier. The constructor builds the
 * widgets first, then fills the two text fields from the Equipier, then disables the validation
 * button, and finally attaches undo support. This order matters because the fields and the button
 * must exist before they are filled or toggled. Every edit in either field re-checks whether
 * validation is allowed. Validating writes the trimmed names back into the same Equipier object,
 * hands it to the callback and closes; cancelling closes without touching it.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
final class EquipierEditor extends GDialog {
    /**
     * Receives the edited Equipier once the user validates; the cancel path never calls it.
     */
    private final transient Consumer<Equipier> _updateCallback;
    /**
     * Edited in place: validation mutates this very object and passes the same reference to the
     * callback.
     */
    private final transient Equipier _equipier;

    private JTextField _lastnameTextField;
    private JTextField _firstnameTextField;
    private JButton _validationButton;

    EquipierEditor(JDialog parent, Equipier equipier, Consumer<Equipier> updateCallback) {
        super(parent);
        _equipier = equipier;
        _updateCallback = updateCallback;
        _initializeUI();

        setTitle(L10n.getString("equipier_dialog.title"));
        _lastnameTextField.setText(_equipier.getLastname());
        _firstnameTextField.setText(_equipier.getFirstname());
        // Filling the fields above fires their document listeners, which may already have enabled
        // the button, so it is disabled again here and the dialog opens with validation off until
        // the user edits a field.
        _validationButton.setEnabled(false);
        _initializeUX();
    }

    private void _initializeUI() {
        // Blocks input to the parent's window hierarchy while the dialog is open.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

        //Create and fill the content panel - primitive jpanel
        final JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(_createContentPanel(), BorderLayout.CENTER);
        contentPane.add(_createButtonPanel(), BorderLayout.SOUTH);

        setContentPane(contentPane);
        pack();
    }

    private void _initializeUX() {
        // One manager, bound to the dialog's root pane, is shared by both name fields.
        UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);
        TextFieldUndoHelper.attach(_lastnameTextField, undoRedoManager);
        TextFieldUndoHelper.attach(_firstnameTextField, undoRedoManager);
    }

    private JPanel _createContentPanel() {
        //Create and fill the content panel - primitive jpanel
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        panel.add(_createIdentificationPanel());

        return panel;
    }

    private JPanel _createIdentificationPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints c11 = new GridBagConstraints();
        c11.gridy = 0;
        c11.gridx = 0;
        // Labels sit right-aligned in column 0 with no weight, while each text field in column 1
        // gets weight 1.0 and horizontal fill, so the fields take all the width the dialog gains.
        c11.anchor = GridBagConstraints.LINE_END;
        c11.weightx = 0.0;
        c11.ipadx = 5;
        panel.add(new JLabel(L10n.getString("lastname")), c11);

        GridBagConstraints c12 = new GridBagConstraints();
        c12.gridy = 0;
        c12.gridx = 1;
        c12.anchor = GridBagConstraints.LINE_START;
        c12.weightx = 1.0;
        c12.gridwidth = 3;
        c12.fill = GridBagConstraints.HORIZONTAL;
        panel.add(_createLastnameTextField(), c12);


        GridBagConstraints c21 = new GridBagConstraints();
        c21.gridy = 1;
        c21.gridx = 0;
        c21.anchor = GridBagConstraints.LINE_END;
        c21.weightx = 0.0;
        c21.ipadx = 5;
        panel.add(new JLabel(L10n.getString("firstname")), c21);

        GridBagConstraints c22 = new GridBagConstraints();
        c22.gridy = 1;
        c22.gridx = 1;
        c22.anchor = GridBagConstraints.LINE_START;
        c22.weightx = 1.0;
        c22.gridwidth = 3;
        c22.fill = GridBagConstraints.HORIZONTAL; // Permet au composant d'occuper la largeur restante
        panel.add(_createFirstnameTextField(), c22);
        return panel;
    }

    private JTextField _createLastnameTextField() {
        // Kept in a field as well as returned, because the constructor and the listeners read it
        // later.
        _lastnameTextField = new JTextField();
        // Any insert or removal in the field re-checks whether validation may be enabled.
        _lastnameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                _enableValidateButtonIfSettingsCompleted();
            }
        });
        return _lastnameTextField;
    }

    private JTextField _createFirstnameTextField() {
        _firstnameTextField = new JTextField();
        _firstnameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                _enableValidateButtonIfSettingsCompleted();
            }
        });
        return _firstnameTextField;
    }

    private JPanel _createButtonPanel() {
        //Create and fill the button panel - jpanel with default flow layout
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        _validationButton = new JButton(L10n.getString("equipier_dialog.button.label"));
        _validationButton.addActionListener(
                (event) -> {
                    //Update the _equipier
                    _equipier.setLastname(_lastnameTextField.getText().trim());
                    _equipier.setFirstname(_firstnameTextField.getText().trim());
                    //Notify the caller
                    _updateCallback.accept(_equipier);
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
        // The button is enabled when at least one name is non-blank after trimming. For example, a
        // last name of "  " with a first name of "ab" enables it, and both blank disables it.
        _validationButton.setEnabled(!_firstnameTextField.getText().trim().isEmpty() || !_lastnameTextField.getText().trim().isEmpty());
    }

}
