/*
 * Dialog that fills in the long and short names of a catégorie and puts it in the given list. Both
 * names are required and neither may already be used by another catégorie of the list, ignoring
 * case (CategorieVector.existsCategorie); a refused entry keeps the dialog open with a red
 * message. On success a new catégorie is appended to the list, an edited one is changed in place,
 * the callback receives the list and the dialog closes. Cancel leaves list and catégorie untouched.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Boîte de dialogue de création ou de modification d'une catégorie (nom long et nom court).
 */
@ExcludeFromJacocoGeneratedReport
public final class CategorieEditorDialog extends GDialog {
    private final transient Categorie _categorie;
    private final transient CategorieVector _categories;
    private final transient Consumer<CategorieVector> _updateCallback;
    /**
     * A catégorie without a short name is a new one, to be added to the list on validation.
     */
    private final boolean _isCreation;
    private JTextField _longNameTextField;
    private JTextField _shortNameTextField;
    private JLabel _errorLabel;
    private JButton _validationButton;

    /**
     * @param parent         La boîte de dialogue des paramètres
     * @param categorie      La catégorie à remplir (nouvelle) ou à modifier (déjà dans la liste)
     * @param categories     La liste des catégories
     * @param updateCallback Reçoit la liste des catégories après la validation
     */
    public CategorieEditorDialog(final Window parent, final Categorie categorie, final CategorieVector categories, final Consumer<CategorieVector> updateCallback) {
        super(parent);
        _categorie = categorie;
        _categories = categories;
        _updateCallback = updateCallback;
        _isCreation = categorie.getShortName() == null;

        _initializeUI();
        _initializeData();
        _initializeUX();
    }

    private void _initializeUI() {
        setTitle(L10n.getString(_isCreation ? "categorie_editor.title1" : "categorie_editor.title2"));
        setModalityType(ModalityType.DOCUMENT_MODAL);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(_createNamePanel(), BorderLayout.CENTER);
        panel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
    }

    private void _initializeData() {
        if (!_isCreation) {
            _longNameTextField.setText(_categorie.getLongName());
            _shortNameTextField.setText(_categorie.getShortName());
        }
        // Validation waits until both names are filled in by the user.
        _validationButton.setEnabled(false);
    }

    private void _initializeUX() {
        final UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);
        TextFieldUndoHelper.attach(_longNameTextField, undoRedoManager);
        TextFieldUndoHelper.attach(_shortNameTextField, undoRedoManager);
    }

    private JPanel _createNamePanel() {
        final JPanel panel = new JPanel(new GridBagLayout());

        // Labels in column 0, fields in column 1 taking the extra width, the error on row 2.
        final GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.anchor = GridBagConstraints.WEST;
        c1.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel(L10n.getString("settings.categorie.long_name")), c1);

        final GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 1;
        c2.gridy = 0;
        c2.weightx = 1.0;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.insets = new Insets(5, 5, 5, 5);
        _longNameTextField = _createNameTextField();
        panel.add(_longNameTextField, c2);

        final GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 0;
        c3.gridy = 1;
        c3.anchor = GridBagConstraints.WEST;
        c3.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel(L10n.getString("settings.categorie.short_name")), c3);

        final GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 1;
        c4.gridy = 1;
        c4.weightx = 1.0;
        c4.fill = GridBagConstraints.HORIZONTAL;
        c4.insets = new Insets(5, 5, 5, 5);
        _shortNameTextField = _createNameTextField();
        panel.add(_shortNameTextField, c4);

        final GridBagConstraints c5 = new GridBagConstraints();
        c5.gridx = 0;
        c5.gridy = 2;
        c5.gridwidth = 2;
        c5.anchor = GridBagConstraints.WEST;
        c5.insets = new Insets(0, 5, 0, 5);
        // The single space gives the label its text height before the width is fixed, so a
        // message does not resize the dialog.
        _errorLabel = new JLabel(" ");
        _errorLabel.setForeground(Color.red);
        final Dimension preferredSize = _errorLabel.getPreferredSize();
        preferredSize.width = 300;
        _errorLabel.setPreferredSize(preferredSize);
        panel.add(_errorLabel, c5);

        return panel;
    }

    private JTextField _createNameTextField() {
        final JTextField textField = new JTextField(20);
        textField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                _validationButton.setEnabled(!_longNameTextField.getText().trim().isEmpty() && !_shortNameTextField.getText().trim().isEmpty());
                _errorLabel.setText(" ");
            }
        });
        return textField;
    }

    private JPanel _createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        _validationButton = new JButton(L10n.getString(_isCreation ? "categorie_editor.button.validate1" : "categorie_editor.button.validate2"));
        _validationButton.addActionListener(event -> {
            final String longName = _longNameTextField.getText().trim();
            final String shortName = _shortNameTextField.getText().trim();
            if (longName.isEmpty() || shortName.isEmpty()) {
                SwingGui.beep();
                _errorLabel.setText(L10n.getString("categorie_editor.error1"));
            } else if (_existsAnotherCategorie(longName, shortName)) {
                SwingGui.beep();
                _errorLabel.setText(L10n.getString("categorie_editor.error2"));
            } else {
                _categorie.setLongName(longName);
                _categorie.setShortName(shortName);
                if (_isCreation) {
                    _categories.add(_categorie);
                }
                _updateCallback.accept(_categories);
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
     * An edited catégorie is left out of the check, through a copy of the list without it, so
     * that it may keep its own names.
     */
    private boolean _existsAnotherCategorie(final String longName, final String shortName) {
        final CategorieVector others = new CategorieVector(_categories);
        if (!_isCreation) {
            others.removeCategorieWithShortName(_categorie.getShortName());
        }
        return others.existsCategorie(longName, shortName);
    }
}
