/*
 * Dialog that creates or edits a Parcours: its name, and whether puces are counted per equipier or
 * as a fixed number per equipe. The constructor builds the components, fills them from the
 * parcours, then attaches undo support; each step uses fields set by the one before. The name
 * field's listener keeps the validate button enabled only for a non-blank name. Validation rejects
 * a name already used by another parcours of the raid. Otherwise it writes both values into the
 * same Parcours object and passes it to the callback. Cancel closes without touching the parcours.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

@ExcludeFromJacocoGeneratedReport
final class ParcoursEditor extends GDialog {
    private final transient DesktopPresenter _presenter;
    private final transient Parcours _parcours;
    private final transient Consumer<Parcours> _updateCallback;
    /**
     * Only chooses the title and the validate-button text; the editing logic is the same for
     * creation and edition.
     */
    private final boolean _isCreation;
    private JTextField _parcoursNameTextField;
    private JLabel _errorLabel;
    private JButton _validationButton;
    private JSpinner _pucesPerEquipeSpinner;
    /**
     * When selected, the parcours stores 0 puces per equipe and the spinner value is ignored.
     */
    private JRadioButton _buttonPucesPerEquipier;
    private JRadioButton _buttonPucesPerEquipe;

    /**
     * Main constructor
     * @param parent Parent of the dialog
     * @param parcours Parcours to edit
     * @param updateCallback Callback to call when parcours has been updated
     */
    ParcoursEditor(JFrame parent, DesktopPresenter presenter, Parcours parcours, Consumer<Parcours> updateCallback, boolean isCreation) {
        super(parent);

        _presenter = presenter;
        _updateCallback = updateCallback;
        _isCreation = isCreation;
        _parcours = parcours;

        _initializeUI();
        _initializeData();
        _initializeUX();
    }

    private void _initializeData() {
        _parcoursNameTextField.setText(_parcours.getName());

        // A JButton starts enabled, and the document listener only reacts to text changes. An
        // empty name could therefore leave validation enabled, so the button is disabled
        // explicitly here.
        if (_parcours.getName().isEmpty()) {
            _validationButton.setEnabled(false);
        }

        int numberOfPucesPerEquipe = _parcours.getNumberOfPucesPerEquipe();

        // 0 encodes the per-equipier mode. The spinner is set to 1, its initial value, so the
        // model sees no change and fires no event. Its listener therefore does not switch the
        // selection to the per-equipe button.
        if (numberOfPucesPerEquipe == 0) {
            _buttonPucesPerEquipier.setSelected(true);
            _pucesPerEquipeSpinner.setValue(1);
        }
        else {
            // Any other count selects per-equipe mode. For example, 4 selects that button and
            // shows 4 in the spinner.
            _buttonPucesPerEquipe.setSelected(true);
            _pucesPerEquipeSpinner.setValue(numberOfPucesPerEquipe);
        }
    }

    private void _initializeUI() {
        setTitle(L10n.getString(_isCreation ? "parcours_editor.title1" : "parcours_editor.title2"));
        setModalityType(ModalityType.DOCUMENT_MODAL);
        _createContent();
        pack();
    }

    private void _initializeUX() {
        UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);

        // Runs last, once _initializeData has put the current name into the field.
        TextFieldUndoHelper.attach(_parcoursNameTextField,undoRedoManager);
    }

    /**
     * Create all components of the dialog
     */
    private void _createContent() {
        JPanel panel = new JPanel();
        
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(_createContentPanel());
        panel.add(_createPucesPerEquipePanel());
        panel.add(_createButtonPanel());

        setContentPane(panel);
    }

    private JPanel _createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.setBorder(new TitledBorder(null, L10n.getString("parcours_editor.name.label"), TitledBorder.LEADING, TitledBorder.TOP));

        panel.add(_createNameTextField());
        panel.add(_createPanelError());

        return panel;
    }

    private JPanel  _createPanelError() {
        JPanel  panelError = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // Starts as a single space so the label gets a text height. The width is then fixed at
        // 300, so a message appearing or being cleared does not resize the dialog.
        _errorLabel = new JLabel(" ");
        _errorLabel.setForeground(Color.red);

        Dimension  preferredSize = _errorLabel.getPreferredSize();
        preferredSize.width = 300;
        _errorLabel.setPreferredSize(preferredSize);

        panelError.add(_errorLabel);
        return panelError;
    }

    /**
     * Create name text field
     * @return Panel with name text field
     */
    private JPanel _createNameTextField() {
        JPanel  panelTextField = new JPanel(new GridLayout(1, 1));
            
        _parcoursNameTextField = new JTextField();
        _parcoursNameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                // Runs on every edit. Blank or whitespace-only names disable validation, and any
                // edit removes a previous duplicate-name message.
                _validationButton.setEnabled(!_parcoursNameTextField.getText().trim().isEmpty());
                _errorLabel.setText("");
            }
        });

        panelTextField.add(_parcoursNameTextField, BorderLayout.CENTER);
        return panelTextField;
    }

    private JComponent _createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));

        buttonPanel.add(_createValidateButton());
        buttonPanel.add(_createCancelButton());

        return buttonPanel;
    }

    private JButton _createValidateButton() {
        _validationButton = new JButton(L10n.getString((_isCreation? "parcours_editor.button.validate1" : "parcours_editor.button.validate2")));
        _validationButton.addActionListener(event -> {
            // Trimmed before both the duplicate check and the save, so "  A " and "A" count as the
            // same name.
            String parcoursName = _parcoursNameTextField.getText().trim();

            // On a clash nothing is written to the parcours and the dialog stays open, so the user
            // can correct the name.
            if (_presenter.getRaid().existsAnotherParcoursWithSameName(_parcours, parcoursName)) {
                SwingGui.beep();
                _errorLabel.setText(L10n.getString("parcours_editor.error1"));
            }
            else {
                // The parcours is changed in place before the callback runs, so the caller
                // receives the very object it passed in.
                _parcours.setName(parcoursName);

                // Per-equipier mode stores 0; otherwise the spinner value is stored, so per-equipe
                // with 3 stores 3.
                int total = (_buttonPucesPerEquipier.isSelected() ? 0 : (int) _pucesPerEquipeSpinner.getValue());
                _parcours.setNumberOfPucesPerEquipe(total);

                // Callback
                _updateCallback.accept(_parcours);
                
                this.dispose();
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

    private JComponent _createPucesPerEquipePanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(null, L10n.getString("equipe_import_dialog.puce.title"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        // Grouping the two radio buttons means selecting one deselects the other; with one
        // preselected, exactly one mode is always chosen.
        ButtonGroup buttonGroup = new ButtonGroup();
        
        //
        // Panel 1: puce from the equipier
        //
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        _buttonPucesPerEquipier = new JRadioButton(L10n.getString("parcours_editor.puce.button1.label"));
        _buttonPucesPerEquipier.setToolTipText(L10n.getString("parcours_editor.puce.button1.tooltip"));
        // Default selection, replaced by the parcours' own mode in _initializeData.
        _buttonPucesPerEquipier.setSelected(true);
        
        panel1.add(_buttonPucesPerEquipier);
        buttonGroup.add(_buttonPucesPerEquipier);
        panel.add(panel1);
        
        //
        // Panel 2: puce from the equipe
        //
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        _buttonPucesPerEquipe = new JRadioButton();
        panel2.add(_buttonPucesPerEquipe);
        buttonGroup.add(_buttonPucesPerEquipe);
        
        _pucesPerEquipeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 50, 1));
        // Choosing a count implies per-equipe mode, so any change of the spinner value selects
        // that radio button.
        _pucesPerEquipeSpinner.addChangeListener(e -> _buttonPucesPerEquipe.setSelected(true));
        _pucesPerEquipeSpinner.setToolTipText(L10n.getString("parcours_editor.puce.button2.tooltip"));
        panel2.add(_pucesPerEquipeSpinner);

        panel2.add(new JLabel(L10n.getString("parcours_editor.puce.button2.label")));

        _buttonPucesPerEquipe.setToolTipText(L10n.getString("parcours_editor.puce.button2.tooltip"));

        panel.add(panel2);
        
        return panel;
    }
}
