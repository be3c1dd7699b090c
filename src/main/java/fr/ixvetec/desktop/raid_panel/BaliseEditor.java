package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.undo.RadioButtonEdit;
import fr.ixvetec.desktop.undo.SpinnerEdit;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * @brief Checkpoint editor modal dialog.
 */
@ExcludeFromJacocoGeneratedReport
public final class BaliseEditor extends GDialog
{
	//region ================================================================================== ATTRIBUTES
    /**
     * @brief Checkpoints to update.
     */
	private final transient List<Balise> _balises;

    /**
     * @brief Checkpoint update callback.
     */
	private final transient Consumer<Balise> _baliseUpdateCallback;
    /**
     * @brief Checkpoints update callback.
     */
	private final transient Runnable _balisesUpdateCallback;

    /**
     * @brief Remove checkpoint callback.
     */
	private transient Runnable _removeCallback;

    /**
     * @brief True if the checkpoint code field is hidden.
     */
	private final boolean _reducedView;
    /**
     * @brief True if dialog is used to create a checkpoint.
     */
	private final boolean _isCreation;

    /**
     * @brief Checkpoint code label.
     */
	private JLabel _codeLabel;

    /**
     * @brief Checkpoint code spinner.
     */
	private JSpinner _codeSpinner;

    /**
     * @brief Checkpoint code spinner backed-up value.
     */
	private int _code;

    /**
     * @brief Points won when checkpoint is checked spinner.
     */
	private JSpinner _punchPointSpinner;

    /**
     * @brief Points won when checkpoint is checked spinner for undo action handling.
     * @see #_punchPointSpinner
     */
	private int _punchPoints;

    /**
     * @brief Time bonus for checkpoint checking spinner.
     */
	private JSpinner _punchHourSpinner;

    /**
     * @brief Time bonus for checkpoint checking spinner for undo action handling.
     * @see #_punchHourSpinner
     */
	private int _punchHours;

    /**
     * @brief Time bonus for checkpoint checking spinner.
     */
	private JSpinner _punchMinuteSpinner;

    /**
     * @brief Time bonus for checkpoint checking spinner for undo action handling.
     * @see #_punchMinuteSpinner
     */
	private int _punchMinutes;

    /**
     * @brief Time bonus for checkpoint checking spinner.
     */
	private JSpinner _punchSecondSpinner;

    /**
     * @brief Time bonus for checkpoint checking spinner for undo action handling.
     * @see #_punchSecondSpinner
     */
	private int _punchSeconds;

    /**
     * @brief Checkpoint check time earn bonus radio button.
     */
	private JRadioButton _punchBonusRadioButton;

    /**
     * @brief Checkpoint code panel.
     */
	private JPanel _codePanel;

    /**
     * @brief Checkpoint check time loss penalty radio button.
     */
	private JRadioButton _punchPenaltyRadioButton;

    /**
     * @brief Points when checkpoint is missed spinner.
     */
	private JSpinner _mispunchPointSpinner;

    /**
     * @brief Points when checkpoint is missed spinner for undo action handling.
     * @see #_mispunchPointSpinner
     */
	private int _mispunchPoints;

    /**
     * @brief Time penalty for missing spinner.
     */
	private JSpinner _mispunchHourSpinner;

    /**
     * @brief Time penalty for missing spinner for undo action handling.
     * @see #_mispunchHourSpinner
     */
	private int _mispunchHours;

    /**
     * @brief Time penalty for missing spinner.
     */
	private JSpinner _mispunchMinuteSpinner;

    /**
     * @brief Time penalty for missing spinner for undo action handling.
     * @see #_mispunchMinuteSpinner
     */
	private int _mispunchMinutes;

    /**
     * @brief Time penalty for missing spinner.
     */
	private JSpinner _mispunchSecondSpinner;

    /**
     * @brief Time penalty for missing spinner for undo action handling.
     * @see #_mispunchSecondSpinner
     */
	private int _mispunchSeconds;

    /**
     * @brief Checkpoint missing time earn bonus radio button.
     */
	private JRadioButton _mispunchBonusRadioButton;

    /**
     * @brief Checkpoint missing time loss penalty radio button.
     */
	private JRadioButton _mispunchPenaltyRadioButton;
	//endregion

	//region ================================================================================== CONSTRUCTORS
    /**
     * @brief Create a modal dialog to edit one checkpoint data fields.
     * @param parent Parent frame.
     * @param balise Checkpoint to update.
     * @param updateCallback Checkpoint update callback.
     * @param isCreation True if dialog is called to create and add a checkpoint to the race.
     * @param reducedView True if the checkpoint code field should be hidden.
     */
	public BaliseEditor(final JFrame parent,
	                    final Balise balise,
	                    final Consumer<Balise> updateCallback,
	                    final boolean isCreation,
	                    final boolean reducedView)
	{
		super(parent);
		// List.of rejects a null checkpoint with a NullPointerException. The one-element list
		// sends the editor down the single-checkpoint paths.
		_balises = List.of(balise);
		_baliseUpdateCallback = updateCallback;
		_balisesUpdateCallback = null;
		_reducedView = reducedView;
		_isCreation = isCreation;
		// Widgets are built first, loaded with the checkpoint values next and given their
		// listeners last. This way the initial setValue and setSelected calls record no undo
		// edits, and the backed-up fields already match the spinners when the first change
		// arrives.
		this._initializeUI();
		this.setAlwaysOnTop(true);
		this._initializeData();
		this._initializeUX();
	}

    /**
     * @brief Create a modal dialog to edit one checkpoint data fields.
     * @param parent Parent dialog.
     * @param balise Checkpoint to update.
     * @param updateCallback Checkpoint update callback.
     * @param removeCallback Checkpoint remove callback.
     * @param isCreation True if dialog is called to create and add a checkpoint to the race.
     * @param reducedView True if the checkpoint code field should be hidden.
     */
	public BaliseEditor(final JDialog parent,
	                    final Balise balise,
	                    final Consumer<Balise> updateCallback,
	                    final Runnable removeCallback,
	                    final boolean isCreation,
	                    final boolean reducedView)
	{
		super(parent);
		_balises = List.of(balise);
		_baliseUpdateCallback = updateCallback;
		_balisesUpdateCallback = null;
		// This must be set before _initializeUI, because the button panel adds the remove button
		// only when this callback is non-null. The other constructors leave it null, so they show
		// no remove button.
		_removeCallback = removeCallback;
		_reducedView = reducedView;
		_isCreation = isCreation;
		this._initializeUI();
		this.setAlwaysOnTop(true);
		this._initializeData();
		this._initializeUX();
	}

    /**
     * @brief Create a modal dialog to edit multiple checkpoints data fields.
     * @param parent Parent frame.
     * @param balises Checkpoints to update.
     * @param updateCallback Checkpoints update callback.
     * @param isCreation True if dialog is called to create and add a checkpoint to the race.
     * @param reducedView True if the checkpoint code field should be hidden.
     */
	public BaliseEditor(final JFrame parent,
	                    final List<Balise> balises,
	                    final Runnable updateCallback,
	                    final boolean isCreation,
	                    final boolean reducedView)
	{
		super(parent);
		// The list is kept as given, not copied. With one element it behaves like the
		// single-checkpoint editor, code field included. With more, the code panel is hidden and
		// all spinners start at zero.
		_balises = balises;
		_baliseUpdateCallback = null;
		_balisesUpdateCallback = updateCallback;
		_reducedView = reducedView;
		_isCreation = isCreation;
		this._initializeUI();
		this.setAlwaysOnTop(true);
		this._initializeData();
		this._initializeUX();
	}
	//endregion

	//region ================================================================================== UI INITIALIZERS
    /**
     * @brief Initialize user interface.
     */
	private void _initializeUI()
	{
		// Document modality blocks the other windows of the parent's document while this dialog is
		// open.
		this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		this.setResizable(false);
		this.setContentPane(this._createContentPane());
		this.setTitle(L10n.getString(_isCreation ? "balise_editor.title1" : "balise_editor.title2"));
		this.pack();
	}
//endregion

	//region ================================================================================== DATA INITIALIZERS
    /**
     * @brief Initialize checkpoint data fields.
     */
	private void _initializeData()
	{
		// Only the label and spinner are hidden; the panel stays, and the code is still written on
		// validate.
		if (_reducedView)
		{
			_codeLabel.setVisible(false);
			_codeSpinner.setVisible(false);
		}

		// Several checkpoints have no common values to show, so the spinners keep their zero
		// defaults and the code field is hidden.
		if (_balises.size() == 1)
		{
			// Codes
			_code = _balises.get(0).getCode();
			_codeSpinner.setValue(_code);

			// Punches
			_punchPoints = Math.abs(_balises.get(0).getPunchingPoints());
			_punchPointSpinner.setValue(_punchPoints);

			// Mis-punches
			_mispunchPoints = Math.abs(_balises.get(0).getMispunchingPoints());
			_mispunchPointSpinner.setValue(_mispunchPoints);

			// Time
			_initTimes();
		}
		else
		{
			// Hide code panel
			_codePanel.setVisible(false);
		}

		// Bonus or penalty
		_initializeBonusAndPenalty();
	}

    /**
     * @brief Initialize checkpoint data fields handling.
     */
	private void _initializeUX()
	{
		// Undo manager
		final UndoRedoManager undoRedoManager = new UndoRedoManager(this.rootPane);

		// Code
		_codeSpinner.addChangeListener(event ->
		{
			final SpinnerModel model = _codeSpinner.getModel();
			// The change event carries no old value, so the previous value is taken from the
			// backed-up field. The field is then moved forward for the next edit.
			undoRedoManager.addEdit(new SpinnerEdit(model, _code, (int) model.getValue()));
			_code = (int) model.getValue();
		});

		// Punch
		_punchPointSpinner.addChangeListener(event ->
		{
			final SpinnerModel model = _punchPointSpinner.getModel();
			undoRedoManager.addEdit(new SpinnerEdit(model, _punchPoints, (int) model.getValue()));
			_punchPoints = (int) model.getValue();
		});
		_punchHourSpinner.addChangeListener(event ->
		{
			final SpinnerModel model = _punchHourSpinner.getModel();
			undoRedoManager.addEdit(new SpinnerEdit(model, _punchHours, (int) model.getValue()));
			_punchHours = (int) model.getValue();
		});
		_punchMinuteSpinner.addChangeListener(event ->
		{
			final SpinnerModel model = _punchMinuteSpinner.getModel();
			undoRedoManager.addEdit(new SpinnerEdit(model, _punchMinutes, (int) model.getValue()));
			_punchMinutes = (int) model.getValue();
		});
		_punchSecondSpinner.addChangeListener(event ->
		{
			final SpinnerModel model = _punchSecondSpinner.getModel();
			undoRedoManager.addEdit(new SpinnerEdit(model, _punchSeconds, (int) model.getValue()));
			_punchSeconds = (int) model.getValue();
		});
		_punchBonusRadioButton.addItemListener(e ->
		{
			// On a switch both buttons fire an item event. Only the newly selected one records an
			// edit, so one switch makes one undo step.
			if (_punchBonusRadioButton.isSelected())
				undoRedoManager.addEdit(new RadioButtonEdit(_punchBonusRadioButton.getModel(),
				                                            _punchPenaltyRadioButton.getModel()));
		});
		_punchPenaltyRadioButton.addItemListener(e ->
		{
			if (_punchPenaltyRadioButton.isSelected())
				undoRedoManager.addEdit(new RadioButtonEdit(_punchPenaltyRadioButton.getModel(),
				                                            _punchBonusRadioButton.getModel()));
		});

		// Mispunch
		_mispunchPointSpinner.addChangeListener(event ->
		{
			final SpinnerModel model = _mispunchPointSpinner.getModel();
			undoRedoManager.addEdit(new SpinnerEdit(model, _mispunchPoints, (int) model.getValue()));
			_mispunchPoints = (int) model.getValue();
		});
		_mispunchHourSpinner.addChangeListener(event ->
		{
			final SpinnerModel model = _mispunchHourSpinner.getModel();
			undoRedoManager.addEdit(new SpinnerEdit(model, _mispunchHours, (int) model.getValue()));
			_mispunchHours = (int) model.getValue();
		});
		_mispunchMinuteSpinner.addChangeListener(event ->
		{
			final SpinnerModel model = _mispunchMinuteSpinner.getModel();
			undoRedoManager.addEdit(new SpinnerEdit(model, _mispunchMinutes, (int) model.getValue()));
			_mispunchMinutes = (int) model.getValue();
		});
		_mispunchSecondSpinner.addChangeListener(event ->
		{
			final SpinnerModel model = _mispunchSecondSpinner.getModel();
			undoRedoManager.addEdit(new SpinnerEdit(model, _mispunchSeconds, (int) model.getValue()));
			_mispunchSeconds = (int) model.getValue();
		});
		_mispunchBonusRadioButton.addItemListener(e ->
		{
			if (_mispunchBonusRadioButton.isSelected())
				undoRedoManager.addEdit(new RadioButtonEdit(_mispunchBonusRadioButton.getModel(),
				                                            _mispunchPenaltyRadioButton.getModel()));
		});
		_mispunchPenaltyRadioButton.addItemListener(e ->
		{
			if (_mispunchPenaltyRadioButton.isSelected())
				undoRedoManager.addEdit(new RadioButtonEdit(_mispunchPenaltyRadioButton.getModel(),
				                                            _mispunchBonusRadioButton.getModel()));
		});
	}

    /**
     * @brief Initialize fields which can be bonus or penalty.
     */
	private void _initializeBonusAndPenalty()
	{
		final boolean punchBonus;

		if (_balises.size() == 1)
			punchBonus = _balises.get(0).getPunchingPoints() >= 0 && _balises.get(0)
			                                                                 .getPunchingTimeInS() <= 0;
		else
			punchBonus = true;

		_punchBonusRadioButton.setSelected(punchBonus);
		_punchPenaltyRadioButton.setSelected(!punchBonus);

		final boolean mispunchBonus;
		if (_balises.size() == 1)
			mispunchBonus =
					_balises.get(0).getMispunchingPoints() > 0 || _balises.get(0).getMispunchingTimeInS() < 0;
		else
			mispunchBonus = false;

		_mispunchBonusRadioButton.setSelected(mispunchBonus);
		_mispunchPenaltyRadioButton.setSelected(!mispunchBonus);
	}

    /**
     * @brief Initialize time display.
     */
	private void _initTimes()
	{
		// Punching
		_punchHours = (int) Math.floor(Math.abs(_balises.get(0).getPunchingTimeInS()) / 3600.0);
		_punchMinutes = (int) Math.floor((Math.abs(_balises.get(0).getPunchingTimeInS()) - _punchHours * 3600.0) /
		                                 60.0);
		_punchSeconds = Math.abs(_balises.get(0).getPunchingTimeInS()) - _punchHours * 3600 - _punchMinutes * 60;

		_punchHourSpinner.setValue(_punchHours);
		_punchMinuteSpinner.setValue(_punchMinutes);
		_punchSecondSpinner.setValue(_punchSeconds);

		// Mispunching
		_mispunchHours = (int) Math.floor(Math.abs(_balises.get(0).getMispunchingTimeInS()) / 3600.0);
		_mispunchMinutes = (int) Math.floor(
				(Math.abs(_balises.get(0).getMispunchingTimeInS()) - _mispunchHours * 3600.0) / 60.0);
		_mispunchSeconds = Math.abs(_balises.get(0).getMispunchingTimeInS()) - _mispunchHours * 3600 -
		                   _mispunchMinutes * 60;

		_mispunchHourSpinner.setValue(_mispunchHours);
		_mispunchMinuteSpinner.setValue(_mispunchMinutes);
		_mispunchSecondSpinner.setValue(_mispunchSeconds);
	}
	//endregion

	//region ================================================================================== BUILDERS
    /**
     * @brief Build content pane by adding content and buttons panels.
     * @return Content pane panel.
     */
	private JPanel _createContentPane()
	{
		final var panel = new JPanel(new BorderLayout());
		panel.add(this._createContentPanel(), BorderLayout.CENTER);
		panel.add(this._createButtonPanel(), BorderLayout.SOUTH);
		return panel;
	}

    /**
     * @brief Build code text field panel.
     * @return Code text field panel.
     */
	private JComponent _createBaliseCodeTextField()
	{
		_codePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_codeLabel = new JLabel(L10n.getString("balise_editor.code"));
		_codePanel.add(_codeLabel);
		// Checkpoint codes can be entered from 31 to 10000.
		_codeSpinner = new JSpinner(new SpinnerNumberModel(31, 31, 10000, 1));
		_codePanel.add(_codeSpinner);
		return _codePanel;
	}

    /**
     * @brief Build internal content panel by adding code, missed and checked checkpoint panels.
     * @return Content panel.
     */
	private JPanel _createContentPanel()
	{
		final var panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The mispunch panel is placed above the punch panel.
		panel.add(this._createBaliseCodeTextField());
		panel.add(this._createPointsWhenMispunchCheckpointPanel());
		panel.add(this._createPointsWhenPunchCheckpointPanel());
		return panel;
	}

    /**
     * @brief Build scores panel when checkpoint is checked.
     * @return Scores panel when checkpoint is checked.
     */
	private JPanel _createPointsWhenPunchCheckpointPanel()
	{
		final var panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new TitledBorder(null,
		                                 L10n.getString("balise_editor.panel.checked_control"),
		                                 TitledBorder.LEADING,
		                                 TitledBorder.TOP));
		final var buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonsPanel.add(this._createPunchBonusRadioButton());
		buttonsPanel.add(this._createPunchPenaltyRadioButton());
		panel.add(buttonsPanel);

		final var pointsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pointsPanel.add(this._createPunchPointPanel());
		panel.add(pointsPanel);

		final var timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timePanel.add(this._createPunchTimePanel());
		panel.add(timePanel);

		final var group = new ButtonGroup();
		group.add(_punchBonusRadioButton);
		group.add(_punchPenaltyRadioButton);
		// This is a placeholder choice only; _initializeBonusAndPenalty sets both groups from the
		// data afterwards. The mispunch group gets no default here.
		group.setSelected(_punchBonusRadioButton.getModel(), true);
		return panel;
	}

    /**
     * @brief Build punch point spinner.
     * @return Punch point spinner.
     */
	private JSpinner _createPunchPointSpinner()
	{
		this._punchPointSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
		return this._punchPointSpinner;
	}

    /**
     * @brief Build scores panel when checkpoint is missed.
     * @return Scores panel when checkpoint is missed.
     */
	private JPanel _createPointsWhenMispunchCheckpointPanel()
	{
		final var panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new TitledBorder(null,
		                                 L10n.getString("balise_editor.panel.miss_control"),
		                                 TitledBorder.LEADING,
		                                 TitledBorder.TOP));

		final var buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonsPanel.add(this._createMispunchBonusRadioButton());
		buttonsPanel.add(this._createMispunchPenaltyRadioButton());
		panel.add(buttonsPanel);

		final var pointsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pointsPanel.add(this._createMispunchPointPanel());
		panel.add(pointsPanel);

		final var timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timePanel.add(this._createMispunchTimePanel());
		panel.add(timePanel);

		final var group = new ButtonGroup();
		group.add(_mispunchBonusRadioButton);
		group.add(_mispunchPenaltyRadioButton);

		return panel;
	}

    /**
     * @brief Build mispunch point spinner panel.
     * @return Mispunch point spinner panel.
     */
	private JPanel _createMispunchPointPanel()
	{
		final var panel = new JPanel(new FlowLayout());
		panel.add(new JLabel(L10n.getString("balise_editor.miss_control.points")));
		panel.add(this._createMispunchPointSpinner());
		return panel;
	}

    /**
     * @brief Build punch point spinner panel.
     * @return Punch point spinner panel.
     */
	private JPanel _createPunchPointPanel()
	{
		final var panel = new JPanel(new FlowLayout());
		panel.add(new JLabel(L10n.getString("balise_editor.checked_control.points")));
		panel.add(this._createPunchPointSpinner());
		return panel;
	}

    /**
     * @brief Build punch bonus radio button.
     * @return Punch bonus radio button.
     */
	private JRadioButton _createPunchBonusRadioButton()
	{
		this._punchBonusRadioButton = new JRadioButton(L10n.getString("balise_editor.checked_control.bonus"));
		return this._punchBonusRadioButton;
	}

    /**
     * @brief Build mispunch point spinner.
     * @return Mispunch point spinner.
     */
	private JSpinner _createMispunchPointSpinner()
	{
		this._mispunchPointSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
		return this._mispunchPointSpinner;
	}

    /**
     * @brief Build mispunch hour spinner.
     * @return Mispunch hour spinner.
     */
	private JSpinner _createMispunchHourSpinner()
	{
		// Hours go up to 12, so one time field covers at most 12 h 59 min 59 s.
		this._mispunchHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 12, 1));
		return this._mispunchHourSpinner;
	}

    /**
     * @brief Build mispunch minute spinner.
     * @return Mispunch minute spinner.
     */
	private JSpinner _createMispunchMinuteSpinner()
	{
		this._mispunchMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		return this._mispunchMinuteSpinner;
	}

    /**
     * @brief Build mispunch second spinner.
     * @return Mispunch second spinner.
     */
	private JSpinner _createMispunchSecondSpinner()
	{
		this._mispunchSecondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		return this._mispunchSecondSpinner;
	}

    /**
     * @brief Build mispunch bonus radio button.
     * @return Mispunch bonus radio button.
     */
	private JRadioButton _createMispunchBonusRadioButton()
	{
		this._mispunchBonusRadioButton = new JRadioButton();
		this._mispunchBonusRadioButton.setText(L10n.getString("balise_editor.mis_control.bonus"));
		return this._mispunchBonusRadioButton;
	}

    /**
     * @brief Build mispunch penalty radio button.
     * @return Mispunch penalty radio button.
     */
	private JRadioButton _createMispunchPenaltyRadioButton()
	{
		this._mispunchPenaltyRadioButton = new JRadioButton();
		this._mispunchPenaltyRadioButton.setText(L10n.getString("balise_editor.miss_control.penalty"));
		return this._mispunchPenaltyRadioButton;
	}

    /**
     * @brief Build punch time panel.
     * @return Punch time panel.
     */
	private JPanel _createPunchTimePanel()
	{
		final var panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(L10n.getString("balise_editor.checked_control.time")));
		panel.add(this._createPunchHourSpinner());
		panel.add(new JLabel(L10n.getString("hour_abbreviation")));
		panel.add(this._createPunchMinuteSpinner());
		panel.add(new JLabel(" " + L10n.getString("minute_abbreviation")));
		panel.add(this._createPunchSecondSpinner());
		panel.add(new JLabel(L10n.getString("second_abbreviation")));
		return panel;
	}

    /**
     * @brief Build punch hour spinner.
     * @return Punch hour spinner.
     */
	private JSpinner _createPunchHourSpinner()
	{
		this._punchHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 12, 1));
		return this._punchHourSpinner;
	}

    /**
     * @brief Build punch minute spinner.
     * @return Punch minute spinner.
     */
	private JSpinner _createPunchMinuteSpinner()
	{
		this._punchMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		return this._punchMinuteSpinner;
	}

    /**
     * @brief Build punch second spinner.
     * @return Punch second spinner.
     */
	private JSpinner _createPunchSecondSpinner()
	{
		this._punchSecondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
		return this._punchSecondSpinner;
	}

    /**
     * @brief Build punch penalty radio button.
     * @return Punch penalty radio button.
     */
	private JRadioButton _createPunchPenaltyRadioButton()
	{
		this._punchPenaltyRadioButton = new JRadioButton(L10n.getString("balise_editor.checked_control.penalty"));
		return this._punchPenaltyRadioButton;
	}

    /**
     * @brief Build mispunch time panel.
     * @return Mispunch time panel.
     */
	private JPanel _createMispunchTimePanel()
	{
		final var panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(L10n.getString("balise_editor.miss_control.time")));
		panel.add(this._createMispunchHourSpinner());
		panel.add(new JLabel(L10n.getString("hour_abbreviation")));
		panel.add(this._createMispunchMinuteSpinner());
		panel.add(new JLabel(" " + L10n.getString("minute_abbreviation")));
		panel.add(this._createMispunchSecondSpinner());
		panel.add(new JLabel(L10n.getString("second_abbreviation")));
		return panel;
	}

    /**
     * @brief Build dialog button panel.
     * @return Dialog button panel.
     */
	private JPanel _createButtonPanel()
	{
		final var panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		panel.add(this._createValidateButton(L10n.getString(_isCreation ?
		                                                    "balise_editor.validate_button1" :
		                                                    "balise_editor.validate_button2")));
		if (_removeCallback != null) panel.add(this._createRemoveButton());
		panel.add(this._createCancelButton());
		return panel;
	}

    /**
     * @brief Build remove button.
     * @return Remove button.
     */
	private JButton _createRemoveButton()
	{
		final var button = new JButton(L10n.getString("balise_editor.remove_button"));
		button.setToolTipText(L10n.getString("balise_editor.remove_tooltip"));
		button.addActionListener(event ->
		{
			// Removal skips the update callback, so values edited in the dialog are not written to
			// the checkpoint.
			_removeCallback.run();
			this.dispose();
		});
		return button;
	}

    /**
     * @brief Build validate button.
     * @param title Validate button title.
     * @return Validate button.
     */
	private JButton _createValidateButton(final String title)
	{
		final var button = new JButton(title);
		button.addActionListener(event ->
		                         {
			                         // The code is written only when a single checkpoint is
			                         // edited. It is still written in reduced view, where the
			                         // hidden spinner keeps the loaded code.
			                         if (_balises.size() == 1)
			                         {
				                         final int codeNumber = (Integer) _codeSpinner.getValue();
				                         _balises.get(0).setCode(codeNumber);
			                         }

			                         // Update other data fields
			                         for (final Balise balise : _balises)
			                         {
				                         if (_punchBonusRadioButton.isSelected())
					                         balise.setPunchingPoints((int) _punchPointSpinner.getValue());
				                         else
					                         balise.setPunchingPoints(-(int) _punchPointSpinner.getValue());

				                         balise.setPunchingTimeInS(this._getPunchTimeInS());

				                         if (_mispunchBonusRadioButton.isSelected())
					                         balise.setMispunchingPoints((int) _mispunchPointSpinner.getValue());
				                         else
					                         balise.setMispunchingPoints(-(int) _mispunchPointSpinner.getValue());

				                         balise.setMispunchingTimeInS(this._getMispunchTimeInS());
			                         }

			                         // Only the list constructor sets _balisesUpdateCallback. The
			                         // single-checkpoint constructors rely on _baliseUpdateCallback
			                         // instead.
			                         if (_balisesUpdateCallback != null)
				                         _balisesUpdateCallback.run();
			                         else
				                         _baliseUpdateCallback.accept(_balises.get(0));

			                         this.dispose();
		                         });
		this.setDefaultButton(button);
		return button;
	}

    /**
     * @brief Get time bonus from fields data.
     * @return Time bonus from fields data.
     */
	private int _getPunchTimeInS()
	{
		final int time =
				(int) _punchHourSpinner.getValue() * 3600 + (int) _punchMinuteSpinner.getValue() * 60 +
				(int) _punchSecondSpinner.getValue();
		// A time bonus is stored as negative seconds and a penalty as positive, the opposite of
		// the points sign. Example: 1 h 2 min 5 s as a bonus gives -3725. The largest entry, 12 h
		// 59 min 59 s, is 46799.
		return _punchBonusRadioButton.isSelected() ? -1 * time : time;
	}

    /**
     * @brief Get time penalty from fields data.
     * @return Time penalty from fields data.
     */
	private int _getMispunchTimeInS()
	{
		final int time = (int) _mispunchHourSpinner.getValue() * 3600 +
		                 (int) _mispunchMinuteSpinner.getValue() * 60 +
		                 (int) _mispunchSecondSpinner.getValue();
		// Same convention as the punch time: a bonus is negative seconds and a penalty positive.
		return _mispunchBonusRadioButton.isSelected() ? -1 * time : time;
	}

    /**
     * @brief Build cancel button.
     * @return Cancel button.
     */
	private JButton _createCancelButton()
	{
		final var button = new JButton(L10n.getString("cancel"));
		// Cancel only closes the dialog. Checkpoints are changed only by the validate button, so
		// there is nothing to roll back.
		button.addActionListener(event -> this.dispose());
		this.setCancelButton(button);
		return button;
	}
	//endregion
}
