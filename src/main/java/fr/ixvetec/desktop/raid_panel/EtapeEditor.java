/*
 * Modal dialog that creates or edits an Etape belonging to a Parcours. The constructor builds
 * every widget, loads the etape's values into them, then adds undo support to the name field; the
 * widget fields are shared state that the _create methods assign and the listeners read later. The
 * start-type and limit-type combo boxes show or hide the start-time, time-limit, duration-limit
 * and penalty rows to match the choice. On validation the name is first checked against the other
 * etapes of the parcours, and only a unique name lets the form values be written into the same
 * etape, reach the update callback and close the dialog.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.StartType;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

@ExcludeFromJacocoGeneratedReport
 final  class EtapeEditor extends GDialog {
    /**
     * The etape is changed in place by the validate button, and the callback receives this same
     * instance rather than a new object.
     */
    private final transient Etape _etape;
    private final transient  Parcours _parcours;
    private final transient Consumer<Etape> _updateCallback;
    /**
     * Only picks the localized title and validate-button label; the editing logic is identical for
     * creation and modification.
     */
    private final boolean _isCreation;

    private JTextField _nameTextField;
    private JCheckBox _completedCheckBox;
    private JLabel _errorLabel;

    private  JComboBox<StartType> _typeComboBox;
    private JPanel _startHourPanel;
    private JSpinner _startHourSpinner;
    private JSpinner _startMinuteSpinner;

    /**
     * Its selection decides which one of the two limit panels is visible, and whether the penalty
     * panel is visible.
     */
    private JComboBox<LimitType> _limitTypeCombBox;

    /**
     * Holds the duration spinners used for AVECLIMITETEMPS; shown only for that limit type.
     */
    private JPanel _durationLimitPanel;
    private JSpinner _hourDurationLimitSpinner;
    private JSpinner _minuteDurationLimitSpinner;

    /**
     * Holds the clock-time spinners used for AVECLIMITEHORAIRE; at most one of this panel and
     * _durationLimitPanel is visible at a time.
     */
    private JPanel _timeLimitPanel;
    private JSpinner _hourTimeLimitSpinner;
    private JSpinner _minuteTimeLimitSpinner;

    private JPanel _penalitePanel;
    private JSpinner _penaltyPointsSpinner;
    private JSpinner _penaltyIntervalSpinner;
    private JSpinner _penaltyTimeSpinner;

    private JButton _validationButton;
    EtapeEditor(JFrame parent, Parcours parcours, Etape etape, Consumer<Etape> updateCallback, boolean isCreation){
        super(parent);
        _parcours = parcours;
        _etape = etape;
        _updateCallback = updateCallback;
        _isCreation = isCreation;

        // The order matters: _initializeUI assigns every widget field that _initializeData reads,
        // and _initializeUX needs the name field and the root pane to exist.
        _initializeUI();
        _initializeData();
        _initializeUX();
    }


    private void _initializeUI() {
        setTitle(L10n.getString(_isCreation ? "etape_editor.title1" : "etape_editor.title2"));
        setContentPane(this._createContentPane());
        // DOCUMENT_MODAL blocks input to the other windows of the same document until this dialog
        // is closed.
        setModalityType(ModalityType.DOCUMENT_MODAL);
        // pack() sizes the dialog from the preferred sizes of all rows, including the fixed-size
        // error label.
        pack();
    }

    private void _initializeUX(){
        // The undo manager is bound to the dialog's root pane, and the name field is the only
        // component attached to it.
        var undoRedoManager = new UndoRedoManager(rootPane);

        TextFieldUndoHelper.attach(_nameTextField, undoRedoManager);
    }

    private void _initializeData(){
        // type de départ
        _typeComboBox.setModel(new DefaultComboBoxModel<>(StartType.values()));
        _typeComboBox.setSelectedItem(_etape.getStartType());

        // For GROUPE the stored start time is split into hours and minutes for the two spinners;
        // for BOITIER the start row is hidden and its spinners keep their default of 0.
        switch(_etape.getStartType()){
            case GROUPE:
                _startHourSpinner.setValue(DateTimeUtils.getHoursFromMilliseconds(_etape.getStartTimeInMs()));
                _startMinuteSpinner.setValue(DateTimeUtils.getMinutesFromMilliseconds(_etape.getStartTimeInMs()));
                break;

                case BOITIER:
                    _startHourPanel.setVisible(false);
                    break;
        }


        //nom
        _nameTextField.setText(_etape.getName());

        // check box
        _completedCheckBox.setSelected(_etape.isFinished());

        // type de limite
        _limitTypeCombBox.setModel(new DefaultComboBoxModel<>(LimitType.values()));
        // As with the start type, selecting the item also runs the limit combo's listener, which
        // is the step that hides the penalty panel for SANSLIMITE.
        _limitTypeCombBox.setSelectedItem(_etape.getLimitType());

        // pénalités points
        _penaltyPointsSpinner.setValue(_etape.getPenaltyPoints());
        // pénalités temps
        _penaltyTimeSpinner.setValue(_etape.getPenaltyTimeInMn());
        //fréquence pénalités
        _penaltyIntervalSpinner.setValue(_etape.getPenaltyIntervalInMn());

        // Only the spinners of the active limit type are loaded from the etape; the others keep
        // their default of 0.
        switch(_etape.getLimitType()){
            case AVECLIMITEHORAIRE:
                _timeLimitPanel.setVisible(true);
                _durationLimitPanel.setVisible(false);
                _hourTimeLimitSpinner.setValue(DateTimeUtils.getHoursFromMilliseconds(_etape.getTimeLimitInMs()));
                _minuteTimeLimitSpinner.setValue(DateTimeUtils.getMinutesFromMilliseconds(_etape.getTimeLimitInMs()));
                break;

                case AVECLIMITETEMPS:
                    _timeLimitPanel.setVisible(false);
                    _durationLimitPanel.setVisible(true);

                    _hourDurationLimitSpinner.setValue(DateTimeUtils.getHoursFromMilliseconds(_etape.getDurationLimitInMs()));
                    _minuteDurationLimitSpinner.setValue(DateTimeUtils.getMinutesFromMilliseconds(_etape.getDurationLimitInMs()));
                    break;

                case SANSLIMITE:
                    _timeLimitPanel.setVisible(false);
                    _durationLimitPanel.setVisible(false);
                    break;
        }

        // enabling state
        if(_nameTextField.getText().isEmpty()){
            _validationButton.setEnabled(false);
        }
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel _createContentPane() {
        JPanel jContentPane = new JPanel(new BorderLayout());
        jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        // The form rows sit in the NORTH area and the validate and cancel buttons in the SOUTH
        // area.
        jContentPane.add(_createJPanel(), BorderLayout.NORTH);
        jContentPane.add(_createButtonPanel(), BorderLayout.SOUTH);
        return jContentPane;
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel _createJPanel() {
        // BoxLayout stacks the rows top to bottom in the order added, which also fixes when each
        // widget field is assigned: the error label is created last here, and the validate button
        // only afterwards in _createButtonPanel.
        JPanel panel = new JPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        JPanel labelPanel = new JPanel(new BorderLayout(5, 0));

        labelPanel.add(new JLabel(L10n.getString("etape_editor.etape_name")), BorderLayout.WEST);
        labelPanel.add(this._createJTextFieldNom(), BorderLayout.CENTER);
        panel.add(labelPanel);

        panel.add(this._createJCheckBoxFini());
        panel.add(this._createJPanelType());
        panel.add(this._createJPanelHeureDepart());
        panel.add(this._createJPanelTypeLimite());
        panel.add(this._createJPanelHeureLimiteTemps());
        panel.add(this._createHeureLimiteHorairePanel());
        panel.add(this._createPenalitePanel());
        panel.add(this._getLabelError());
        return panel;
    }

    /**
     * This method initializes jTextFieldNom
     *
     * @return javax.swing.JTextField
     */
    private JTextField _createJTextFieldNom() {
        _nameTextField = new JTextField();
        // The listener reads _validationButton and _errorLabel, which do not exist yet at this
        // point; it is safe only because the first text change happens in _initializeData, after
        // both have been built.
        _nameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                // The name is trimmed, so a name made only of spaces also disables the button; any
                // previous error message is cleared on every edit.
                _validationButton.setEnabled(!_nameTextField.getText().trim().isEmpty());
                _errorLabel.setText("");
            }
        });

        return _nameTextField;
    }

    private JComponent _getLabelError() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The fixed preferred size makes pack() reserve room for the error text even while the
        // label is empty.
        final int preferredWidht = 340;
        final int preferredHeight = 60;

        _errorLabel = new JLabel("");
        _errorLabel.setForeground(Color.red);
        _errorLabel.setPreferredSize(new Dimension(preferredWidht, preferredHeight));
        panel.add(_errorLabel);
        return panel;
    }

    /**
     * This method initializes jComponent
     *
     * @return javax.swing.JComponent
     */
    private JComponent _createJCheckBoxFini() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _completedCheckBox = new JCheckBox(L10n.getString("etape_editor.finished_checkbox"));
        panel.add(_completedCheckBox);
        return panel;
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel _createJPanelType() {
        JPanel jPanelType = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanelType.add(new JLabel(L10n.getString("etape_editor.start_type")));
        jPanelType.add(this._createJComboBoxType());
        return jPanelType;
    }


    private JComboBox<StartType> _createJComboBoxType() {
        _typeComboBox = new JComboBox<>();
        // The assert is only checked when assertions are enabled; the switch covers both StartType
        // values, showing the start-time row only for GROUPE.
        _typeComboBox.addActionListener(event -> {
            assert _typeComboBox.getSelectedItem() != null;

            switch ((StartType)_typeComboBox.getSelectedItem()) {
                case GROUPE -> {
                    _startHourPanel.setVisible(true);
                }
                case BOITIER -> {
                    _startHourPanel.setVisible(false);
                }
            }
        });

        return _typeComboBox;
    }

    /**
     * This method initializes jPanelHeureDepart
     *
     * @return javax.swing.JPanel
     */
    private JPanel _createJPanelHeureDepart() {
        this._startHourPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this._startHourPanel.add(new JLabel(L10n.getString("etape_editor.start_time")));
        this._startHourPanel.add(this._createJSpinnerHeure());
        this._startHourPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
        this._startHourPanel.add(this._createJSpinnerMinute());
        this._startHourPanel.add(new JLabel(L10n.getString("minute_abbreviation")));
        return this._startHourPanel;
    }

    /**
     * This method initializes jSpinnerHeure
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner _createJSpinnerHeure() {
        // Start hours range from 0 to 48, so values beyond 23 can be entered, while minutes range
        // from 0 to 59.
        this._startHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 48, 1));
        return this._startHourSpinner;
    }

    /**
     * This method initializes jSpinnerMinute
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner _createJSpinnerMinute() {
        this._startMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return this._startMinuteSpinner;
    }

    /**
     * This method initializes jPanelTypeLimite
     *
     * @return javax.swing.JPanel
     */
    private JPanel _createJPanelTypeLimite() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("etape_editor.limit")));
        panel.add(_createJComboBoxTypeLimite());
        return panel;
    }

    /**
     * This method initializes JComboBoxTypeLimite
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox<LimitType> _createJComboBoxTypeLimite() {
        _limitTypeCombBox = new JComboBox<>();

        _limitTypeCombBox.addActionListener(event -> {
            assert _limitTypeCombBox.getSelectedItem() != null;

            // Each limit type sets all three panels at once, so switching between types never
            // leaves two limit rows visible together.
            switch ((LimitType)_limitTypeCombBox.getSelectedItem()) {
                case AVECLIMITEHORAIRE -> {
                    _timeLimitPanel.setVisible(true);
                    _durationLimitPanel.setVisible(false);
                    _penalitePanel.setVisible(true);
                }
                case AVECLIMITETEMPS -> {
                    _timeLimitPanel.setVisible(false);
                    _durationLimitPanel.setVisible(true);
                    _penalitePanel.setVisible(true);
                }
                case SANSLIMITE -> {
                    _timeLimitPanel.setVisible(false);
                    _durationLimitPanel.setVisible(false);
                    _penalitePanel.setVisible(false);
                }
            }
        });

        return _limitTypeCombBox;
    }

    /**
     * This method initializes _LimiteDuration
     *
     * @return javax.swing.JPanel
     */
    private JPanel _createJPanelHeureLimiteTemps() {

        _durationLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _durationLimitPanel.add(new JLabel(L10n.getString("etape_editor.limit_time")));
        _durationLimitPanel.add(this._createJSpinnerHeureLimiteTemps());
        _durationLimitPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
        _durationLimitPanel.add(this._createJSpinnerMinuteLimiteTemps());
        _durationLimitPanel.add(new JLabel(L10n.getString("minute_abbreviation")));
        return _durationLimitPanel;
    }

    /**
     * This method initializes _HeureLimiteTemps
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner _createJSpinnerHeureLimiteTemps() {
        // Duration hours range from 0 to 23, so the longest duration that can be entered is 23 h
        // 59.
        _hourDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
        return _hourDurationLimitSpinner;
    }

    /**
     * This method initializes minuteLimiteTemps
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner _createJSpinnerMinuteLimiteTemps() {
        _minuteDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return _minuteDurationLimitSpinner;
    }

    /**
     * This method initializes heureLimiteHorairePanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel _createHeureLimiteHorairePanel() {

        _timeLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Hidden from the start; only the limit combo's listener or _initializeData makes it
        // visible, for AVECLIMITEHORAIRE.
        _timeLimitPanel.setVisible(false);

        _timeLimitPanel.add(new JLabel(L10n.getString("etape_editor.limit_hour")));
        _timeLimitPanel.add(this._createHeureLimiteHoraireSpinner());
        _timeLimitPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
        _timeLimitPanel.add(this._createMinuteLimiteHoraireSpinner());
        _timeLimitPanel.add(new JLabel(L10n.getString("minute_abbreviation")));
        return _timeLimitPanel;
    }

    /**
     * This method initializes heureLimiteHoraire
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner _createHeureLimiteHoraireSpinner() {
        // Clock-time hours for the limit range from 0 to 48, like the start time, unlike the 0 to
        // 23 range of the duration limit.
        _hourTimeLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 48, 1));
        return _hourTimeLimitSpinner;
    }

    /**
     * This method initializes minuteLimiteHoraire
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner _createMinuteLimiteHoraireSpinner() {
        _minuteTimeLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        return _minuteTimeLimitSpinner;
    }

    /**
     * This method initializes penalitePanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel _createPenalitePanel() {
        _penalitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The labels and spinners are added in reading order: points, then minutes of penalty,
        // then the interval in minutes.
        _penalitePanel.add(new JLabel(L10n.getString("etape_editor.minus")));
        _penalitePanel.add(this._createPenaltyPointsSpinner());
        _penalitePanel.add(new JLabel(L10n.getString("etape_editor.points_and_plus")));
        _penalitePanel.add(this._createPenaltyTimeSpinner());
        _penalitePanel.add(new JLabel(L10n.getString("etape_editor.mn_by")));
        _penalitePanel.add(_createPenaltyIntervalSpinner());
        _penalitePanel.add(new JLabel(L10n.getString("minute_abbreviation")));
        return _penalitePanel;
    }

    /**
     * This method initializes penaltyPointsSpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner _createPenaltyPointsSpinner() {
        // Penalty points range from 0 to 500 with a step of 1.
        _penaltyPointsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 500, 1));
        return _penaltyPointsSpinner;
    }

    /**
     * This method initializes penaltyIntervalSpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner _createPenaltyIntervalSpinner() {
        // The minimum and the initial value are both 1, so the penalty interval can never be set
        // to zero minutes.
        _penaltyIntervalSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 60, 1));
        return _penaltyIntervalSpinner;
    }

    /**
     * This method initializes penaltyTimeSpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner _createPenaltyTimeSpinner() {
        final int minWidth = 47;
        final int minHeight = 20;
        final int maxVal = 60;

        _penaltyTimeSpinner = new JSpinner();
        // The minimum size is set before the model; the model limits penalty time to 0 to 60
        // minutes.
        _penaltyTimeSpinner.setMinimumSize(new Dimension(minWidth, minHeight));
        _penaltyTimeSpinner.setModel(new SpinnerNumberModel(0, 0, maxVal, 1));
        return _penaltyTimeSpinner;
    }

    /**
     * This method initializes buttonPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(this._createValidateButton());
        panel.add(this._createCancelButton());
        return panel;
    }

    /**
     * This method initializes jValidateButton
     *
     * @return javax.swing.JButton
     */
    private JButton _createValidateButton() {
        // The label key depends on _isCreation, like the title set in _initializeUI.
        _validationButton = new JButton(L10n.getString(_isCreation ? "etape_editor.validate_button1" : "etape_editor.validate_button2"));
        this.setDefaultButton(_validationButton);



        // Validation checks name uniqueness first, then reads every widget, writes the values into
        // _etape and calls the callback.
        _validationButton.addActionListener(event -> {
            // nom
            String name = _nameTextField.getText().trim();

            // The trimmed name is checked again here, besides the button being disabled for blank
            // names; on failure the user hears a beep, sees the first error message, and nothing
            // is written.
            if (name.isEmpty()) {
                SwingGui.beep();
                _errorLabel.setText(L10n.getString("etape_editor.error1"));
                return;
            }

            // vérification de l'unicité des noms au sein du parcours
            if (_parcours.existsAnotherEtapeWithSameName(name, _etape)) {
                SwingGui.beep();
                _errorLabel.setText(L10n.getString("etape_editor.error2"));
                return;
            }

            // tout est correct
            _etape.setName(name);
            _etape.setFinished(_completedCheckBox.isSelected());

            // type de départ
            _etape.setStartType((StartType)_typeComboBox.getSelectedItem());
             assert _etape.getStartType() != null;

            if (_etape.getStartType() == StartType.GROUPE) {
                // Hours and minutes become milliseconds as a long: for example 2 h 30 gives 2 ×
                // 3,600,000 + 30 × 60,000 = 9,000,000 ms. For BOITIER this step is skipped and the
                // stored start time is left as it was.
                _etape.setStartTimeInMs(((Integer)_startHourSpinner.getValue()).intValue() * 3_600_000L
                            + ((Integer)_startMinuteSpinner.getValue()).intValue() * 60_000L);

            }

            // type de limitation
            _etape.setLimitType((LimitType)_limitTypeCombBox.getSelectedItem());
            assert _etape.getLimitType() != null;

            if (_etape.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
                // Only the value of the chosen limit type is written; the other limit value
                // already in the etape is left unchanged.
                _etape.setTimeLimitInMs(((Integer)_hourTimeLimitSpinner.getValue()).intValue() * 3_600_000L
                            + ((Integer)_minuteTimeLimitSpinner.getValue()).intValue() * 60_000L);
            }

            if (_etape.getLimitType() == LimitType.AVECLIMITETEMPS) {
                _etape.setDurationLimitInMs(((Integer)_hourDurationLimitSpinner.getValue()).intValue() * 3_600_000L
                                + ((Integer)_minuteDurationLimitSpinner.getValue()).intValue() * 60_000L);
            }

            // Penalties are written for both limit types but skipped for SANSLIMITE, so the etape
            // keeps its previous penalty values in that case.
            if (_etape.getLimitType() != LimitType.SANSLIMITE) {
                _etape.setPenaltyPoints((Integer)_penaltyPointsSpinner.getValue());
                _etape.setPenaltyTimeInMn((Integer)_penaltyTimeSpinner.getValue());
                _etape.setPenaltyIntervalInMn(((Integer)_penaltyIntervalSpinner.getValue()));
            }

                // callback
                _updateCallback.accept(_etape);
                dispose();
            });

        return _validationButton;
    }

    /**
     * This method initializes jCancelButton
     *
     * @return javax.swing.JButton
     */
    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        // Cancel closes the dialog without calling the update callback.
        button.addActionListener(event -> this.dispose());

        this.setCancelButton(button);
        return button;
    }

}
