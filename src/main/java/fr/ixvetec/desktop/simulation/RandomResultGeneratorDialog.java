/*
 * Collects the settings for generating random simulated results on one stage and passes them to
 * the SimulationPresenter when the user validates. _initializeUI builds the layout once, and its
 * helpers assign the spinner, list and button fields, so every listener depends on that
 * construction having finished. The gap and start-time spinners take their first values from
 * static fields and write each change back to them, so those values carry over to the next dialog
 * built in the same JVM. On validation, _generateRandomResults reads every spinner and the custom
 * PM list, calls the presenter once, and the dialog is then disposed.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.raid_panel.MultipleBaliseEditor;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

@ExcludeFromJacocoGeneratedReport
final class RandomResultGeneratorDialog extends GDialog {

    /**
     * These are static, not per-instance, so they outlive dispose() and become the first spinner
     * values the next time the dialog is built. The defaults give a gap of 0 min 10 s and a start
     * of 00:00:00.
     */
    private static int _gapMinutes = 0;
    private static int _gapSeconds = 10;
    private static int _startHours = 0;
    private static int _startMinutes = 0;
    private static int _startSeconds = 0;

    /**
     * Receives the one generateRandomResults call made on validation. Both it and _etape are fixed
     * at construction.
     */
    private final transient SimulationPresenter _presenter;
    private final transient Etape _etape;
    /**
     * Holds the codes the user wants set as PM. The add handler keeps it free of duplicates, and
     * it is copied into a set when results are generated.
     */
    private final DefaultListModel<Integer> _pmListModel = new DefaultListModel<>();

    private JList<Integer> _pmList;
    private JSpinner _resultCountSpinner;
    private JSpinner _pmCountSpinner;
    private JSpinner _startHourSpinner;
    private JSpinner _startMinuteSpinner;
    private JSpinner _startSecondSpinner;
    private JLabel _errorLabel;
    private JSpinner _gapMinuteSpinner;
    private JSpinner _gapSecondSpinner;
    private JButton _deleteBaliseButton;
    private JButton _validateButton;

    /**
     * Builds the whole UI at once, so the dialog can be shown as soon as it is constructed.
     */
    RandomResultGeneratorDialog(JFrame parent, SimulationPresenter presenter, Etape etape) {
        super(parent);
        _presenter = presenter;
        _etape = etape;

        _initializeUI();
    }

    private void _initializeUI() {
        // A document-modal dialog blocks input to the other windows of the same document,
        // including the parent frame, while it is shown.
        setModalityType(ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("random_result_generator_dialog.title"));

        final var pane = new JPanel(new BorderLayout());
        pane.add(_getContentPanel(), BorderLayout.CENTER);
        pane.add(_getButtonPanel(), BorderLayout.SOUTH);
        setContentPane(pane);

        // Must come after _getButtonPanel, because that is where _validateButton is created.
        // Before then the field is still null.
        setDefaultButton(_validateButton);

        // pack sizes the dialog from the preferred sizes of its parts. At this point nothing is
        // selected in the PM list, so _updateButtonState leaves the delete button disabled.
        pack();
        _updateButtonState();
    }

    private JPanel _getContentPanel() {
        final var contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(_getParamsPanel());
        contentPanel.add(_getErrorPanel());
        return contentPanel;
    }

    private JScrollPane _getParamsPanel() {
        final var scrollPane = new JScrollPane();
        final var paramsPanel = new JPanel();
        paramsPanel.setLayout(new BoxLayout(paramsPanel, BoxLayout.Y_AXIS));
        paramsPanel.add(_createResultsButton());
        paramsPanel.add(_createAveragePMPanel());
        paramsPanel.add(_createPMPanel());
        paramsPanel.add(_createGapPanel());
        paramsPanel.add(_createStartPanel());
        scrollPane.setViewportView(paramsPanel);
        // A fixed preferred size makes the stacked parameter panels scroll instead of growing the
        // dialog.
        scrollPane.setPreferredSize(new Dimension(400, 400));
        return scrollPane;
    }

    private JPanel _getErrorPanel() {
        final var errorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // A single space instead of empty text keeps the label's preferred height above zero, so
        // pack leaves room for the error row.
        _errorLabel = new JLabel(" ");
        _errorLabel.setForeground(Color.red);
        errorPanel.add(_errorLabel);
        return errorPanel;
    }

    private JPanel _createResultsButton() {
        final var panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.total_results")));
        panel.add(_createTotalResultsSpinner());
        return panel;
    }

    private JSpinner _createTotalResultsSpinner() {
        // The model is (value, min, max, step): it starts at 1 team with a range of 1 to 999.
        // Unlike the gap and start, this value is not remembered between openings.
        _resultCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
        return _resultCountSpinner;
    }

    private JPanel _createAveragePMPanel() {
        final var panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("random_result_generator_dialog.random_PM"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.total_PM")));
        panel.add(_createAverageNbPMSpinner());
        return panel;
    }

    private JSpinner _createAverageNbPMSpinner() {
        // Starts at 0 on every opening, with a range of 0 to 99. Like the result count, it is not
        // remembered.
        _pmCountSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
        return _pmCountSpinner;
    }

    private JPanel _createPMPanel() {
        final var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("random_result_generator_dialog.custom_PM"), TitledBorder.LEADING, TitledBorder.TOP));
        // The control panel must be created before the list. The list's selection listener calls
        // _updateButtonState, which uses _deleteBaliseButton.
        panel.add(_createControlPanel());
        panel.add(_createPMList());
        return panel;
    }

    private JPanel _createControlPanel() {
        final var panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createAddMultiplePMBalisesButton());
        panel.add(_createDeletePMButton());
        return panel;
    }

    private JButton _createAddMultiplePMBalisesButton() {
        final var button = new GIconButton("add-24.png");
        button.setToolTipText(L10n.getString("random_result_generator_dialog.add.tooltip"));
        button.addActionListener(event -> {
            // The editor hands back the entered codes through this callback. A code already in the
            // model sets the error text and is skipped; a new code clears the error and is
            // appended. After a batch, the label therefore shows only the outcome of the last
            // code. For example, adding 31 and 32 when 31 already exists adds 32 and leaves the
            // error cleared.
            final var editor = new MultipleBaliseEditor(this, codes -> {
                for (final int code : codes) {
                    if (((DefaultListModel<?>) _pmList.getModel()).contains(code)) {
                        _errorLabel.setText(L10n.getString("random_result_generator_dialog.error1"));
                    } else {
                        _errorLabel.setText("");
                        _pmListModel.addElement(code);
                        _updateButtonState();
                    }
                }
                // Scrolls to the last entry so that newly appended codes are visible.
                _pmList.ensureIndexIsVisible(_pmList.getModel().getSize() - 1);
            });
            editor.setLocationRelativeTo(this);
            editor.setVisible(true);
        });
        return button;
    }

    private JButton _createDeletePMButton() {
        _deleteBaliseButton = new GIconButton("delete-24.png");
        _deleteBaliseButton.setToolTipText(L10n.getString("random_result_generator_dialog.delete.tooltip"));
        _deleteBaliseButton.addActionListener(event -> {
            if (_pmList.getSelectedIndex() != -1) {
                // Removing by value is unambiguous because the add handler never inserts a
                // duplicate code. The button state is then re-evaluated against whatever selection
                // remains.
                _pmListModel.removeElement(_pmList.getSelectedValue());
            }
            _pmList.repaint();
            _updateButtonState();
        });
        return _deleteBaliseButton;
    }

    private void _updateButtonState() {
        // Delete is enabled only while a PM entry is selected. This runs at startup, after adds
        // and deletes, and on every selection change.
        _deleteBaliseButton.setEnabled(_pmList.getSelectedIndex() > -1);
    }

    private JPanel _createGapPanel() {
        final var panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.gap")));
        panel.add(_createGapMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createGapSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    private JSpinner _createGapMinuteSpinner() {
        _gapMinuteSpinner = new JSpinner(new SpinnerNumberModel(_gapMinutes, 0, 59, 1));
        // The "00" pattern pads single digits, so 5 is shown as 05.
        _gapMinuteSpinner.setEditor(new JSpinner.NumberEditor(_gapMinuteSpinner, "00"));
        // Writes each change back to the static field so the next dialog starts from this value.
        _gapMinuteSpinner.addChangeListener(event -> _gapMinutes = (Integer) ((JSpinner) event.getSource()).getValue());
        return _gapMinuteSpinner;
    }

    private JSpinner _createGapSecondSpinner() {
        _gapSecondSpinner = new JSpinner(new SpinnerNumberModel(_gapSeconds, 0, 59, 1));
        _gapSecondSpinner.setEditor(new JSpinner.NumberEditor(_gapSecondSpinner, "00"));
        _gapSecondSpinner.addChangeListener(event -> _gapSeconds = (Integer) ((JSpinner) event.getSource()).getValue());
        return _gapSecondSpinner;
    }

    private JScrollPane _createPMList() {
        _pmList = new JList<>();
        _pmList.setModel(_pmListModel);
        _pmList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _pmList.addListSelectionListener(event -> _updateButtonState());

        final var scrollPane = new JScrollPane();
        scrollPane.setViewportView(_pmList);
        scrollPane.setPreferredSize(new Dimension(100, 100));
        return scrollPane;
    }

    private JPanel _createStartPanel() {
        final var panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.start")));
        panel.add(_createStartHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createStartMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createStartSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    private JSpinner _createStartHourSpinner() {
        // Hours run from 0 to 23, and minutes and seconds from 0 to 59, so the start is always a
        // time of day within one 24-hour span.
        _startHourSpinner = new JSpinner(new SpinnerNumberModel(_startHours, 0, 23, 1));
        _startHourSpinner.setEditor(new JSpinner.NumberEditor(_startHourSpinner, "00"));
        _startHourSpinner.addChangeListener(event -> _startHours = (Integer) ((JSpinner) event.getSource()).getValue());
        return _startHourSpinner;
    }

    private JSpinner _createStartMinuteSpinner() {
        _startMinuteSpinner = new JSpinner(new SpinnerNumberModel(_startMinutes, 0, 59, 1));
        _startMinuteSpinner.setEditor(new JSpinner.NumberEditor(_startMinuteSpinner, "00"));
        _startMinuteSpinner.addChangeListener(event -> _startMinutes = (Integer) ((JSpinner) event.getSource()).getValue());
        return _startMinuteSpinner;
    }

    private JSpinner _createStartSecondSpinner() {
        _startSecondSpinner = new JSpinner(new SpinnerNumberModel(_startSeconds, 0, 59, 1));
        _startSecondSpinner.setEditor(new JSpinner.NumberEditor(_startSecondSpinner, "00"));
        _startSecondSpinner.addChangeListener(event -> _startSeconds = (Integer) ((JSpinner) event.getSource()).getValue());
        return _startSecondSpinner;
    }

    private JPanel _getButtonPanel() {
        final var buttonPanel = new JPanel();
        buttonPanel.add(_createValidateButton());
        buttonPanel.add(_createCancelButton());
        return buttonPanel;
    }

    private JButton _createValidateButton() {
        _validateButton = new JButton(L10n.getString("random_result_generator_dialog.validate"));
        _validateButton.addActionListener(event -> {
            _generateRandomResults();
            // Generation runs first, on this thread. The dialog is disposed only after the
            // presenter call returns, and it is disposed whether or not the presenter had a
            // parcours selected.
            dispose();
        });
        return _validateButton;
    }

    private void _generateRandomResults() {
        // Encodes the start time of day as an Instant offset from the epoch. For 01:02:03 the
        // value is 3,600,000 + 120,000 + 3,000 = 3,723,000 ms. The long literals keep the
        // arithmetic in long.
        final var startTime = Instant.ofEpochMilli((Integer) _startHourSpinner.getValue() * 3_600_000L + (Integer) _startMinuteSpinner.getValue() * 60_000L + (Integer) _startSecondSpinner.getValue() * 1_000L);
        // The gap is minutes plus seconds: 1 min 30 s gives PT1M30S. Both spinners may be 0, which
        // gives a zero gap.
        final var timeGapBetweenBalises = Duration.ofMinutes((Integer) _gapMinuteSpinner.getValue())
                                                  .plusSeconds((Integer) _gapSecondSpinner.getValue());
        final var totalEquipesToGenerate = (Integer) _resultCountSpinner.getValue();
        final var totalRandomPmToGenerate = (Integer) _pmCountSpinner.getValue();
        // The set copy separates the value passed to the presenter from the live list model. The
        // model never holds duplicates, so no code is lost in the copy.
        final var codesToBeSetAsPm = new HashSet<Integer>();
        for (int i = 0; i < _pmListModel.getSize(); i++) {
            codesToBeSetAsPm.add(_pmListModel.getElementAt(i));
        }
        _presenter.generateRandomResults(_etape,
                                         totalEquipesToGenerate,
                                         totalRandomPmToGenerate,
                                         codesToBeSetAsPm,
                                         startTime,
                                         timeGapBetweenBalises);
    }

    private JButton _createCancelButton() {
        final var cancelButton = new JButton(L10n.getString("cancel"));
        cancelButton.addActionListener(event -> dispose());
        // Registered with GDialog as the cancel button. Its action only disposes the dialog, so
        // any gap or start values already edited stay stored in the static fields.
        setCancelButton(cancelButton);
        return cancelButton;
    }
}
