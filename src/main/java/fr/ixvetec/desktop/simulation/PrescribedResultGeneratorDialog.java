/*
 * Modal dialog that collects a comma-separated list of balise codes, an optional variante, a start
 * time and a fixed gap between codes, then asks SimulationPresenter to generate one prescribed
 * result from them. The code field accepts only digits and commas, has its own undo and redo, and
 * keeps validate enabled only while it is not blank. On validate, the text is split and parsed: if
 * any piece fails, the dialog stays open; otherwise the presenter is called and the dialog
 * disposed. Spinner values are mirrored into static fields, so the next dialog opens with the last
 * values used.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GCustomTextField;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.parcours.VarianteVector;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.undo.UndoManager;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

@ExcludeFromJacocoGeneratedReport
final class PrescribedResultGeneratorDialog extends GDialog {
    // ================================================================ Variables

    // Pour conserver les valeurs par défaut lors de la session
    private static int _gapMinutes = 0;
    /**
     * These fields outlive each dialog instance: every spinner's change listener writes its value
     * here, and the next dialog seeds its spinner from it. The defaults are a 10-second gap and a
     * start of 00:00:00.
     */
    private static int _gapSeconds = 10;
    private static int _startHours = 0;
    private static int _startMinutes = 0;
    private static int _startSeconds = 0;

    private final transient SimulationPresenter _presenter;

    private JSpinner _startHourSpinner;
    private JSpinner _startMinuteSpinner;
    private JSpinner _startSecondSpinner;
    private JSpinner _gapMinuteSpinner;
    private JSpinner _gapSecondSpinner;
    private JTextField _baliseListTextField;
    private JComboBox<Variante> _varianteComboBox;
    /**
     * Kept so _initializeUI can hide the whole variante row when no variantes are given.
     */
    private Component _variantePanel;
    private JButton _validateButton;

    // ================================================================ Constructor

    PrescribedResultGeneratorDialog(final JFrame parent, final SimulationPresenter presenter, @Nullable VarianteVector variantes) {
        super(parent);
        _presenter = presenter;
        // A null variantes hides the variante selector and leaves its combo box empty.
        _initializeUI(variantes);
    }

    // ================================================================ Private

    @VisibleForTesting
    static boolean _isIntegerSeparatedByComa(String text) {
        // Serves as the code field's input predicate; blank or whitespace-only text is accepted so
        // the field can be emptied.
        if (text.trim().isEmpty()) {
            return true;
        }
        // Atomic groups match one run of digits, then any number of commas each followed by zero
        // or more digits, and the whole pattern is optional. For example, "12,5" and "12," pass,
        // while ",5", "1 2" and "1;2" fail, and "12,,5" passes here but later fails parsing in
        // _generateResult.
        String regex = "^(?:(?>\\d+)(?:,(?>\\d*))*)?$";
        return text.matches(regex);
    }

    private void _initializeUI(@Nullable VarianteVector variantes) {
        // DOCUMENT_MODAL blocks input to the parent's window hierarchy while the dialog is open.
        setModalityType(ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("prescribed_result_generator_dialog.title"));
        final JPanel pane = new JPanel(new BorderLayout());
        pane.add(_getContentPanel(), BorderLayout.CENTER);
        pane.add(_getButtonPanel(), BorderLayout.SOUTH);
        setContentPane(pane);

        // Without variantes the row is hidden and the combo box stays empty, so _generateResult
        // passes a null variante.
        if (variantes == null) {
            _variantePanel.setVisible(false);
        } else {
            // With a non-empty vector, the model preselects its first element.
            _varianteComboBox.setModel(new DefaultComboBoxModel<>(variantes.getVector()));
        }

        // pack runs after the variante row is hidden or filled, so the dialog size fits what is
        // shown.
        pack();
        // Must come after both panels exist, since it reads the code field and the validate
        // button; with an empty field, validate starts disabled.
        _updateButtonState();
    }

    private JPanel _getContentPanel() {
        final JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(_getParametersPanel());
        return contentPanel;
    }

    private JScrollPane _getParametersPanel() {
        final JScrollPane scrollPane = new JScrollPane();
        final JPanel parametersPanel = new JPanel();
        parametersPanel.setLayout(new BoxLayout(parametersPanel, BoxLayout.Y_AXIS));

        // Rows stack top to bottom in this order: variante, codes, gap, start.
        _variantePanel = _createVarianteCombobox();
        parametersPanel.add(_variantePanel);
        parametersPanel.add(_createBaliseListEditor());
        parametersPanel.add(_createGapPanel());
        parametersPanel.add(_createStartPanel());
        scrollPane.setViewportView(parametersPanel);
        return scrollPane;
    }

    private Component _createVarianteCombobox() {
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(new JLabel(L10n.getString("prescribed_result_generator_dialog.variante.label")), BorderLayout.WEST);

        _varianteComboBox = new JComboBox<>();
        panel.add(_varianteComboBox, BorderLayout.CENTER);
        return panel;
    }

    private Component _createBaliseListEditor() {
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));


        _baliseListTextField = new GCustomTextField(PrescribedResultGeneratorDialog::_isIntegerSeparatedByComa);

        // Every change to the document re-evaluates whether validate is enabled.
        _baliseListTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                _updateButtonState();
            }
        });
        _baliseListTextField.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 18));

        panel.add(new JLabel(L10n.getString("prescribed_result_generator_dialog.balise_list.label")), BorderLayout.NORTH);
        panel.add(_baliseListTextField, BorderLayout.CENTER);
        add(panel);

        // Création d'un UndoManager
        UndoManager undoManager = new UndoManager();
        // Records each edit of the field's document so the key bindings below can step back and
        // forward through them.
        _baliseListTextField.getDocument().addUndoableEditListener(undoManager);

        // Actions pour annuler/rétablir
        Action undoAction = new AbstractAction("Undo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The canUndo and canRedo checks keep the shortcuts from throwing when there is
                // nothing left to undo or redo.
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
            }
        };

        Action redoAction = new AbstractAction("Redo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
            }
        };

        // Associer les actions aux touches Ctrl+Z, Ctrl+Y et Ctrl+Maj+Z
        _baliseListTextField.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK),
                "undo"
        );
        _baliseListTextField.getActionMap().put("undo", undoAction);

        _baliseListTextField.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK),
                "redo"
        );
        _baliseListTextField.getActionMap().put("redo", redoAction);

        // A second keystroke is bound to the same "redo" key, reusing the action registered above.
        _baliseListTextField.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK),
                "redo"
        );


        return panel;
    }

    private void _updateButtonState() {
        // A field holding only spaces counts as empty and leaves validate disabled.
        _validateButton.setEnabled(!_baliseListTextField.getText().trim().isEmpty());
    }

    private JPanel _createGapPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.gap")));
        panel.add(_createGapMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createGapSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    private JSpinner _createGapMinuteSpinner() {
        // The model ranges over 0 to 59 in steps of 1, seeded from the static value. The "00"
        // pattern shows two digits, so 5 appears as 05.
        _gapMinuteSpinner = new JSpinner(new SpinnerNumberModel(_gapMinutes, 0, 59, 1));
        _gapMinuteSpinner.setEditor(new JSpinner.NumberEditor(_gapMinuteSpinner, "00"));
        _gapMinuteSpinner.addChangeListener((ChangeEvent e) -> _gapMinutes = (Integer) (((JSpinner) e.getSource()).getValue()));
        return _gapMinuteSpinner;
    }

    private JSpinner _createGapSecondSpinner() {
        // Same scheme as the minute spinner, starting from the static value (10 by default).
        _gapSecondSpinner = new JSpinner(new SpinnerNumberModel(_gapSeconds, 0, 59, 1));
        _gapSecondSpinner.setEditor(new JSpinner.NumberEditor(_gapSecondSpinner, "00"));
        _gapSecondSpinner.addChangeListener((ChangeEvent e) -> _gapSeconds = (Integer) (((JSpinner) e.getSource()).getValue()));
        return _gapSecondSpinner;
    }

    private JPanel _createStartPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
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
        // Hours range over 0 to 23; the minute and second start spinners below use 0 to 59.
        _startHourSpinner = new JSpinner(new SpinnerNumberModel(_startHours, 0, 23, 1));
        _startHourSpinner.setEditor(new JSpinner.NumberEditor(_startHourSpinner, "00"));
        _startHourSpinner.addChangeListener((ChangeEvent e) -> _startHours = (Integer) (((JSpinner) e.getSource()).getValue()));
        return _startHourSpinner;
    }

    private JSpinner _createStartMinuteSpinner() {
        _startMinuteSpinner = new JSpinner(new SpinnerNumberModel(_startMinutes, 0, 59, 1));
        _startMinuteSpinner.setEditor(new JSpinner.NumberEditor(_startMinuteSpinner, "00"));
        _startMinuteSpinner.addChangeListener((ChangeEvent e) -> _startMinutes = (Integer) (((JSpinner) e.getSource()).getValue()));
        return _startMinuteSpinner;
    }

    private JSpinner _createStartSecondSpinner() {
        _startSecondSpinner = new JSpinner(new SpinnerNumberModel(_startSeconds, 0, 59, 1));
        _startSecondSpinner.setEditor(new JSpinner.NumberEditor(_startSecondSpinner, "00"));
        _startSecondSpinner.addChangeListener((ChangeEvent e) -> _startSeconds = (Integer) (((JSpinner) e.getSource()).getValue()));
        return _startSecondSpinner;
    }

    private JPanel _getButtonPanel() {
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(_createValidateButton());
        buttonPanel.add(_createCancelButton());
        return buttonPanel;
    }

    private JButton _createValidateButton() {
        _validateButton = new JButton(L10n.getString("random_result_generator_dialog.validate"));
        // The dialog is disposed only after generation succeeds, so an unparsable code list leaves
        // it open with its input intact.
        _validateButton.addActionListener((ActionEvent e) -> {
            if (_generateResult()) {
                dispose();
            }
        });
        return _validateButton;
    }

    private boolean _generateResult() {
        // Start time and gap are carried as hour, minute and second fields set on 0 ms;
        // e.g. a gap of 1 min 30 s sets minutes 1 and seconds 30.
        long startTime = DateTimeUtils.setHoursToMilliseconds(0, (Integer) _startHourSpinner.getValue());
        startTime = DateTimeUtils.setMinutesToMilliseconds(startTime, (Integer) _startMinuteSpinner.getValue());
        startTime = DateTimeUtils.setSecondsToMilliseconds(startTime, (Integer) _startSecondSpinner.getValue());
        // The gap uses only minute and second fields, so it is at most 59 min 59 s.
        long timeGapBetweenBalises = DateTimeUtils.setMinutesToMilliseconds(0, (Integer) _gapMinuteSpinner.getValue());
        timeGapBetweenBalises = DateTimeUtils.setSecondsToMilliseconds(timeGapBetweenBalises, (Integer) _gapSecondSpinner.getValue());
        // Null when the variante row was hidden.
        Variante variante = (Variante) _varianteComboBox.getSelectedItem();

        final String baliseListString = _baliseListTextField.getText().trim();
        // split drops trailing empty strings, so "3,4," yields 3 and 4, but "3,,4" keeps an empty
        // middle piece.
        final String[] baliseList = baliseListString.split(",");
        final List<Integer> validatedBalises = new ArrayList<>();
        // on vérifie que tous les codes sont des entiers
        for (String balise : baliseList) {
            try {
                // parseInt rejects an empty piece and any number beyond int range, such as
                // 99999999999. Either one returns false before the presenter is called, with no
                // message to the user.
                validatedBalises.add(Integer.parseInt(balise));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // on génère le résultat
        _presenter.generatePrescribedResult(variante, Instant.ofEpochMilli(startTime), Duration.ofMillis(timeGapBetweenBalises), validatedBalises);

        // Reached only when every piece parsed: the start is passed as an Instant of its
        // millisecond value and the gap as a Duration, and true lets the validate handler dispose
        // the dialog.
        return true;
    }

    private JButton _createCancelButton() {
        final JButton cancelButton = new JButton(L10n.getString("cancel"));
        cancelButton.addActionListener((ActionEvent e) -> dispose());
        // Registers this button with the GDialog base as the dialog's cancel button; it disposes
        // without generating anything.
        setCancelButton(cancelButton);
        return cancelButton;
    }
}
