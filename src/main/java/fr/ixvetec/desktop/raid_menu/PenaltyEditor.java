/*
 * Dialog that names a new penalty category or renames an existing one. The Penalite already holds
 * its parcours and étape; only its name is edited here. A blank name, or a name another category
 * of the same étape already has, keeps the dialog open with a red message. On success a new
 * category is added to the raid through the presenter, then the callback runs and the dialog
 * closes; cancel leaves the category untouched.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Boîte de dialogue de création ou de modification d'une catégorie de pénalités.
 */
@ExcludeFromJacocoGeneratedReport
final class PenaltyEditor extends GDialog {
    private final transient RaidMenuPresenter _presenter;
    private final transient Penalite _penalite;
    private final transient Runnable _updateCallback;
    /**
     * Chooses the title and the validate-button text, and whether the category is added to the
     * raid on validation.
     */
    private final boolean _isCreation;
    private JTextField _nameTextField;
    private JLabel _errorLabel;
    private JButton _validationButton;

    /**
     * @param parent         La boîte de dialogue de gestion des pénalités
     * @param presenter      Le contrôleur du menu raid
     * @param penalite       La catégorie de pénalités, déjà rattachée à son parcours et à son étape
     * @param updateCallback Appelé après la validation
     * @param isCreation     Vrai si la catégorie est nouvelle
     */
    PenaltyEditor(final PenalitesManagementDialog parent, final RaidMenuPresenter presenter, final Penalite penalite, final Runnable updateCallback, final boolean isCreation) {
        super(parent);
        _presenter = presenter;
        _penalite = penalite;
        _updateCallback = updateCallback;
        _isCreation = isCreation;

        _initializeUI();
        _initializeData();
        _initializeUX();
    }

    private void _initializeUI() {
        setTitle(L10n.getString(_isCreation ? "penalty_editor.title1" : "penalty_editor.title2"));
        setModalityType(ModalityType.DOCUMENT_MODAL);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(_createNamePanel(), BorderLayout.CENTER);
        panel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
    }

    private void _initializeData() {
        _nameTextField.setText(_penalite.getName());
        // As in the other editors, validation waits for an edit of the loaded name.
        _validationButton.setEnabled(false);
    }

    private void _initializeUX() {
        final UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);
        TextFieldUndoHelper.attach(_nameTextField, undoRedoManager);
    }

    private JPanel _createNamePanel() {
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(new JLabel(L10n.getString("penalty_editor.name.label")), BorderLayout.WEST);

        _nameTextField = new JTextField();
        _nameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                _validationButton.setEnabled(!_nameTextField.getText().trim().isEmpty());
                _errorLabel.setText(" ");
            }
        });
        panel.add(_nameTextField, BorderLayout.CENTER);

        // The single space gives the label its text height before the width is fixed, so a
        // message does not resize the dialog.
        _errorLabel = new JLabel(" ");
        _errorLabel.setForeground(Color.red);
        final Dimension preferredSize = _errorLabel.getPreferredSize();
        preferredSize.width = 350;
        _errorLabel.setPreferredSize(preferredSize);
        panel.add(_errorLabel, BorderLayout.SOUTH);

        return panel;
    }

    private JComponent _createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        _validationButton = new JButton(L10n.getString(_isCreation ? "penalty_editor.button.validate1" : "penalty_editor.button.validate2"));
        _validationButton.addActionListener(event -> {
            final String name = _nameTextField.getText().trim();
            if (name.isEmpty()) {
                SwingGui.beep();
                _errorLabel.setText(L10n.getString("penalty_editor.error1"));
            } else if (_existsAnotherPenaliteWithSameName(name)) {
                SwingGui.beep();
                _errorLabel.setText(L10n.getString("penalty_editor.error2"));
            } else {
                _penalite.setName(name);
                if (_isCreation) {
                    _presenter.addPenalty(_penalite);
                }
                _updateCallback.run();
                dispose();
            }
        });
        setDefaultButton(_validationButton);
        return _validationButton;
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }

    /**
     * The table heads each category's columns with its name, so two categories of one étape must
     * not share a name; the edited category itself is not counted.
     */
    private boolean _existsAnotherPenaliteWithSameName(final String name) {
        for (final Penalite penalite : _presenter._desktopPresenter.getRaid().getPenaliteVector()) {
            if (penalite != _penalite && penalite.getEtape() == _penalite.getEtape() && penalite.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
