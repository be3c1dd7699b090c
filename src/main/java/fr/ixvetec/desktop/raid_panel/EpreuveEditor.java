/*
 * Modal dialog that creates or edits an Epreuve of an Etape: activity or gel type, a limit (none,
 * clock time or duration), penalties, timing checkboxes and a variant flag. The constructor builds
 * every widget in _initializeUI, fills them from the epreuve in _initializeData, attaches undo
 * support, then applies the timing constraints once. Each step reads fields the previous one
 * created, so the order is fixed. While the user edits, listeners keep the widgets consistent: the
 * limit combo shows the matching panel, and paired checkboxes exclude each other. On validation
 * the widget values are copied into the epreuve and the name is checked against EtapeEpreuveMap
 * for the etape; only then is the callback given the epreuve and the dialog closed.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuveFactory;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveType;
import fr.ixvetec.domain.core.epreuve.GelEpreuveFactory;
import fr.ixvetec.domain.core.epreuve.TeamPenaltyCumulationType;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

@ExcludeFromJacocoGeneratedReport
final class EpreuveEditor
extends GDialog
{
	/**
	 * Etape passed to the EtapeEpreuveMap name check in _validate.
	 */
	private final transient Etape _etape;
	/**
	 * Receives the epreuve only when validation succeeds; cancel and a rejected name never call
	 * it.
	 */
	private final transient Consumer<Epreuve> _updateCallback;
	/**
	 * True for a new epreuve. It picks the title and validate label, enables the type radio
	 * buttons and always locks the variant checkbox.
	 */
	private final boolean _isCreation;
	/**
	 * Whether the dialog was opened within a variant; only the variant checkbox setup in
	 * _initializeData reads it.
	 */
	private final boolean _isInVariante;
	private final transient EtapeEpreuveMap _etapeEpreuveMap;

	/**
	 * Not final because the type radio buttons replace it with an object built by the matching
	 * factory from the current one. Every later read, including the balise model callbacks, goes
	 * through this field.
	 */
	private transient Epreuve _epreuve;
	private JTextField _nameTextField;
	private JLabel _errorLabel;
	private JComboBox<TeamPenaltyCumulationType> _teamPenaltyCumulationCombBox;
	private JComboBox<LimitType> _limitTypeComboBox;
	/**
	 * Shown for AVECLIMITETEMPS; its hour, minute and second spinners are combined into
	 * milliseconds in _validate.
	 */
	private JPanel _durationLimitPanel;
	private JSpinner _hourDurationLimitSpinner;
	private JSpinner _minuteDurationLimitSpinner;
	/**
	 * Shown for AVECLIMITEHORAIRE; its hour and minute spinners are combined into a time limit in
	 * milliseconds.
	 */
	private JPanel _timeLimitPanel;
	private JSpinner _hourTimeLimitSpinner;
	private JSpinner _minuteTimeLimitSpinner;
	private JSpinner _secondDurationLimitSpinner;

	/**
	 * Points, penalty minutes and interval; hidden by the limit combo listener for SANSLIMITE.
	 */
	private JPanel _penalitePanel;
	private JSpinner _pointsSpinner;
	private JSpinner _timeSpinner;
	private JSpinner _timePenaltySpinner;

	private JCheckBox _startTimeWithLastBaliseOfPreviousEpreuveCheckbox;

	private JCheckBox _stopTimeWithFirstBaliseOfNextEpreuveCheckbox;
	private JCheckBox _courseEnLigneCheckbox;
	private JCheckBox _isAscenseurCheckBox;
	private JCheckBox _isEpreuveTimedCheckbox;
	private JCheckBox _toBeDoneAfterFinishCheckbox;
	/**
	 * A value above 1 forces the timed checkbox on, both in its change listener and in
	 * _checkStopWatchConstraints.
	 */
	private JSpinner _timeMultiplicatorSpinner;
	private JCheckBox _toBeDoneAfterPreviousEpreuveCheckbox;
	private JCheckBox _toBeDoneBeforeNextEpreuveCheckbox;
	private JCheckBox _startTimeWithEtapeStartTimeCheckbox;
	private JCheckBox _finishTimeWithEtapeFinishTimeCheckbox;
	private JCheckBox _variantCheckBox;
	/**
	 * Kept disabled while the trimmed name is blank.
	 */
	private JButton _validationButton;
	private JRadioButton _gelRadioButton;
	private JRadioButton _activiteRadioButton;
	/**
	 * The gel panel and the stopwatch panel are the two cards of one CardLayout container; the
	 * type radio buttons and _initializeData switch them by toggling visibility.
	 */
	private JPanel _gelPanel;
	private JPanel _stopwatchPanel;
	private JCheckBox _backAndForthCheckBox;
	private JPanel _timeMultiplicatorPanel;
	private JPanel _teamPenaltyCumulationPanel;

	EpreuveEditor(JFrame parent, Epreuve epreuve, Etape etape, EtapeEpreuveMap etapeEpreuveMap, Consumer<Epreuve> updateCallback, boolean isCreation, boolean isInVariante)
	{
		super(parent);

		_epreuve = epreuve;
		_etape = etape;
		_etapeEpreuveMap = etapeEpreuveMap;
		_updateCallback = updateCallback;
		_isCreation = isCreation;
		_isInVariante = isInVariante;

		// _initializeData reads and writes widgets that _initializeUI creates, and _initializeUX
		// needs the name field, so this order cannot change.
		_initializeUI();
		_initializeData();
		_initializeUX();

		// Run once after loading so the timed checkbox is forced on when the stored multiplier,
		// limit type or gel type require it. The four start/finish checkboxes are then unlocked,
		// or cleared and locked, to match.
		_checkStopWatchConstraints();
	}

	private void _initializeUI()
	{
		// DOCUMENT_MODAL blocks input to the parent window hierarchy while the dialog is open.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setTitle(L10n.getString(_isCreation ? "epreuve_editor.title1" : "epreuve_editor.title2"));

		setContentPane(_createContentPane());

		// Sizes the dialog from the built widgets, before any data is loaded.
		pack();
	}

	private void _initializeUX()
	{
		// Only the name field gets undo/redo; the manager is bound to this dialog's root pane.
		UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);
		TextFieldUndoHelper.attach(_nameTextField, undoRedoManager);
	}

	private void _initializeData()
	{
		_nameTextField.setText(_epreuve.getName());
		// setValue also fires the multiplier change listener. Any timed flag it sets is replaced
		// by the stored flag further down, then forced again by _checkStopWatchConstraints.
		_timeMultiplicatorSpinner.setValue(_epreuve.getTimeMultiplier());

		// The combo models are filled here rather than when the combos are created, so loading
		// follows the same listener path as a user choice.
		_teamPenaltyCumulationCombBox.setModel(new DefaultComboBoxModel<>(TeamPenaltyCumulationType.values()));
		_teamPenaltyCumulationCombBox.setSelectedItem(_epreuve.getTeamPenaltyCumulationType());

		_limitTypeComboBox.setModel(new DefaultComboBoxModel<>(LimitType.values()));
		// setSelectedItem fires the limit combo's action listener. That listener sets panel
		// visibility, the penalty panel and the timed checkbox. The switch below does not touch
		// the penalty panel, so its visibility comes only from this call.
		_limitTypeComboBox.setSelectedItem(_epreuve.getLimitType());
		_pointsSpinner.setValue(_epreuve.getPenaltyPoints());
		_timePenaltySpinner.setValue(_epreuve.getPenaltyTimeInMn());
		_timeSpinner.setValue(_epreuve.getPenaltyIntervalInMn());

		// Loads only the limit stored for the active type; the spinners of the other limit keep
		// their default 0.
		switch (_epreuve.getLimitType())
		{
		case AVECLIMITEHORAIRE:
			_timeLimitPanel.setVisible(true);
			_durationLimitPanel.setVisible(false);
			_hourTimeLimitSpinner.setValue(DateTimeUtils.getHoursFromMilliseconds(_epreuve.getTimeLimitInMs()));
			_minuteTimeLimitSpinner.setValue(DateTimeUtils.getMinutesFromMilliseconds(_epreuve.getTimeLimitInMs()));
			break;

		case AVECLIMITETEMPS:
			_timeLimitPanel.setVisible(false);
			_durationLimitPanel.setVisible(true);
			_hourDurationLimitSpinner.setValue(DateTimeUtils.getHoursFromMilliseconds(_epreuve.getDurationLimitInMs()));
			_minuteDurationLimitSpinner.setValue(DateTimeUtils.getMinutesFromMilliseconds(_epreuve.getDurationLimitInMs()));
			_secondDurationLimitSpinner.setValue(DateTimeUtils.getSecondsFromMilliseconds(_epreuve.getDurationLimitInMs()));
			break;

		case SANSLIMITE:
			_timeLimitPanel.setVisible(false);
			_durationLimitPanel.setVisible(false);
			break;
		}

		// Set after the combo selection above, so the stored flag replaces the value written by
		// the combo listener. setSelected does not fire action listeners, so the mutual-exclusion
		// handlers do not run during loading.
		_isEpreuveTimedCheckbox.setSelected(_epreuve.isTimed());
		_courseEnLigneCheckbox.setSelected(_epreuve.isEnLigne());
		_toBeDoneAfterFinishCheckbox.setSelected(_epreuve.isToBeDoneAfterFinish());
		_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setSelected(_epreuve.isStartTheLastBaliseOfPreviousEpreuve());
		_startTimeWithEtapeStartTimeCheckbox.setSelected(_epreuve.isStartTimeEtapeStartTime());
		_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setSelected(_epreuve.isFinishTheFirstBaliseOfNextEpreuve());
		_finishTimeWithEtapeFinishTimeCheckbox.setSelected(_epreuve.isFinishTimeEtapeFinishTime());
		_toBeDoneAfterPreviousEpreuveCheckbox.setSelected(_epreuve.isToBeDoneAfterPreviousEpreuve());
		_toBeDoneBeforeNextEpreuveCheckbox.setSelected(_epreuve.isToBeDoneBeforeNextEpreuve());
		_backAndForthCheckBox.setSelected(_epreuve.isBackAndForth());
		_isAscenseurCheckBox.setSelected(_epreuve.isAscenseur());

		// si le nom est vide => on ne peut pas valider
		if (_nameTextField.getText().trim().isEmpty())
		{
			_validationButton.setEnabled(false);
		}

		// For ACTIVITE the layout built by _initializeUI already matches, so only the radio button
		// is selected.
		if (_epreuve.getType() == EpreuveType.ACTIVITE)
		{
			_activiteRadioButton.setSelected(true);
		}
		else if (_epreuve.getType() == EpreuveType.GEL)
		{
			// A gel offers no clock-time limit. If that item was selected, removing it changes the
			// selection and fires the combo listener again.
			_limitTypeComboBox.removeItem(LimitType.AVECLIMITEHORAIRE);
			_teamPenaltyCumulationPanel.setVisible(false);
			_gelRadioButton.setSelected(true);
			_stopwatchPanel.setVisible(false);
			_gelPanel.setVisible(true);
			_timeMultiplicatorPanel.setVisible(false);
		}

		// Creation always locks the checkbox, checked only inside a variant. When editing inside a
		// variant, an epreuve already marked as variant stays locked on, while an unmarked one can
		// be checked, which triggers the confirmation in _validate. Outside a variant it is always
		// unchecked and locked.
		if (_isCreation)
		{
			if (_isInVariante)
			{
				_variantCheckBox.setSelected(true);
				_variantCheckBox.setEnabled(false);
			}
			else
			{
				_variantCheckBox.setSelected(false);
				_variantCheckBox.setEnabled(false);
			}
		}
		else
		{
			if (_isInVariante)
			{
				_variantCheckBox.setSelected(_epreuve.isVariante());
				_variantCheckBox.setEnabled(!_epreuve.isVariante());
			}
			else
			{
				_variantCheckBox.setSelected(false);
				_variantCheckBox.setEnabled(false);
			}
		}
	}

	private JPanel _createContentPane()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(_createTopPanel(), BorderLayout.NORTH);
		panel.add(_createOptionsPanel(), BorderLayout.CENTER);
		panel.add(_createButtonPanel(), BorderLayout.SOUTH);
		return panel;
	}

	private JPanel _createTopPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		// The BoxLayout replaces the FlowLayout passed to the constructor and stacks the name row
		// above the type buttons.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		JPanel labelPanel = new JPanel(new BorderLayout(5, 0));
		labelPanel.add(new JLabel(L10n.getString("epreuve_editor.name")), BorderLayout.WEST);
		labelPanel.add(_createJTextFieldNom(), BorderLayout.CENTER);
		panel.add(labelPanel);
		panel.add(_createRadioButtonPanel());

		return panel;
	}

	private JPanel _createRadioButtonPanel()
	{
		JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		_activiteRadioButton = _createActiviteRadioButton();
		_gelRadioButton = _createGelRadioButton();

		// The group makes the two type buttons exclusive; neither is selected until
		// _initializeData picks the one matching the epreuve.
		ButtonGroup group = new ButtonGroup();
		group.add(_gelRadioButton);
		group.add(_activiteRadioButton);

		radioPanel.add(_activiteRadioButton);
		radioPanel.add(_gelRadioButton);

		return radioPanel;
	}

	private JRadioButton _createActiviteRadioButton()
	{
		JRadioButton radioButton = new JRadioButton(L10n.getString("epreuve_editor.type1.button"));
		radioButton.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		radioButton.addActionListener(event -> {
			_gelPanel.setVisible(false);
			_stopwatchPanel.setVisible(true);

			// Rebuilds the epreuve from the current one; the dialog keeps editing the new object
			// from then on.
			_epreuve = new ActivityEpreuveFactory().createEpreuve(_epreuve);

			_teamPenaltyCumulationPanel.setVisible(true);

			// Installing a fresh full model and selecting index 0 fires the combo listener, so the
			// limit panels, penalty panel and timed checkbox follow the first LimitType value.
			_limitTypeComboBox.setModel(new DefaultComboBoxModel<>());
			_limitTypeComboBox.setModel(new DefaultComboBoxModel<>(LimitType.values()));
			_limitTypeComboBox.setSelectedIndex(0);
			_timeMultiplicatorPanel.setVisible(true);
		});

		// The type can only be chosen at creation; when editing both buttons stay disabled.
		radioButton.setEnabled(_isCreation);

		return radioButton;
	}

	private JRadioButton _createGelRadioButton()
	{
		JRadioButton radioButton = new JRadioButton(L10n.getString("epreuve_editor.type2.button"));
		radioButton.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		radioButton.addActionListener(event -> {
			_gelPanel.setVisible(true);
			_stopwatchPanel.setVisible(false);

			// Like the activity handler, this does not run _checkStopWatchConstraints. The gel
			// condition there applies the next time the timed checkbox is clicked.
			_epreuve = new GelEpreuveFactory().createEpreuve(_epreuve);

			_teamPenaltyCumulationPanel.setVisible(false);

			_limitTypeComboBox.setModel(new DefaultComboBoxModel<>());
			_limitTypeComboBox.setModel(new DefaultComboBoxModel<>(LimitType.values()));
			// Removed after the model is rebuilt and before index 0 is selected, so a gel never
			// starts on AVECLIMITEHORAIRE.
			_limitTypeComboBox.removeItem(LimitType.AVECLIMITEHORAIRE);
			_limitTypeComboBox.setSelectedIndex(0);
			_timeMultiplicatorPanel.setVisible(false);
		});

		radioButton.setEnabled(_isCreation);

		return radioButton;
	}

	private JPanel _createOptionsPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		// Rows appear top to bottom in this order.
		panel.add(_createJPanelLimitType());
		panel.add(_createDurationLimitPanel());
		panel.add(_createTimeLimitPanel());
		panel.add(_createJPanelPenalite());
		panel.add(_createCheckBoxesPanel());
		panel.add(_createJPanelTeamPenaltyCumulationType());
		panel.add(_createTimeMultiplicatorPanel());
		panel.add(_createBaliseModelPanel());
		panel.add(_createIsVarianteCheckbox());

		JPanel errorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// A single space keeps the error row's height while no message is shown; the name listener
		// resets it to a space on every edit.
		_errorLabel = new JLabel(" ");
		_errorLabel.setForeground(java.awt.Color.red);
		errorPanel.add(_errorLabel);

		panel.add(errorPanel);

		return panel;
	}

	private JPanel _createCheckBoxesPanel()
	{
		// CardLayout shows only the first card at start, the stopwatch panel; the gel panel is
		// shown later by toggling visibility.
		JPanel panel = new JPanel(new CardLayout());

		panel.add(_createStopWatchPanel());
		panel.add(_createGelPanel());

		return panel;
	}

	private JPanel _createGelPanel()
	{
		_gelPanel = new JPanel();

		_gelPanel.setLayout(new BoxLayout(_gelPanel, BoxLayout.Y_AXIS));

		_gelPanel.add(_createBackAndForthCheckBox());

		return _gelPanel;
	}

	private JCheckBox _createBackAndForthCheckBox()
	{
		_backAndForthCheckBox = new JCheckBox(L10n.getString("epreuve_editor.checkbox10"));

		return _backAndForthCheckBox;
	}

	private JPanel _createIsVarianteCheckbox()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_variantCheckBox = new JCheckBox(L10n.getString("epreuve_editor.checkbox9"));
		panel.add(_variantCheckBox);
		return panel;
	}

	private JComponent _createBaliseModelPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(_createBaliseModelButton());
		return panel;
	}

	private JButton _createBaliseModelButton()
	{
		// Loaded through the class loader, so the path is taken from the classpath root.
		ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/flag-24.png"));
		JButton button = new JButton(L10n.getString("epreuve_editor.default_balise.button"), icon);
		button.setToolTipText(L10n.getString("epreuve_editor.default_balise.tooltip"));

		button.addActionListener(event -> {
			// The editor works on a new Balise built from the epreuve's current model. Its two
			// callbacks read _epreuve when they run, so they act on the current epreuve even after
			// a type switch replaced it.
			Balise balise = new Balise(_epreuve.getBaliseModel());
			BaliseEditor view = new BaliseEditor(this, balise, b -> _epreuve.setLocalBaliseModel(b),
						() -> _epreuve.removeLocalBaliseModel(), false, true);

			view.setLocationRelativeTo(this);
			view.setVisible(true);
		});

		return button;
	}

	private JTextField _createJTextFieldNom()
	{
		this._nameTextField = new JTextField();

		// Any edit enables validation only for a non-blank name and clears any error shown.
		this._nameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener()
		{
			@Override
			public void perform()
			{
				_validationButton.setEnabled(!_nameTextField.getText().trim().isEmpty());
				_errorLabel.setText(" ");
			}
		});

		return _nameTextField;
	}

	private JPanel _createJPanelTeamPenaltyCumulationType()
	{
		this._teamPenaltyCumulationPanel = new JPanel();
		_teamPenaltyCumulationPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel comp = new JLabel(L10n.getString("epreuve_editor.team_penalite_cumulation"));
		comp.setToolTipText(L10n.getString("epreuve_editor.team_penalite_cumulation.tooltip"));
		_teamPenaltyCumulationPanel.add(comp);
		_teamPenaltyCumulationPanel.add(_createJComboBoxTeamCumulationType());

		return _teamPenaltyCumulationPanel;
	}

	private JPanel _createJPanelLimitType()
	{
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(L10n.getString("epreuve_editor.limit")));
		panel.add(_createJComboBoxLimitType());

		return panel;
	}

	private JComboBox<TeamPenaltyCumulationType> _createJComboBoxTeamCumulationType()
	{
		this._teamPenaltyCumulationCombBox = new JComboBox<>();
		return _teamPenaltyCumulationCombBox;
	}

	private JComboBox<LimitType> _createJComboBoxLimitType()
	{
		this._limitTypeComboBox = new JComboBox<>();

		this._limitTypeComboBox.addActionListener(event -> {
			// Every model the combo receives holds LimitType values, and index 0 is selected after
			// each reset, so a selection is expected here.
			assert (_limitTypeComboBox.getSelectedItem() != null);

			switch ((LimitType)_limitTypeComboBox.getSelectedItem())
			{
			case AVECLIMITEHORAIRE:
				_timeLimitPanel.setVisible(true);
				_durationLimitPanel.setVisible(false);
				_penalitePanel.setVisible(true);
				// setSelected does not fire the timed checkbox's action listener.
				// _checkStopWatchConstraints therefore does not run from here, and the
				// start/finish checkboxes keep their current enabled state.
				_isEpreuveTimedCheckbox.setSelected(true);
				break;

			case AVECLIMITETEMPS:
				_timeLimitPanel.setVisible(false);
				_durationLimitPanel.setVisible(true);
				_penalitePanel.setVisible(true);
				_isEpreuveTimedCheckbox.setSelected(true);
				break;

			case SANSLIMITE:
				_timeLimitPanel.setVisible(false);
				_durationLimitPanel.setVisible(false);
				_penalitePanel.setVisible(false);
				_isEpreuveTimedCheckbox.setSelected(false);
				break;
			}
		});

		return _limitTypeComboBox;
	}

	private JPanel _createDurationLimitPanel()
	{
		_durationLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_durationLimitPanel.add(new JLabel(L10n.getString("epreuve_editor.time_limit")));
		_durationLimitPanel.add(_createHourDurationLimitTemps());
		_durationLimitPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
		_durationLimitPanel.add(_createMinuteDurationLimitSpinner());
		_durationLimitPanel.add(new JLabel(L10n.getString("minute_abbreviation")));
		_durationLimitPanel.add(_createSecondDurationLimitSpinner());
		_durationLimitPanel.add(new JLabel(L10n.getString("second_abbreviation")));

		return _durationLimitPanel;
	}

	private JSpinner _createHourDurationLimitTemps()
	{
		// Duration hours are capped at 23, so the longest duration is 23 h 59 min 59 s.
		this._hourDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
		return _hourDurationLimitSpinner;
	}

	private JSpinner _createMinuteDurationLimitSpinner()
	{
		this._minuteDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		return _minuteDurationLimitSpinner;
	}

	private JPanel _createTimeLimitPanel()
	{
		_timeLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_timeLimitPanel.setVisible(false);
		_timeLimitPanel.add(new JLabel(L10n.getString("epreuve_editor.hour_limit")));
		_timeLimitPanel.add(_createHourTimeLimitSpinner());
		_timeLimitPanel.add(new JLabel(L10n.getString("hour_abbreviation")));
		_timeLimitPanel.add(_createMinuteTimeLimitSpinner());
		_timeLimitPanel.add(new JLabel(L10n.getString("minute_abbreviation")));

		return _timeLimitPanel;
	}

	private JSpinner _createHourTimeLimitSpinner()
	{
		// Clock-time hours accept values up to 48, beyond a single day.
		_hourTimeLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 48, 1));
		return _hourTimeLimitSpinner;
	}

	private JSpinner _createMinuteTimeLimitSpinner()
	{
		_minuteTimeLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		return _minuteTimeLimitSpinner;
	}

	private JPanel _createJPanelPenalite()
	{
		// Read left to right: a points spinner, then penalty minutes, then the interval in
		// minutes, with labels between them.
		_penalitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_penalitePanel.add(new JLabel(L10n.getString("epreuve_editor.minus")), null);
		_penalitePanel.add(_createJSpinnerPoints());
		_penalitePanel.add(new JLabel(L10n.getString("epreuve_editor.point_and_plus")));
		_penalitePanel.add(_createJSpinnerPenaliteTemps());
		_penalitePanel.add(new JLabel(L10n.getString("epreuve_editor.mn_by")));
		_penalitePanel.add(_createJSpinnerTemps());
		_penalitePanel.add(new JLabel(L10n.getString("minute_abbreviation")));

		return _penalitePanel;
	}

	private JSpinner _createJSpinnerPoints()
	{
		// Points range from 0 to 500.
		_pointsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 500, 1));
		return _pointsSpinner;
	}

	private JSpinner _createJSpinnerTemps()
	{
		// Interval from 0 to 99 minutes.
		_timeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
		return _timeSpinner;
	}

	private JSpinner _createJSpinnerPenaliteTemps()
	{
		_timePenaltySpinner = new JSpinner();
		// Penalty time from 0 to 60 minutes.
		_timePenaltySpinner.setModel(new SpinnerNumberModel(0, 0, 60, 1));

		return _timePenaltySpinner;
	}

	private JPanel _createStopWatchPanel()
	{
		_stopwatchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The BoxLayout replaces the FlowLayout so the checkboxes stack vertically.
		_stopwatchPanel.setLayout(new BoxLayout(_stopwatchPanel, BoxLayout.Y_AXIS));

		_stopwatchPanel.add(_createIsEpreuveTimedCheckbox());

		_stopwatchPanel.add(_createStartWithEtapeTimeCheckbox());
		_stopwatchPanel.add(_createStartTimeWithLastBaliseOfPreviousEpreuveCheckbox());

		_stopwatchPanel.add(_createFinishWithEtapeTimeCheckbox());
		_stopwatchPanel.add(_createStopTimeWithFirstBaliseOfNextEpreuveCheckbox());

		_stopwatchPanel.add(_createCourseEnLigneCheckbox());
		_stopwatchPanel.add(_createIsAscenseurCheckBox());
		_stopwatchPanel.add(_createToBeDoneAfterFinishCheckbox());
		_stopwatchPanel.add(_createToBeDoneAfterPreviousEpreuveCheckbox());
		_stopwatchPanel.add(_createToBeDoneBeforeNextEpreuveCheckbox());

		return _stopwatchPanel;
	}

	private Component _createIsAscenseurCheckBox()
	{
		_isAscenseurCheckBox = new JCheckBox(L10n.getString("epreuve_editor.checkbox11"));

		// Ascenseur and en ligne exclude each other. Checking this one clears and locks en ligne;
		// unchecking unlocks it without checking it.
		_isAscenseurCheckBox.addActionListener(event -> {

			if (_isAscenseurCheckBox.isSelected())
			{
				_courseEnLigneCheckbox.setSelected(false);
				_courseEnLigneCheckbox.setEnabled(false);
			}
			else
			{
				_courseEnLigneCheckbox.setEnabled(true);
			}
		});
		return _isAscenseurCheckBox;
	}

	private JCheckBox _createIsEpreuveTimedCheckbox()
	{
		_isEpreuveTimedCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox1"));
		// Clicking runs the constraints check, which re-checks the box at once when timing is
		// required. For example, with multiplier 2 or any limit other than SANSLIMITE, the user
		// cannot untick it.
		_isEpreuveTimedCheckbox.addActionListener(event -> _checkStopWatchConstraints());

		return _isEpreuveTimedCheckbox;
	}

	private void _checkStopWatchConstraints()
	{
		// Read here because the constructor calls this after the combo has been filled and given a
		// selection.
		assert (_limitTypeComboBox.getSelectedItem() != null);

		// Le multiplicateur est supérieur à 1 => on force isTimed à vrai
		if (((int)_timeMultiplicatorSpinner.getValue()) > 1 ||
			// une limite horaire ou de temps => on force isTimed à vrai
			_limitTypeComboBox.getSelectedItem() != LimitType.SANSLIMITE ||
			// type de gels => on force isTimed à vrai
			_gelRadioButton.isSelected())
		{
			_isEpreuveTimedCheckbox.setSelected(true);
		}

		// When timed, all four start/finish sources are unlocked. When not, they are cleared and
		// locked, so an untimed epreuve saves none of them.
		if (_isEpreuveTimedCheckbox.isSelected())
		{
			_startTimeWithEtapeStartTimeCheckbox.setEnabled(true);
			_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setEnabled(true);
			_finishTimeWithEtapeFinishTimeCheckbox.setEnabled(true);
			_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setEnabled(true);
		}
		else
		{
			_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setSelected(false);
			_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setEnabled(false);

			_startTimeWithEtapeStartTimeCheckbox.setSelected(false);
			_startTimeWithEtapeStartTimeCheckbox.setEnabled(false);

			_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setSelected(false);
			_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setEnabled(false);

			_finishTimeWithEtapeFinishTimeCheckbox.setSelected(false);
			_finishTimeWithEtapeFinishTimeCheckbox.setEnabled(false);
		}
	}

	private JCheckBox _createCourseEnLigneCheckbox()
	{
		_courseEnLigneCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox4"));

		// Mirror of the ascenseur listener: checking en ligne clears and locks ascenseur.
		_courseEnLigneCheckbox.addActionListener(event -> {


			if (_courseEnLigneCheckbox.isSelected())
			{
				_isAscenseurCheckBox.setSelected(false);
				_isAscenseurCheckBox.setEnabled(false);
			}
			else
			{
				_isAscenseurCheckBox.setEnabled(true);
			}
		});
		return _courseEnLigneCheckbox;
	}

	private JCheckBox _createToBeDoneAfterFinishCheckbox()
	{
		_toBeDoneAfterFinishCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox5"));
		return _toBeDoneAfterFinishCheckbox;
	}

	private JCheckBox _createToBeDoneAfterPreviousEpreuveCheckbox()
	{
		_toBeDoneAfterPreviousEpreuveCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox7"));
		// An item listener, unlike the action listeners elsewhere, also reacts to programmatic
		// setSelected. The two order checkboxes therefore exclude each other during loading too.
		// Only the other box is cleared; neither is locked.
		_toBeDoneAfterPreviousEpreuveCheckbox.addItemListener(event -> {
			if (_toBeDoneAfterPreviousEpreuveCheckbox.isSelected())
			{
				_toBeDoneBeforeNextEpreuveCheckbox.setSelected(false);
			}
		});

		return _toBeDoneAfterPreviousEpreuveCheckbox;
	}

	private JCheckBox _createToBeDoneBeforeNextEpreuveCheckbox()
	{
		_toBeDoneBeforeNextEpreuveCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox8"));
		// Same rule in the other direction: checking this clears the after-previous box.
		_toBeDoneBeforeNextEpreuveCheckbox.addItemListener(event -> {
			if (_toBeDoneBeforeNextEpreuveCheckbox.isSelected())
			{
				_toBeDoneAfterPreviousEpreuveCheckbox.setSelected(false);
			}
		});

		return _toBeDoneBeforeNextEpreuveCheckbox;
	}

	private JCheckBox _createStartWithEtapeTimeCheckbox()
	{
		_startTimeWithEtapeStartTimeCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox12"));

		// Start at etape start and start at the previous epreuve's last balise exclude each other.
		// On untick, the other is unlocked only while the epreuve is timed.
		_startTimeWithEtapeStartTimeCheckbox.addActionListener(event -> {
			if (_startTimeWithEtapeStartTimeCheckbox.isSelected())
			{
				_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setSelected(false);
				_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setEnabled(false);
			}
			else
			{
				_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.setEnabled(_isEpreuveTimedCheckbox.isSelected());
			}
		});

		return _startTimeWithEtapeStartTimeCheckbox;
	}

	private JCheckBox _createStartTimeWithLastBaliseOfPreviousEpreuveCheckbox()
	{
		_startTimeWithLastBaliseOfPreviousEpreuveCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox2"));

		_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.addActionListener(event -> {
			if (_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.isSelected())
			{
				_startTimeWithEtapeStartTimeCheckbox.setSelected(false);
				_startTimeWithEtapeStartTimeCheckbox.setEnabled(false);
			}
			else
			{
				_startTimeWithEtapeStartTimeCheckbox.setEnabled(_isEpreuveTimedCheckbox.isSelected());
			}
		});

		return _startTimeWithLastBaliseOfPreviousEpreuveCheckbox;
	}

	private JCheckBox _createFinishWithEtapeTimeCheckbox()
	{
		_finishTimeWithEtapeFinishTimeCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox13"));

		// Same pairing for the finish: etape finish time versus first balise of the next epreuve,
		// unlocked again only while timed.
		_finishTimeWithEtapeFinishTimeCheckbox.addActionListener(event -> {
			if (_finishTimeWithEtapeFinishTimeCheckbox.isSelected())
			{
				_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setSelected(false);
				_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setEnabled(false);
			}
			else
			{
				_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.setEnabled(_isEpreuveTimedCheckbox.isSelected());
			}
		});

		return _finishTimeWithEtapeFinishTimeCheckbox;
	}

	private JCheckBox _createStopTimeWithFirstBaliseOfNextEpreuveCheckbox()
	{
		_stopTimeWithFirstBaliseOfNextEpreuveCheckbox = new JCheckBox(L10n.getString("epreuve_editor.checkbox3"));

		_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.addActionListener(event -> {
			if (_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.isSelected())
			{
				_finishTimeWithEtapeFinishTimeCheckbox.setSelected(false);
				_finishTimeWithEtapeFinishTimeCheckbox.setEnabled(false);
			}
			else
			{
				_finishTimeWithEtapeFinishTimeCheckbox.setEnabled(_isEpreuveTimedCheckbox.isSelected());
			}
		});

		return _stopTimeWithFirstBaliseOfNextEpreuveCheckbox;
	}

	private JPanel _createTimeMultiplicatorPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_timeMultiplicatorPanel = panel;
		panel.add(new JLabel(L10n.getString("epreuve_editor.multiplicator")));
		panel.add(_createTimeMultiplicatorSpinner());

		return panel;
	}

	private JSpinner _createTimeMultiplicatorSpinner()
	{
		// Ranges 1 to 999; 1 is the lowest value and the only one that leaves the timed flag free.
		_timeMultiplicatorSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));

		_timeMultiplicatorSpinner.addChangeListener(event -> {
			// The cast is valid because a SpinnerNumberModel built from int values returns
			// Integer.
			if (((int)_timeMultiplicatorSpinner.getValue()) > 1)
			{
				_isEpreuveTimedCheckbox.setSelected(true);
			}
		});

		return _timeMultiplicatorSpinner;
	}

	private JSpinner _createSecondDurationLimitSpinner()
	{
		_secondDurationLimitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));

		return _secondDurationLimitSpinner;
	}

	private JPanel _createButtonPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		panel.add(_createValidateButton());
		panel.add(_createCancelButton());
		return panel;
	}

	private JButton _createValidateButton()
	{
		_validationButton = new JButton(L10n.getString(_isCreation ? "epreuve_editor.validate_button1" : "epreuve_editor.validate_button2"));
		setDefaultButton(_validationButton);

		_validationButton.addActionListener(event -> _validate());

		return _validationButton;
	}

	private void _validate()
	{
		// on demande confirmation si on active une épreuve en variante
		if (_variantCheckBox.isEnabled() && _variantCheckBox.isSelected())
		{
			String confirmationMessage = L10n.getString("epreuve_editor.warning_variant");
			int answer = JOptionPane.showConfirmDialog(rootPane, confirmationMessage, L10n.getString("confirmation_title"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			// Only an explicit Yes goes on. No, or closing the confirmation window, aborts.
			if (answer != JOptionPane.YES_OPTION)
			{
				return;
			}
		}

		String epreuveName = _nameTextField.getText().trim();

		// A blank name beeps, shows the error and keeps the dialog open before anything is written
		// to the epreuve.
		if (epreuveName.isEmpty())
		{
			SwingGui.beep();
			_errorLabel.setText(L10n.getString("epreuve_editor.error1"));
			return;
		}

		// On a name conflict the dialog stays open with an error, before anything is written to
		// the epreuve.
		if (_etapeEpreuveMap.existsAnotherEpreuveWithSameName(_etape, epreuveName, _epreuve))
		{
			SwingGui.beep();
			_errorLabel.setText(L10n.getString("epreuve_editor.error2"));
			return;
		}

		// These values are written into _epreuve only once the name has been accepted.
		_epreuve.setName(epreuveName);
		_epreuve.setTimeMultiplier((int)_timeMultiplicatorSpinner.getValue());
		_epreuve.setTeamPenaltyCumulationType((TeamPenaltyCumulationType)_teamPenaltyCumulationCombBox.getSelectedItem());
		_epreuve.setLimitType((LimitType)_limitTypeComboBox.getSelectedItem());
		_epreuve.setTimed(_isEpreuveTimedCheckbox.isSelected());
		_epreuve.setEnLigne(_courseEnLigneCheckbox.isSelected());
		_epreuve.setToBeDoneAfterFinish(_toBeDoneAfterFinishCheckbox.isSelected());

		_epreuve.setStartTheLastBaliseOfPreviousEpreuve(_startTimeWithLastBaliseOfPreviousEpreuveCheckbox.isSelected());
		_epreuve.setStartTimeEtapeStartTime(_startTimeWithEtapeStartTimeCheckbox.isSelected());
		_epreuve.setFinishTheFirstBaliseOfNextEpreuve(_stopTimeWithFirstBaliseOfNextEpreuveCheckbox.isSelected());
		_epreuve.setFinishTimeEtapeFinishTime(_finishTimeWithEtapeFinishTimeCheckbox.isSelected());

		_epreuve.setToBeDoneAfterPreviousEpreuve(_toBeDoneAfterPreviousEpreuveCheckbox.isSelected());
		_epreuve.setToBeDoneBeforeNextEpreuve(_toBeDoneBeforeNextEpreuveCheckbox.isSelected());
		_epreuve.setVariante(_variantCheckBox.isSelected());
		_epreuve.setBackAndForth(_backAndForthCheckBox.isSelected());
		_epreuve.setAscenseur(_isAscenseurCheckBox.isSelected());

		assert (_epreuve.getLimitType() != null);

		// Clock limit in milliseconds. For example, 14 h 30 gives 14 × 3,600,000 + 30 × 60,000 =
		// 52,200,000 ms. The L suffixes make the arithmetic long.
		if (_epreuve.getLimitType() == LimitType.AVECLIMITEHORAIRE)
		{
			_epreuve.setTimeLimitInMs((int)_hourTimeLimitSpinner.getValue() * 3600000L +
						(int)_minuteTimeLimitSpinner.getValue() * 60000L);
		}

		if (_epreuve.getLimitType() == LimitType.AVECLIMITETEMPS)
		{
			// Duration in milliseconds. For example, 1 h 2 min 3 s gives 3,600,000 + 120,000 +
			// 3,000 = 3,723,000 ms.
			_epreuve.setDurationLimitInMs((int)_hourDurationLimitSpinner.getValue() * 3600000L +
						(int)_minuteDurationLimitSpinner.getValue() * 60000L +
						(int)_secondDurationLimitSpinner.getValue() * 1000L);
		}

		// Penalties are written only with a limit. Choosing SANSLIMITE leaves whatever penalty
		// values the epreuve already held.
		if (_epreuve.getLimitType() != LimitType.SANSLIMITE)
		{
			_epreuve.setPenaltyPoints((int)_pointsSpinner.getValue());
			_epreuve.setPenaltyTimeInMn((int)_timePenaltySpinner.getValue());
			_epreuve.setPenaltyIntervalInMn((int)_timeSpinner.getValue());
		}

		// The callback receives the epreuve and the dialog closes.
		_updateCallback.accept(_epreuve);
		dispose();
	}

	private JButton _createCancelButton()
	{
		JButton button = new JButton(L10n.getString("cancel"));

		// Cancel only disposes, so the callback never runs. A type switch may still have replaced
		// _epreuve inside this dialog.
		button.addActionListener(event -> dispose());

		setCancelButton(button);

		return button;
	}
}
