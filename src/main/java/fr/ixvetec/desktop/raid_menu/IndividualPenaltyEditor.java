/*
 * Dialog that sets the points and the time of the individual penalties of the rows selected in the
 * penalty table. It opens on the values of the first selected entry; on validation the same
 * points and time are written into every entry, the callback receives them all and the dialog
 * closes. The time is entered as a sign and hours, minutes and seconds, since a negative time is a
 * bonus, the same [-]H:MM:SS the table shows and the CSV import reads. Cancel changes nothing.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Boîte de dialogue de saisie des pénalités individuelles (points et temps) des équipes
 * sélectionnées.
 */
@ExcludeFromJacocoGeneratedReport
final class IndividualPenaltyEditor extends GDialog {
    private static final String PLUS_SIGN = "+";
    private static final String MINUS_SIGN = "-";

    private final transient PenaliteIndividuelle[] _penalites;
    private final transient Consumer<List<PenaliteIndividuelle>> _updateCallback;
    /**
     * Only chooses the title and the validate-button text.
     */
    private final boolean _isCreation;
    private JSpinner _pointSpinner;
    private JComboBox<String> _signComboBox;
    private JSpinner _hourSpinner;
    private JSpinner _minuteSpinner;
    private JSpinner _secondSpinner;

    /**
     * @param parent         La boîte de dialogue de gestion des pénalités
     * @param penalites      Les pénalités individuelles des lignes sélectionnées (au moins une)
     * @param updateCallback Reçoit les pénalités modifiées après la validation
     * @param isCreation     Vrai si la première ligne sélectionnée n'a pas encore de pénalité
     */
    IndividualPenaltyEditor(final PenalitesManagementDialog parent, final PenaliteIndividuelle[] penalites, final Consumer<List<PenaliteIndividuelle>> updateCallback, final boolean isCreation) {
        super(parent);
        _penalites = penalites;
        _updateCallback = updateCallback;
        _isCreation = isCreation;

        _initializeUI();
        _initializeData();
    }

    private void _initializeUI() {
        setTitle(L10n.getString(_isCreation ? "individual_penalty_editor.title1" : "individual_penalty_editor.title2"));
        setModalityType(ModalityType.DOCUMENT_MODAL);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(_createValuePanel(), BorderLayout.CENTER);
        panel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
    }

    private void _initializeData() {
        final PenaliteIndividuelle first = _penalites[0];
        _pointSpinner.setValue(first.getPoints());
        final int timeInS = Math.abs(first.getTimeInS());
        _signComboBox.setSelectedItem(first.getTimeInS() < 0 ? MINUS_SIGN : PLUS_SIGN);
        _hourSpinner.setValue(timeInS / 3600);
        _minuteSpinner.setValue(timeInS % 3600 / 60);
        _secondSpinner.setValue(timeInS % 60);
    }

    private JPanel _createValuePanel() {
        final JPanel panel = new JPanel(new GridBagLayout());

        // Labels in column 0, fields in column 1; the points and the time take one row each.
        final GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.anchor = GridBagConstraints.WEST;
        c1.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel(L10n.getString("individual_penalty_editor.points")), c1);

        final GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 1;
        c2.gridy = 0;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(5, 5, 5, 5);
        // Negative points are a bonus, as the CSV import allows.
        _pointSpinner = new JSpinner(new SpinnerNumberModel(0, -9999, 9999, 1));
        panel.add(_pointSpinner, c2);

        final GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 0;
        c3.gridy = 1;
        c3.anchor = GridBagConstraints.WEST;
        c3.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel(L10n.getString("individual_penalty_editor.time")), c3);

        final GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 1;
        c4.gridy = 1;
        c4.anchor = GridBagConstraints.WEST;
        panel.add(_createTimePanel(), c4);

        return panel;
    }

    private JPanel _createTimePanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _signComboBox = new JComboBox<>(new String[] {PLUS_SIGN, MINUS_SIGN});
        panel.add(_signComboBox);
        _hourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
        panel.add(_hourSpinner);
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        _minuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        panel.add(_minuteSpinner);
        panel.add(new JLabel(" " + L10n.getString("minute_abbreviation")));
        _secondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        panel.add(_secondSpinner);
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    private JPanel _createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        final JButton button = new JButton(L10n.getString(_isCreation ? "individual_penalty_editor.button.validate1" : "individual_penalty_editor.button.validate2"));
        button.addActionListener(event -> {
            final int points = (Integer) _pointSpinner.getValue();
            int timeInS = (Integer) _hourSpinner.getValue() * 3600 + (Integer) _minuteSpinner.getValue() * 60 + (Integer) _secondSpinner.getValue();
            if (MINUS_SIGN.equals(_signComboBox.getSelectedItem())) {
                timeInS = -timeInS;
            }
            for (final PenaliteIndividuelle penalite : _penalites) {
                penalite.setPoints(points);
                penalite.setTimeInS(timeInS);
            }
            _updateCallback.accept(List.of(_penalites));
            dispose();
        });
        setDefaultButton(button);
        return button;
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }
}
