/*
 * Modal dialog that creates or edits one Partiel: a code between 1 and 500 and a time entered as
 * hours, minutes and seconds. The two static factories choose the mode, which sets the title, the
 * OK label and the starting code. The caller's Partiel object is mutated in place, and it is
 * passed to the callback only when OK is pressed; Cancel or closing the dialog leaves it and the
 * callback untouched.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

@ExcludeFromJacocoGeneratedReport
public final class PartialEditorDialog extends GDialog {
    private final transient Partiel _partiel;
    private final transient Consumer<Partiel> _updateCallback;
    /**
     * True for buildCreator and false for buildEditor; read by the constructor and by
     * _createOkButton.
     */
    private final boolean _creation;

    private JSpinner _hourSpinner;
    private JSpinner _minuteSpinner;
    private JSpinner _secondSpinner;
    private JSpinner _codeSpinner;

    private PartialEditorDialog(JDialog parent, Partiel partiel, Consumer<Partiel> updateCallback, boolean creation) {
        super(parent);
        _partiel = partiel;
        _updateCallback = updateCallback;
        _creation = creation;
        // The spinners are created here, so they must exist before the values below are set.
        _initializeUI();

        if (_creation) {
            setTitle(L10n.getString("partiel_editor_dialog_title1"));
            // In creation mode, the code starts at 31 whatever the Partiel holds, while the time
            // still comes from the Partiel.
            _codeSpinner.setValue(31);
        } else {
            setTitle(L10n.getString("partiel_editor_dialog_title2"));
            _codeSpinner.setValue(_partiel.getCode());
        }

        // Splits the stored milliseconds into the three spinners with the DateTimeUtils helpers;
        // each value must lie within its spinner's range.
        long timeInMs = _partiel.getTimeInMs();
        _hourSpinner.setValue(DateTimeUtils.getHoursFromMilliseconds(timeInMs));
        _minuteSpinner.setValue(DateTimeUtils.getMinutesFromMilliseconds(timeInMs));
        _secondSpinner.setValue(DateTimeUtils.getSecondsFromMilliseconds(timeInMs));
    }

    public static PartialEditorDialog buildCreator(JDialog parent, Partiel partiel, Consumer<Partiel> updateCallback) {
        return new PartialEditorDialog(parent, partiel, updateCallback, true);
    }

    public static PartialEditorDialog buildEditor(JDialog parent, Partiel partiel, Consumer<Partiel> updateCallback) {
        return new PartialEditorDialog(parent, partiel, updateCallback, false);
    }

    private void _initializeUI() {
        // DOCUMENT_MODAL blocks the parent dialog and its document hierarchy until this dialog is
        // disposed.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setResizable(false);
        setContentPane(_createContentPane());
        pack();
    }

    private JPanel _createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(_createMainPanel(), BorderLayout.CENTER);
        contentPane.add(_createButtonPanel(), BorderLayout.SOUTH);
        return contentPane;
    }

    private JPanel _createMainPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(_createCodePanel());
        panel.add(_createStartTimePanel());
        return panel;
    }

    private JPanel _createCodePanel() {
        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel.add(new JLabel(L10n.getString("partiel_editor_dialog_code")));
        jPanel.add(_createCodeSpinner());
        return jPanel;
    }

    private JPanel _createStartTimePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("partiel_editor_dialog_time")));
        panel.add(_createHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    private JSpinner _createHourSpinner() {
        // Hours go up to 47, so a time may be entered past the first 24 hours. The "00" pattern
        // shows two digits.
        _hourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 47, 1));
        _hourSpinner.setEditor(new JSpinner.NumberEditor(_hourSpinner, "00"));
        return _hourSpinner;
    }

    private JSpinner _createMinuteSpinner() {
        _minuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _minuteSpinner.setEditor(new JSpinner.NumberEditor(_minuteSpinner, "00"));
        return _minuteSpinner;
    }

    private JSpinner _createSecondSpinner() {
        _secondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _secondSpinner.setEditor(new JSpinner.NumberEditor(_secondSpinner, "00"));
        return _secondSpinner;
    }

    private JSpinner _createCodeSpinner() {
        // Codes are limited to 1..500 and shown with three digits, so 7 appears as 007.
        _codeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 500, 1));
        _codeSpinner.setEditor(new JSpinner.NumberEditor(_codeSpinner, "000"));
        return _codeSpinner;
    }

    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createOkButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createOkButton() {
        JButton button;
        if (_creation) {
            button = new JButton(L10n.getString("partiel_editor_dialog_button1"));
        } else {
            button = new JButton(L10n.getString("partiel_editor_dialog_button2"));
        }
        // setDefaultButton makes Enter trigger this button.
        setDefaultButton(button);
        button.addActionListener(event -> {
            _partiel.setCode((int) _codeSpinner.getValue());
            // Rebuilds milliseconds from the spinners; 1 h 2 min 3 s gives 3,600,000 + 120,000 +
            // 3,000 = 3,723,000. The 1000L factors make the sums long values.
            _partiel.setTimeInMs((int) _hourSpinner.getValue() * 3600 * 1000L
                    + (int) _minuteSpinner.getValue() * 60 * 1000L
                    + (int) _secondSpinner.getValue() * 1000L);
            // The callback runs before dispose, with the same Partiel instance that was passed in.
            _updateCallback.accept(_partiel);
            dispose();
        });
        return button;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        // setCancelButton binds this button's action, which disposes the dialog without calling
        // the callback.
        setCancelButton(button);
        return button;
    }
}
