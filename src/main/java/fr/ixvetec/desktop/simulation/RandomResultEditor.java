/*
 * A modal Swing dialog for editing a simulated PuceResult. It shows the course, stage and team,
 * six spinners for the start and finish times, and a list of Partiel punches with add, edit,
 * delete and search actions. Every spinner change and every punch action writes straight into the
 * result's PuceElectronique, and nothing in this class restores earlier values. Because
 * setListData gives the list an array snapshot, each action reloads it from getPartielsAsArray and
 * then restores a selection. The constructor must build the UI before filling the list, because
 * the list is only created while the panels are built.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.sportident_panel.PartialEditorDialog;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.GIntegerTextField;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.domain.core.StartType;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceElectronique;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.ToIntFunction;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog to random result.
 */
@ExcludeFromJacocoGeneratedReport
final class RandomResultEditor extends GDialog {

    /**
     * The result being edited; spinner listeners and list actions mutate its PuceElectronique in
     * place.
     */
    private final transient PuceResult _puceResult;
    /**
     * Assigned in _createJScrollPane during _initializeUI, so it is null until the UI has been
     * built.
     */
    private JList<Partiel> _baliseList;

    /**
     * Create the dialog.
     *
     * @param parent The parent gui.
     */
    RandomResultEditor(JFrame parent, PuceResult puceResult) {
        super(parent);
        _puceResult = puceResult;

        // Must run before the list is filled below, since it creates _baliseList.
        _initializeUI();
        setAlwaysOnTop(true);

        _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray());
        // Preselects the first punch so that add and edit have a selected value; on an empty list
        // JList ignores an index past the end and nothing is selected.
        _baliseList.setSelectedIndex(0);
    }

    /**
     * Opens a nested modal dialog asking for a control code and returns whatever index
     * getBaliseIndex produced for the accepted text, or -1 when the dialog is closed without a
     * match. setVisible blocks until the dialog is disposed, so the return value is read only
     * after the user has finished.
     */
    public int _showBaliseCodeInputDialog(ToIntFunction<String> getBaliseIndex) {

        // A holder is needed because the anonymous action below can only capture effectively final
        // locals; -1 stays if the user closes the dialog.
        AtomicReference<Integer> baliseCode = new AtomicReference<>(-1);

        GDialog dialog = new GDialog(this);
        dialog.setTitle(L10n.getString("puce_result_management_dialog.balise_panel.search.code"));

        JTextField textField = new GIntegerTextField();

        Action validateAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A negative index from the function means the text did not match; the dialog then
                // beeps and stays open for another try.
                int baliseIndex = getBaliseIndex.applyAsInt(textField.getText());
                if (baliseIndex >= 0) {
                    baliseCode.set(baliseIndex);
                    dialog.dispose();
                } else {
                    SwingGui.beep();
                }
            }
        };

        // Pressing Enter in the field runs the same validation as the button.
        textField.addActionListener(validateAction);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        dialog.getContentPane().add(panel);

        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel1.add(new JLabel(L10n.getString("puce_result_management_dialog.balise_panel.search.label")));
        textField.setColumns(10);
        panel1.add(textField);
        panel.add(panel1);

        panel.add(Box.createVerticalStrut(20));

        JButton selectButton = new JButton(L10n.getString("puce_result_management_dialog.balise_panel.search.button"));
        selectButton.addActionListener(validateAction);
        // Keeps the button enabled only while the field holds text, so an empty entry cannot be
        // submitted with it.
        textField.getDocument().addDocumentListener(new AbstractTextFieldListener() {

            @Override
            public void perform() {
                selectButton.setEnabled(!textField.getText().isEmpty());
            }
        });
        dialog.setDefaultButton(selectButton);
        // Starts disabled because the field starts empty and the listener above only reacts to
        // later document changes.
        selectButton.setEnabled(false);
        panel.add(selectButton);

        dialog.pack();
        textField.requestFocusInWindow();
        dialog.setResizable(false);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setLocationRelativeTo(this);
        // DOCUMENT_MODAL makes this call block until validateAction disposes the dialog or the
        // user closes it.
        dialog.setVisible(true);
        return baliseCode.get();
    }

    /**
     * Initialize the gui.
     */
    private void _initializeUI() {
        // Document modality blocks the parent frame while this editor is open.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("random_result_editor.title"));

        JPanel pane = new JPanel(new BorderLayout());
        pane.add(_createContentPanel(), BorderLayout.CENTER);
        setContentPane(pane);

        addCancelKey();
        pack();
    }

    /**
     * Create the content panel.
     *
     * @return The content panel.
     */
    private Component _createContentPanel() {
        // Stacks the information row, the time parameters and the punch list vertically, in that
        // order.
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(_createInformationPanel());
        contentPanel.add(_createParametersPanel());
        contentPanel.add(_createPunchesPanel());
        return contentPanel;
    }

    /**
     * Create the information panel.
     *
     * @return The information panel.
     */
    private Component _createInformationPanel() {
        JPanel infoPanel = new JPanel();

        // Each label joins a localized caption with the value's string form; the 20-pixel empty
        // borders space the three labels apart.
        JLabel label1 = new JLabel(L10n.getString("parcours_semicolon") + " " + _puceResult.getParcours());
        label1.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        infoPanel.add(label1);

        JLabel label2 = new JLabel(L10n.getString("etape_semicolon") + " " + _puceResult.getEtape());
        label2.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        infoPanel.add(label2);

        JLabel label3 = new JLabel(L10n.getString("equipe_semicolon") + " " + _puceResult.getEquipe().getName());
        label3.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        infoPanel.add(label3);

        return infoPanel;
    }

    /**
     * Create parameters panel.
     *
     * @return The parameters panel.
     */
    private Component _createParametersPanel() {
        JPanel outPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        outPanel.setBorder(new TitledBorder(null, L10n.getString("random_result_editor.result_panel.title"),
                TitledBorder.LEADING, TitledBorder.TOP));
        // GridLayout fills row by row, so the add order matters: row one is the start caption plus
        // hour, minute and second, and row two is the same for the finish.
        JPanel panel = new JPanel(new GridLayout(2, 4));

        panel.add(new JLabel(L10n.getString("random_result_editor.result_panel.start")));
        JPanel row11 = new JPanel();
        row11.add(_createStartHourSpinner());
        row11.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(row11);
        JPanel row12 = new JPanel();
        row12.add(_createStartMinuteSpinner());
        row12.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(row12);
        JPanel row13 = new JPanel();
        row13.add(_createStartSecondSpinner());
        row13.add(new JLabel(L10n.getString("second_abbreviation")));
        panel.add(row13);

        panel.add(new JLabel(L10n.getString("random_result_editor.result_panel.finish")));
        JPanel row21 = new JPanel();
        row21.add(_createFinishHourSpinner());
        row21.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(row21);
        JPanel row22 = new JPanel();
        row22.add(_createFinishMinuteSpinner());
        row22.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(row22);
        JPanel row23 = new JPanel();
        row23.add(_createFinishSecondSpinner());
        row23.add(new JLabel(L10n.getString("second_abbreviation")));
        panel.add(row23);

        outPanel.add(panel);

        return outPanel;
    }

    /**
     * Create start hours spinner.
     *
     * @return The start hours spinner.
     */
    private Component _createStartHourSpinner() {
        // Seeded with the hour part of the current start time and limited to 0..23 in steps of 1;
        // the "00" editor pattern shows two digits.
        JSpinner startHourSpinner = new JSpinner(new SpinnerNumberModel(
                DateTimeUtils.getHoursFromMilliseconds(_puceResult.getPuceElectronique().getStartTimeInMs()), 0, 23, 1));
        startHourSpinner.setEditor(new JSpinner.NumberEditor(startHourSpinner, "00"));
        // Reads the start time anew on each change rather than a captured copy, so edits made in
        // between by the minute and second spinners form the base; the value from
        // DateTimeUtils.setHoursToMilliseconds is written back at once.
        startHourSpinner.addChangeListener(event -> {
            long startTime = DateTimeUtils.setHoursToMilliseconds(_puceResult.getPuceElectronique().getStartTimeInMs(),
                    (int) startHourSpinner.getValue());
            _puceResult.getPuceElectronique().setStartTimeInMs(startTime);
        });
        // The start spinners are editable only when the stage's start type is BOITIER; otherwise
        // they only display the value.
        startHourSpinner.setEnabled(_puceResult.getEtape().getStartType() == StartType.BOITIER);
        return startHourSpinner;
    }

    /**
     * Create start minutes spinner.
     *
     * @return The start minutes spinner.
     */
    private Component _createStartMinuteSpinner() {
        // Same pattern as the hour spinner, over 0..59, writing through setMinutesToMilliseconds.
        JSpinner startMinuteSpinner = new JSpinner(new SpinnerNumberModel(
                DateTimeUtils.getMinutesFromMilliseconds(_puceResult.getPuceElectronique().getStartTimeInMs()), 0, 59, 1));
        startMinuteSpinner.setEditor(new JSpinner.NumberEditor(startMinuteSpinner, "00"));
        startMinuteSpinner.addChangeListener(event -> {
            long startTime = DateTimeUtils.setMinutesToMilliseconds(_puceResult.getPuceElectronique().getStartTimeInMs(),
                    (int) startMinuteSpinner.getValue());
            _puceResult.getPuceElectronique().setStartTimeInMs(startTime);
        });
        startMinuteSpinner.setEnabled(_puceResult.getEtape().getStartType() == StartType.BOITIER);
        return startMinuteSpinner;
    }

    /**
     * Create start seconds spinner.
     *
     * @return The start seconds spinner.
     */
    private Component _createStartSecondSpinner() {
        // Same pattern over 0..59, writing through setSecondsToMilliseconds.
        JSpinner startSecondSpinner = new JSpinner(new SpinnerNumberModel(
                DateTimeUtils.getSecondsFromMilliseconds(_puceResult.getPuceElectronique().getStartTimeInMs()), 0, 59, 1));
        startSecondSpinner.setEditor(new JSpinner.NumberEditor(startSecondSpinner, "00"));
        startSecondSpinner.addChangeListener(event -> {
            long startTime = DateTimeUtils.setSecondsToMilliseconds(_puceResult.getPuceElectronique().getStartTimeInMs(),
                    (int) startSecondSpinner.getValue());
            _puceResult.getPuceElectronique().setStartTimeInMs(startTime);
        });
        startSecondSpinner.setEnabled(_puceResult.getEtape().getStartType() == StartType.BOITIER);
        return startSecondSpinner;
    }

    /**
     * Create finish hours spinner.
     *
     * @return The finish hours spinner.
     */
    private Component _createFinishHourSpinner() {
        // Unlike the start hour, the finish hour accepts 0..47, and none of the finish spinners
        // are disabled by the start type.
        JSpinner finishHourSpinner = new JSpinner(new SpinnerNumberModel(
                DateTimeUtils.getHoursFromMilliseconds(_puceResult.getPuceElectronique().getFinishTimeInMs()), 0, 47, 1));
        finishHourSpinner.setEditor(new JSpinner.NumberEditor(finishHourSpinner, "00"));
        finishHourSpinner.addChangeListener(event -> {
            // Re-reads the finish time on each change so the finish minute and second spinners'
            // edits are kept as the base.
            long finishTime = DateTimeUtils.setHoursToMilliseconds(_puceResult.getPuceElectronique().getFinishTimeInMs(),
                    (int) finishHourSpinner.getValue());
            _puceResult.getPuceElectronique().setFinishTimeInMs(finishTime);
        });
        return finishHourSpinner;
    }

    /**
     * Create finish seconds spinner.
     *
     * @return The finish seconds spinner.
     */
    private Component _createFinishSecondSpinner() {
        // Declared before the minute spinner, but the panel's add order alone decides where each
        // spinner appears.
        JSpinner finishSecondSpinner = new JSpinner(new SpinnerNumberModel(
                DateTimeUtils.getSecondsFromMilliseconds(_puceResult.getPuceElectronique().getFinishTimeInMs()), 0, 59, 1));
        finishSecondSpinner.setEditor(new JSpinner.NumberEditor(finishSecondSpinner, "00"));
        finishSecondSpinner.addChangeListener(event -> {
            long finishTime = DateTimeUtils.setSecondsToMilliseconds(_puceResult.getPuceElectronique().getFinishTimeInMs(),
                    (int) finishSecondSpinner.getValue());
            _puceResult.getPuceElectronique().setFinishTimeInMs(finishTime);
        });
        return finishSecondSpinner;
    }

    /**
     * Create finish minutes spinner.
     *
     * @return The finish minutes spinner.
     */
    private Component _createFinishMinuteSpinner() {
        JSpinner finishMinuteSpinner = new JSpinner(new SpinnerNumberModel(
                DateTimeUtils.getMinutesFromMilliseconds(_puceResult.getPuceElectronique().getFinishTimeInMs()), 0, 59, 1));
        finishMinuteSpinner.setEditor(new JSpinner.NumberEditor(finishMinuteSpinner, "00"));
        // Writes the minute through setMinutesToMilliseconds on the current finish time.
        finishMinuteSpinner.addChangeListener(event -> {
            long finishTime = DateTimeUtils.setMinutesToMilliseconds(_puceResult.getPuceElectronique().getFinishTimeInMs(),
                    (int) finishMinuteSpinner.getValue());
            _puceResult.getPuceElectronique().setFinishTimeInMs(finishTime);
        });
        return finishMinuteSpinner;
    }

    /**
     * Create punches panel panel.
     *
     * @return The punches panel panel.
     */
    private Component _createPunchesPanel() {
        // Buttons go above the scrollable punch list, which takes the remaining space.
        JPanel punchesPanel = new JPanel(new BorderLayout());
        punchesPanel.setBorder(new TitledBorder(null, L10n.getString("random_result_editor.control_panel.title"),
                TitledBorder.LEADING, TitledBorder.TOP));
        punchesPanel.add(_createButtonsPanel(), BorderLayout.NORTH);
        punchesPanel.add(_createJScrollPane(), BorderLayout.CENTER);
        return punchesPanel;
    }

    /**
     * Creation of the button panel.
     *
     * @return The button panel component
     */
    private Component _createButtonsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The buttons appear in this order: add, edit, delete, search.
        panel.add(_createAddControlButton());
        panel.add(_createEditControlButton());
        panel.add(_createDeleteControlButton());
        panel.add(_createSearchControlButton());
        return panel;
    }

    /**
     * Returns the search control button.
     *
     * @return the search control button.
     */
    private Component _createSearchControlButton() {
        JButton _searchEquipeButton = new GIconButton("search-24.png");
        _searchEquipeButton.setToolTipText(L10n.getString("equipe_panel.search.tooltip"));
        // Shares _searchBalise with the list's search shortcut.
        _searchEquipeButton.addActionListener(event -> _searchBalise());
        return _searchEquipeButton;
    }

    /**
     * Returns the add control button.
     *
     * @return the add control button.
     */
    private Component _createAddControlButton() {
        JButton button = new GIconButton("add-24.png");
        button.setToolTipText(L10n.getString("random_result_editor.control_panel.add.tooltip"));
        button.addActionListener(event -> {
            Partiel newPartiel;
            // Seeds the new punch with code 0 and the selected punch's time, or with the start
            // time when no punch is selected.
            if (_baliseList.getSelectedValue() != null) {
                Partiel value = _baliseList.getSelectedValue();
                newPartiel = new Partiel(0, value.getTimeInMs());
            } else {
                newPartiel = new Partiel(0, _puceResult.getPuceElectronique().getStartTimeInMs());
            }

            // Starts from the current selection so that the same row is reselected when the
            // creator closes without calling back; an atomic holder lets the lambda set it.
            AtomicInteger index = new AtomicInteger(_baliseList.getSelectedIndex());
            PartialEditorDialog dialog =
                    PartialEditorDialog.buildCreator(this, newPartiel, (partiel) -> {
                        PuceElectronique puce = _puceResult.getPuceElectronique();
                        // addPartiel's return value is kept as the row to select once the list is
                        // reloaded.
                        index.set(puce.addPartiel(partiel));
                    });
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);

            // The list holds an array snapshot, so it is rebuilt from the PuceElectronique to show
            // the added punch.
            _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray());
            _baliseList.setSelectedIndex(index.get());
            _baliseList.ensureIndexIsVisible(index.get());
            _baliseList.requestFocusInWindow();
        });
        return button;
    }

    /**
     * Returns the edit control button.
     *
     * @return the edit control button.
     */
    private Component _createEditControlButton() {
        JButton button = new GIconButton("edit-24.png");
        button.setToolTipText(L10n.getString("random_result_editor.control_panel.edit.tooltip"));
        button.addActionListener(event -> {
            // -1 marks that the editor callback did not run, in which case the list is not
            // reloaded below.
            AtomicInteger index = new AtomicInteger(-1);
            _baliseList.setSelectedIndex(_baliseList.getSelectedIndex());
            if (_baliseList.getSelectedValue() != null) {
                PartialEditorDialog dialog =
                        PartialEditorDialog.buildEditor(this, _baliseList.getSelectedValue(), (partiel) -> {
                            PuceElectronique puce = _puceResult.getPuceElectronique();
                            // The index returned by movePartiel becomes the row to select after
                            // the reload.
                            index.set(puce.movePartiel(partiel));
                        });
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);

                // Only a confirmed edit rebuilds the list and moves the selection; focus returns
                // to the list either way.
                if (index.get() >= 0) {
                    _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray());
                    _baliseList.setSelectedIndex(index.get());
                    _baliseList.ensureIndexIsVisible(index.get());
                }
                _baliseList.requestFocusInWindow();
            }
        });
        return button;
    }

    /**
     * Returns the delete control button.
     *
     * @return the delete control button.
     */
    private Component _createDeleteControlButton() {
        JButton button = new GIconButton("delete-24.png");
        button.setToolTipText(L10n.getString("random_result_editor.control_panel.delete.tooltip"));
        button.addActionListener(event -> _deleteBalise());
        return button;
    }

    /**
     * Create the JScrollPane.
     *
     * @return The built JScrollPane form
     */
    private Component _createJScrollPane() {
        JScrollPane scrollPane = new JScrollPane();
        _baliseList = new JList<>();
        // Multiple selection lets delete remove several punches in one confirmation.
        _baliseList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Inside the anonymous MouseAdapter, this would be the adapter, so the dialog is captured
        // here as the editor's parent.
        JDialog parent = this;
        _baliseList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Starts at 0, not -1 as the edit button does: after a double-click the list is
                // always reloaded, and the first row is selected if the callback never ran.
                AtomicInteger index = new AtomicInteger(0);
                // Only double-clicks on a non-empty list open the editor for the selected punch.
                if (event.getClickCount() > 1 && _baliseList.getModel().getSize() > 0) {
                    PartialEditorDialog dialog =
                            PartialEditorDialog.buildEditor(parent, _baliseList.getSelectedValue(), (partiel) -> {
                                PuceElectronique puce = _puceResult.getPuceElectronique();
                                index.set(puce.movePartiel(partiel));
                            });
                    dialog.setLocationRelativeTo(null);
                    dialog.setVisible(true);

                    _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray());
                    _baliseList.setSelectedIndex(index.get());
                    _baliseList.ensureIndexIsVisible(index.get());
                }
            }
        });

        // Keyboard shortcuts attached through SwingUtils run the same delete and search actions as
        // the buttons.
        SwingUtils.addDeleteShortcut(_baliseList, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _deleteBalise();
            }
        });
        SwingUtils.addSearchShortcut(_baliseList, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _searchBalise();
            }
        });
        scrollPane.setViewportView(_baliseList);
        // A 200 by 200 preferred size gives the list a fixed starting area inside the punches
        // panel.
        scrollPane.setPreferredSize(new Dimension(200, 200));
        return scrollPane;
    }

    /**
     * Delete balise from the JList balise
     */
    private void _deleteBalise() {
        // Does nothing at all when no punch is selected.
        if (!_baliseList.isSelectionEmpty()) {
            String message;
            // One selected punch gets a message naming its code; otherwise all selected codes are
            // joined, e.g. codes 31 and 45 build "31, 45, " and the trailing separator is trimmed
            // to "31, 45".
            if (_baliseList.getSelectedIndices().length == 1) {
                Partiel partiel = _baliseList.getSelectedValue();
                message = L10n.getString("random_result_editor.delete.confirmation_message1", partiel.getCode());
            } else {
                StringBuilder partiels = new StringBuilder();
                for (Partiel partiel : _baliseList.getSelectedValuesList()) {
                    partiels.append(partiel.getCode()).append(", ");
                }
                // Drops the last ", " appended by the loop.
                partiels = new StringBuilder(partiels.substring(0, partiels.length() - 2));

                message = L10n.getString("random_result_editor.delete.confirmation_message2", partiels.toString());
            }
            int reply = JOptionPane.showConfirmDialog(rootPane, message,
                    L10n.getString("random_result_editor.result_panel.confirmation_title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (reply == JOptionPane.YES_OPTION) {
                // Removes every selected punch from the PuceElectronique; the list keeps showing
                // them until the reload below.
                for (Partiel partiel : _baliseList.getSelectedValuesList()) {
                    _puceResult.getPuceElectronique().removePartiel(partiel);
                }

                _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray());
                // After a deletion the selection goes back to the first row; a No answer keeps the
                // list and selection unchanged.
                _baliseList.setSelectedIndex(0);
            }
            _baliseList.repaint();
            _baliseList.requestFocusInWindow();
        }
    }

    /**
     * Search and select the balise input method
     */
    private void _searchBalise() {
        // _showBaliseIndexInput has already selected and scrolled to the match; -1 means nothing
        // was found or the dialog was cancelled.
        int baliseIndex = _showBaliseIndexInput();
        if (baliseIndex != -1) {
            _baliseList.setSelectedIndex(baliseIndex);
            _baliseList.ensureIndexIsVisible(baliseIndex);
        }
    }

    /**
     * Dialog for the balise search
     *
     * @return the balise index in the list of the controls.
     */
    private int _showBaliseIndexInput() {

        // Turns the typed text into the index of the first list row whose code equals it, e.g.
        // codes [31, 45, 31] with "31" give 0. Text that does not parse as an int leaves found at
        // -1, which makes the search dialog beep.
        ToIntFunction<String> verificationFunction = baliseCodeAsString -> {
            int found = -1;
            try {
                int baliseCode = Integer.parseInt(baliseCodeAsString);
                ListModel<Partiel> balises = _baliseList.getModel();
                for (int i = 0; i < balises.getSize(); i++) {
                    if (balises.getElementAt(i).getCode() == baliseCode) {
                        found = i;
                        break;
                    }
                }
            } catch (NumberFormatException e) { //NOSONAR
                // no code to raise the error silently.
            }
            return found;
        };

        // Blocks until the search dialog closes and returns the matched row or -1.
        int baliseIndex = _showBaliseCodeInputDialog(verificationFunction);
        // A match is selected, scrolled into view and given focus before it is returned to the
        // caller.
        if (baliseIndex > -1) {
            _baliseList.setSelectedIndex(baliseIndex);
            _baliseList.ensureIndexIsVisible(baliseIndex);
            _baliseList.requestFocusInWindow();
        }
        return baliseIndex;
    }

}
