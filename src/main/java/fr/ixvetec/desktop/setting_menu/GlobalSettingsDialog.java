/*
 * Builds and runs a document-modal dialog for the application-wide settings: club name, working
 * and backup directories, default balise scoring, font scale, tooltips, reduced printing and a
 * template list of categories. The constructor first builds every widget, then loads the current
 * values from a GlobalSettingsPresenter wrapping the DesktopPresenter, then wires undo/redo. Most
 * edits stay in the widgets and in a local copy of the categories until Validate pushes them all
 * into the presenter, saves, runs the update callback and disposes. Validate is enabled only while
 * both directories exist and are writable, and every change rechecks this.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.raid_menu.CategorieEditorDialog;
import fr.ixvetec.desktop.raid_menu.CategorieTableModel;
import fr.ixvetec.desktop.raid_panel.BaliseEditor;
import fr.ixvetec.desktop.swing_ext.DirectoryPlainDocument;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.IButtonState;
import fr.ixvetec.desktop.undo.ButtonToggleEdit;
import fr.ixvetec.desktop.undo.SliderEdit;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Paths;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

@ExcludeFromJacocoGeneratedReport
public final class GlobalSettingsDialog extends GDialog implements IButtonState {
    /**
     * All reads of the current settings and all writes of the edited ones go through this
     * presenter, built from the DesktopPresenter given to the constructor.
     */
    private final transient GlobalSettingsPresenter _presenter;
    /**
     * Run only after a successful save on Validate, so the caller refreshes from the stored
     * values.
     */
    private final transient Runnable _updateCallback;
    /**
     * Working copy of the category template, filled with copies in _initializeData and changed by
     * the add and remove buttons; it reaches the presenter only when Validate is pressed.
     */
    private final transient CategorieVector _categories = new CategorieVector();
    private JTextField _clubNameTextField;
    private JTextField _workingDirectoryTextField;
    private JTextField _backupDirectoryTextField;
    private JTable _categorieTable;
    private JButton _removeButton;
    private JCheckBox _individualResultReducedPrintCheckbox;
    private JCheckBox _globalResultReducedPrintCheckbox;
    private JButton _validateButton;
    /**
     * Parent of the last accepted directory, used as the chooser's start folder when the target
     * field is empty; it stays null until a directory has been accepted.
     */
    private String _currentDirectory;
    private JCheckBox _tooltipsCheckbox;
    private JSlider _fontScaleSlider;
    /**
     * Last committed slider value: the listener in _initializeUX uses it as the "before" value of
     * each SliderEdit, and Validate saves it rather than reading the slider.
     */
    private int _fontScaleValue;
    /**
     * Rechecks Validate on every text change of the club name and directory fields.
     */
    private final transient DocumentListener _textChangeListener = new DocumentListener() {
        // Attribute changes leave the text as it is, so there is nothing to recheck.
        @Override
        public void changedUpdate(final DocumentEvent event) {
            // do nothing
        }

        @Override
        public void removeUpdate(final DocumentEvent event) {
            _enableValidateButtonIfSettingsCompleted();
        }

        @Override
        public void insertUpdate(final DocumentEvent event) {
            _enableValidateButtonIfSettingsCompleted();
        }
    };

    /**
     * Font scale bounds in percent; with labels every 10 the slider shows 80, 90, 100, 110 and 120
     * %.
     */
    public static final int MIN_SCALE = 80;
    public static final int MAX_SCALE = 120;

    /**
     * The order of the three init calls matters: data loading and undo wiring use fields that only
     * exist once _initializeUI has created the widgets.
     */
    public GlobalSettingsDialog(final JFrame parent, DesktopPresenter presenter, Runnable updateCallback) {
        super(parent);

        _presenter = new GlobalSettingsPresenter(presenter);
        _updateCallback = updateCallback;

        _initializeUI();
        _initializeData();
        _initializeUX();

        setLocationRelativeTo(parent);
    }

    @Override
    public void updateButtonsState() {
        // Called back by the CategorieTableModel, which gets this dialog as its IButtonState, and
        // after table clicks; Remove is usable only while at least one row is selected.
        _removeButton.setEnabled(_categorieTable.getSelectedRowCount() > 0);

        _enableValidateButtonIfSettingsCompleted();
    }

    /**
     * Path element prefix test: "/opt/app" and "/opt/app/data" give true, "/opt/app" and
     * "/home/data" or "/opt/application" give false.
     */
    @VisibleForTesting
    static boolean _isInDistributionDirectory(String currentDistributionDirectory, String dirname) {
        return Paths.get(dirname).startsWith(Paths.get(currentDistributionDirectory));
    }

    private void _initializeUI() {
        setTitle(L10n.getString("global_settings.title"));
        // Document-modal, so it blocks input to its parent frame's window hierarchy while open.
        setModalityType(ModalityType.DOCUMENT_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout(0, 8));
        add(_createParametersPanel(), BorderLayout.NORTH);
        add(_createCategoriePanel(), BorderLayout.CENTER);
        add(_createButtonPanel(), BorderLayout.SOUTH);

        // The minimum is set before pack so the packed size can't fall below 650 by 400.
        setMinimumSize(new Dimension(650, 400));

        pack();
    }

    private void _initializeData() {
        // The club name field's document listener fires here, so the Validate check runs during
        // loading; the button already exists because _initializeUI ran first.
        _clubNameTextField.setText(_presenter.getClubName());

        _workingDirectoryTextField.setText(_presenter.getWorkingDirectoryPath());

        _backupDirectoryTextField.setText(_presenter.getBackupDirectoryPath());

        _individualResultReducedPrintCheckbox.setSelected(_presenter.isShortIndividualResultPrinting());

        _globalResultReducedPrintCheckbox.setSelected(_presenter.isShortGlobalResultPrinting());

        // The committed value is stored before the slider moves, and the undo listener is not
        // attached yet, so loading the saved scale creates no undo edit.
        _fontScaleValue = _presenter.getFontScale();
        _fontScaleSlider.setValue(_fontScaleValue);

        _tooltipsCheckbox.setSelected(_presenter.isTooltipsEnabled());

        // Each category is copied again with the Categorie copy constructor, so editing rows in
        // the table never touches the presenter's template before Validate.
        final CategorieVector categories = _presenter.getCategoriesTemplateCopy();
        for (final Categorie categorie : categories) {
            _categories.add(new Categorie(categorie));
        }
        _categorieTable.setModel(_createCategorieTableModel(_categories));
    }

    private void _initializeUX() {
        // A single manager bound to the root pane collects the edits of every field below, so undo
        // and redo walk through them in the user's order.
        UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);

        // Attached after _initializeData has set the text, so loading the current values is done
        // before undo tracking starts.
        TextFieldUndoHelper.attach(_clubNameTextField, undoRedoManager);
        TextFieldUndoHelper.attach(_workingDirectoryTextField, undoRedoManager);
        TextFieldUndoHelper.attach(_backupDirectoryTextField, undoRedoManager);

        // Undo and redo can change the directory fields, so every text change rechecks Validate.
        _workingDirectoryTextField.getDocument().addDocumentListener(_textChangeListener);
        _backupDirectoryTextField.getDocument().addDocumentListener(_textChangeListener);

        // An action listener runs after the toggle, so model.isSelected() is the new state
        // recorded in the edit.
        _individualResultReducedPrintCheckbox.addActionListener(e -> {
            ButtonModel model = _individualResultReducedPrintCheckbox.getModel();
            undoRedoManager.addEdit(new ButtonToggleEdit(model, model.isSelected()));
        });

        _globalResultReducedPrintCheckbox.addActionListener(e -> {
            ButtonModel model = _globalResultReducedPrintCheckbox.getModel();
            undoRedoManager.addEdit(new ButtonToggleEdit(model, model.isSelected()));
        });

        _tooltipsCheckbox.addActionListener(e -> {
            ButtonModel model = _tooltipsCheckbox.getModel();
            undoRedoManager.addEdit(new ButtonToggleEdit(model, model.isSelected()));
        });

        // Only a finished adjustment records an edit: dragging from 100 to 110 yields one
        // SliderEdit(100, 110), and _fontScaleValue then becomes 110, the "before" value of the
        // next edit.
        _fontScaleSlider.addChangeListener(event -> {
            JSlider slider = (JSlider) event.getSource();
            if (!slider.getValueIsAdjusting()) {
                BoundedRangeModel model = _fontScaleSlider.getModel();
                undoRedoManager.addEdit(new SliderEdit(model, _fontScaleValue, model.getValue()));
                _fontScaleValue = model.getValue();
            }
        });
    }

    private JPanel _createParametersPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(_createDirectoryPanel());
        panel.add(_createBaliseSettingButton());
        panel.add(_createFontScalePanel());
        panel.add(_createTooltipPanel());
        panel.add(_createPrintPanel());
        return panel;
    }

    private JPanel _createFontScalePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Starts at 100 and is moved to the saved scale in _initializeData; snapping to the minor
        // ticks limits values to steps of 5 between 80 and 120.
        _fontScaleSlider = new JSlider(JSlider.HORIZONTAL, MIN_SCALE, MAX_SCALE, 100);
        _fontScaleSlider.setMinorTickSpacing(5);
        _fontScaleSlider.setMajorTickSpacing(10);
        _fontScaleSlider.setSnapToTicks(true);
        _fontScaleSlider.setPaintTicks(true);
        _fontScaleSlider.setPaintLabels(true);
        _fontScaleSlider.setLabelTable(_createStandardLabels());
        // This listener recomputes the Validate state on every change, including each step of a
        // drag, unlike the undo listener.
        _fontScaleSlider.addChangeListener(event -> _enableValidateButtonIfSettingsCompleted());
        panel.add(_fontScaleSlider);

        // Keeps the slider's natural height but forces a 300-pixel width so the five labels have
        // room.
        Dimension preferredSize = _fontScaleSlider.getPreferredSize();
        _fontScaleSlider.setPreferredSize(new Dimension(300, preferredSize.height));

        panel.setBorder(new TitledBorder(null, L10n.getString("global_settings.font_scale.title"), TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));

        return panel;
    }

    private Hashtable<Integer, JComponent> _createStandardLabels() {
        Hashtable<Integer, JComponent> table = new Hashtable<>();
        // Steps by 10 from MIN_SCALE, so 80 to 120 gives five labels; the keys must be slider
        // values for JSlider to place them.
        for (int i = MIN_SCALE; i <= MAX_SCALE; i += 10) {
            table.put(i, new JLabel(i + " %"));
        }
        return table;
    }

    private JPanel _createTooltipPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _tooltipsCheckbox = new JCheckBox(L10n.getString("global_settings.tooltips.state"));
        _tooltipsCheckbox.addActionListener(event -> _enableValidateButtonIfSettingsCompleted());
        panel.add(_tooltipsCheckbox);
        panel.setBorder(new TitledBorder(null, L10n.getString("global_settings.tooltips.title"), TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));
        return panel;
    }

    private JPanel _createCategoriePanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        final JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setBorder(new TitledBorder(null, L10n.getString("global_settings.categorie.title"), TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));
        listPanel.add(_createCategorieButtonPanel(), BorderLayout.NORTH);
        listPanel.add(_createCategorieList(), BorderLayout.CENTER);
        panel.add(listPanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel _createDirectoryPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(_createClubNamePanel());
        panel.add(Box.createVerticalStrut(10));
        panel.add(_createWorkingDirectoryPanel());
        panel.add(Box.createVerticalStrut(10));
        panel.add(_createBackupDirectoryPanel());
        panel.add(Box.createVerticalStrut(10));
        return panel;
    }

    private JPanel _createWorkingDirectoryPanel() {
        final JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(new JLabel(L10n.getString("global_settings.working_directory")), BorderLayout.WEST);
        _workingDirectoryTextField = new JTextField();
        _workingDirectoryTextField.setDocument(new DirectoryPlainDocument());
        // Read-only: the path can only change through the Browse button, which checks the folder
        // before writing it here.
        _workingDirectoryTextField.setEditable(false);
        panel.add(_workingDirectoryTextField, BorderLayout.CENTER);
        panel.add(_createDirectoryBrowserButton(_workingDirectoryTextField, L10n.getString("global_settings.working_directory.title")), BorderLayout.EAST);

        return panel;
    }

    private JPanel _createBackupDirectoryPanel() {
        final JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(new JLabel(L10n.getString("global_settings.backup_directory")), BorderLayout.WEST);
        _backupDirectoryTextField = new JTextField();
        _backupDirectoryTextField.setDocument(new DirectoryPlainDocument());
        // Same setup as the working directory field: read-only and filled only through its own
        // Browse button.
        _backupDirectoryTextField.setEditable(false);
        panel.add(_backupDirectoryTextField, BorderLayout.CENTER);
        panel.add(_createDirectoryBrowserButton(_backupDirectoryTextField, L10n.getString("global_settings.backup_directory.title")), BorderLayout.EAST);

        return panel;
    }

    private JPanel _createClubNamePanel() {
        final JPanel clubNamePanel = new JPanel(new BorderLayout(5, 0));
        clubNamePanel.add(new JLabel(L10n.getString("global_settings.club_name")), BorderLayout.WEST);
        // Zero columns, so the width comes from the BorderLayout centre rather than from a
        // character count.
        _clubNameTextField = new JTextField(0);
        _clubNameTextField.getDocument().addDocumentListener(_textChangeListener);
        clubNamePanel.add(_clubNameTextField, BorderLayout.CENTER);
        return clubNamePanel;
    }

    private void _enableValidateButtonIfSettingsCompleted() {
        // The club name is not part of the check; only the two directory fields decide whether
        // Validate can be pressed.
        final boolean completed = _isValidDirectory(_workingDirectoryTextField.getText()) && _isValidDirectory(_backupDirectoryTextField.getText());
        _validateButton.setEnabled(completed);
    }

    private boolean _isValidDirectory(final String dirname) {
        // Null or empty text fails at once; otherwise the path must exist and be writable by the
        // current process.
        if (dirname != null && !dirname.isEmpty()) {
            final File file = new File(dirname);
            return file.exists() && file.canWrite();
        } else {
            return false;
        }
    }

    // Check if the directory is in application directory
    private boolean _isInDistributionDirectory(String dirname) {
        // The JVM's "user.dir" property is the directory the application was started from, used as
        // the distribution directory.
        String currentDistributionDirectory = System.getProperty("user.dir");
        return _isInDistributionDirectory(currentDistributionDirectory, dirname);
    }

    private JButton _createDirectoryBrowserButton(final JTextField directoryTextField, final String title) {
        final JButton browseButton = new JButton(L10n.getString("browse"));
        browseButton.addActionListener(event -> {
            // The chooser opens at the folder already in the field, or, if the field is empty,
            // next to the last accepted directory.
            String initialDirectory = directoryTextField.getText();
            if (initialDirectory.isEmpty()) {
                initialDirectory = _currentDirectory;
            }
            final JFileChooser chooser = new JFileChooser(initialDirectory);
            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);
            int returnVal = chooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String absoluteDirectoryName = chooser.getSelectedFile().toString();
                // A folder inside the distribution directory is refused first with ERROR_142, then
                // one that does not exist or can't be written is refused with ERROR_143; the field
                // changes only when both checks pass.
                if (_isInDistributionDirectory(absoluteDirectoryName)) {
                    SwingGui.beep();
                    ErrorPane.show(rootPane, ErrorCode.ERROR_142);
                } else if (_isValidDirectory(absoluteDirectoryName)) {
                    // Storing the parent lets the next Browse on an empty field open beside this
                    // folder.
                    _currentDirectory = chooser.getSelectedFile().getParent();
                    directoryTextField.setText(absoluteDirectoryName);
                    _enableValidateButtonIfSettingsCompleted();
                } else {
                    SwingGui.beep();
                    ErrorPane.show(rootPane, ErrorCode.ERROR_143);
                }
            }
        });
        return browseButton;
    }

    private JPanel _createCategorieButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createAddCategorieButton());
        panel.add(_createRemoveCategorieButton());
        return panel;
    }

    private JScrollPane _createCategorieList() {
        // Created with no model; the real CategorieTableModel is set in _initializeData once the
        // categories are loaded.
        _categorieTable = new JTable(null);
        _categorieTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // A mouse click refreshes the Remove button, since selecting rows does not go through the
        // table model.
        _categorieTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                GlobalSettingsDialog.this.updateButtonsState();
            }
        });
        // Tells the JTable to stop cell editing when it loses focus, so a half-typed cell is not
        // left open when another control is clicked.
        _categorieTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // Column headers are fixed, so the columns always show in the order the model defines.
        _categorieTable.getTableHeader().setReorderingAllowed(false);
        final JScrollPane scrollPane = new JScrollPane((Component) null);
        scrollPane.setPreferredSize(new Dimension(500, 125));
        scrollPane.setViewportView(_categorieTable);
        return scrollPane;
    }

    private JButton _createAddCategorieButton() {
        final JButton button = new GIconButton("add-24.png");
        button.setToolTipText(L10n.getString("global_settings.categorie.add"));
        button.addActionListener(event -> {
            // The editor gets a new empty Categorie and the working vector; its callback rebuilds
            // the table from the vector it receives, selects the last row and recomputes both
            // button states, so Remove becomes enabled.
            final JDialog editor = new CategorieEditorDialog(this, new Categorie(), _categories, categories -> {
                _categorieTable.setModel(_createCategorieTableModel(categories));
                final int lastRow = _categorieTable.getRowCount() - 1;
                _categorieTable.setRowSelectionInterval(lastRow, lastRow);
                updateButtonsState();

                _enableValidateButtonIfSettingsCompleted();
            });
            editor.setLocationRelativeTo(this);
            editor.setVisible(true);
        });
        return button;
    }

    @NotNull
    private CategorieTableModel _createCategorieTableModel(final CategorieVector categories) {
        // The dialog is passed as the IButtonState so the model can call updateButtonsState when
        // rows change.
        return new CategorieTableModel(categories, this);
    }

    private JButton _createRemoveCategorieButton() {
        _removeButton = new GIconButton("delete-24.png");
        _removeButton.setEnabled(false);
        _removeButton.setToolTipText(L10n.getString("global_settings.categorie.delete"));
        _removeButton.addActionListener(event -> {
            // The selected indices are captured before the loop, because each model rebuild inside
            // it clears the table selection.
            final int[] selectedRows = _categorieTable.getSelectedRows();
            // Column 1 holds the short name used to find the category in _categories; going from
            // the highest index down means, for selected rows 1 and 3, row 3 is removed first and
            // row 1 still names the same category.
            for (int i = selectedRows.length - 1; i >= 0; i--) {
                final String categorieShortName = (String) _categorieTable.getModel().getValueAt(selectedRows[i], 1);
                final Categorie categorie = _categories.getCategorieFromShortName(categorieShortName);
                _categories.remove(categorie);
                _categorieTable.setModel(_createCategorieTableModel(_categories));
            }

            // The rebuilt model has no selection, so this disables Remove after a deletion.
            updateButtonsState();

            _enableValidateButtonIfSettingsCompleted();
        });

        return _removeButton;
    }

    private JComponent _createBaliseSettingButton() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("global_settings.balises.title"), TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));

        // The flag icon is loaded from the classpath through the class loader.
        final ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/flag-24.png"));
        final JButton button = new JButton(L10n.getString("epreuve_editor.default_balise.button"), icon);
        button.setToolTipText(L10n.getString("global_settings.balises.tooltip"));

        button.addActionListener(event -> {
            // The editor works on a copy of the global balise model; when it confirms, the four
            // scoring values are written straight into the presenter's global settings, not held
            // back until Validate.
            var balise = new Balise(_presenter.getGlobalSettings().getBaliseModel());
            BaliseEditor view = new BaliseEditor((JFrame) getParent(), balise, edited -> {
                _presenter.getGlobalSettings().setPunchBonusPoints(edited.getPunchingPoints());
                _presenter.getGlobalSettings().setPunchBonusTimeInS(edited.getPunchingTimeInS());
                _presenter.getGlobalSettings().setMispunchPenaltyPoints(edited.getMispunchingPoints());
                _presenter.getGlobalSettings().setMispunchPenaltyTimeInS(edited.getMispunchingTimeInS());
                _enableValidateButtonIfSettingsCompleted();
            }, true, true);
            view.setVisible(true);
        });
        panel.add(button);

        return panel;
    }

    private JPanel _createPrintPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("global_settings.print.title"), TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));
        final JPanel individualPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        individualPanel.add(_createIndividualResultReducedPrintCheckbox());
        panel.add(individualPanel);
        final JPanel globalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        globalPanel.add(_createGlobalResultReducedPrintCheckbox());
        panel.add(globalPanel);
        return panel;
    }

    private JCheckBox _createIndividualResultReducedPrintCheckbox() {
        _individualResultReducedPrintCheckbox = new JCheckBox(L10n.getString("global_settings.print.individual"));
        _individualResultReducedPrintCheckbox.addActionListener(event -> _enableValidateButtonIfSettingsCompleted());
        return _individualResultReducedPrintCheckbox;
    }

    private JCheckBox _createGlobalResultReducedPrintCheckbox() {
        _globalResultReducedPrintCheckbox = new JCheckBox(L10n.getString("global_settings.print.global"));
        _globalResultReducedPrintCheckbox.addActionListener(event -> _enableValidateButtonIfSettingsCompleted());
        return _globalResultReducedPrintCheckbox;
    }

    private JPanel _createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        _validateButton = new JButton(L10n.getString("validate"));
        _validateButton.setEnabled(false);
        _validateButton.addActionListener(event -> {
            // Text values are trimmed before storing; every setter runs before saveGlobalSettings,
            // so the save sees the complete set of edits.
            _presenter.setClubName(_clubNameTextField.getText().trim());

            _presenter.setWorkingDirectoryPath(_workingDirectoryTextField.getText().trim());

            _presenter.setBackupDirectoryPath(_backupDirectoryTextField.getText().trim());

            _presenter.setShortIndividualResultPrinting(_individualResultReducedPrintCheckbox.isSelected());

            _presenter.setShortGlobalResultPrinting(_globalResultReducedPrintCheckbox.isSelected());

            // The working vector itself is handed over, including all additions and removals made
            // in this dialog.
            _presenter.setCategoriesTemplate(_categories);

            _presenter.setTooltipsEnabled(_tooltipsCheckbox.isSelected());

            // Uses the last committed value, which the undo listener updates only when a drag
            // ends.
            _presenter.setFontScale(_fontScaleValue);

            _presenter.saveGlobalSettings();

            // Run after the save so the caller refreshes with values that are already stored.
            _updateCallback.run();

            dispose();
        });
        setDefaultButton(_validateButton);
        return _validateButton;
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        // Disposes without passing any widget values to the presenter; balise values already
        // confirmed in the balise editor stay in the global settings.
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }
}
