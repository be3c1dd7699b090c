/*
 * Dialog that creates a numbered series of variantes from one base name. The user picks a start
 * and an end index on two spinners. Their listeners keep end above start. Validation builds one
 * Variante per index and checks each name against the presenter's raid. It either reports the
 * first clash and stays open, or hands the whole list to the callback and closes. The start
 * spinner's listener reads the end spinner, so both must exist before any user change;
 * _createStartAndEndPanel builds them in that order.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

@ExcludeFromJacocoGeneratedReport
public final class MultipleVarianteEditor extends GDialog {
    /**
     * Receives the list only when every generated name is free. It is never called on cancel or
     * after a clash.
     */
    private final transient Consumer<List<Variante>> _updateCallback;
    private final transient DesktopPresenter _presenter;
    private final String _baseName;
    /**
     * Reused across attempts: cleared at the start of each validation and passed as-is to the
     * callback. After a clash it may hold a partial series until the next attempt clears it.
     */
    private final List<Variante> _listVariante = new ArrayList<>();
    private JSpinner _startSpinner;
    private JSpinner _endSpinner;
    private JTextPane _errorLabel;

    public MultipleVarianteEditor(JFrame parent, DesktopPresenter presenter, String baseName, Consumer<List<Variante>> updateCallback) {
        super(parent);

        setModalityType(ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("multiple_variante_editor.title"));

        _updateCallback = updateCallback;
        _presenter = presenter;
        _baseName = baseName;

        _initializeUI();
    }

    private void _initializeUI() {
        JPanel contentPanel = new JPanel(new BorderLayout());

        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        contentPanel.add(_createTitleLabel(), BorderLayout.NORTH);
        contentPanel.add(_createStartAndEndPanel(), BorderLayout.CENTER);
        contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);

        setContentPane(contentPanel);
        pack();
    }

    private JPanel _createErrorPanel() {
        JPanel panelError = new JPanel(new FlowLayout(FlowLayout.LEFT));

        _errorLabel = new JTextPane();
        _errorLabel.setForeground(Color.red);

        // Keeps the natural height but fixes the width at 300 pixels, so a long error message does
        // not resize the dialog.
        Dimension  preferredSize = _errorLabel.getPreferredSize();
        preferredSize.width = 300;
        _errorLabel.setPreferredSize(preferredSize);

        panelError.add(_errorLabel);
        return panelError;
    }

    private JPanel _createButtonPanel() {
        JPanel  panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        panel.add(_createValidateButton());
        panel.add(_createCancelButton());

        return panel;
    }

    private JButton _createCancelButton() {
        JButton button =  new JButton(L10n.getString("cancel"));

        button.addActionListener(event -> this.dispose());

        setCancelButton(button);
        return button;
    }

    private JButton _createValidateButton() {
        JButton button = new JButton(L10n.getString("multiple_variante_editor.validate"));

        button.addActionListener(event -> {
            // Drops variantes built by an earlier attempt that stopped on a clash.
            _listVariante.clear();

            int start = (Integer) _startSpinner.getValue();
            int end = (Integer) _endSpinner.getValue();

            // The range is inclusive and each name is _baseName, a dash, then the index. With base
            // "A", start 3 and end 5 this gives.
            for (int i = start; i <= end; i++) {
                String varianteName = _baseName + "-" + i;
                Variante  variante = new Variante(varianteName);

                // Names are checked one at a time. The first name already used in the raid stops
                // the whole series, so no part of it reaches the callback.
                if (_presenter.getRaid().existsAnotherVarianteWithSameName(variante, varianteName)) {
                    SwingGui.beep();

                    _errorLabel.setText(L10n.getString("multiple_variante_editor.error", varianteName));
                    // Leaves the dialog open with the error shown. Variantes built so far in this
                    // attempt stay in the list but are never delivered.
                    return;
                }
                
                _listVariante.add(variante);
            }

            // Callback
            _updateCallback.accept(_listVariante);
            this.dispose();
        });

        setDefaultButton(button);
        return button;
    }

    private JPanel _createStartAndEndPanel() {
        JPanel centerPanel = new JPanel();

        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.add(_createStartPanel());
        centerPanel.add(_createEndPanel());
        centerPanel.add(_createErrorPanel());

        return centerPanel;
    }

    private JPanel _createStartPanel() {
        JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel startLabel = new JLabel(L10n.getString("multiple_variante_editor.start_label"));
        startPanel.add(startLabel);

        SpinnerModel model = new SpinnerNumberModel(1,
                1,
                98,
                1);

        _startSpinner = new JSpinner(model);
        _startSpinner.addChangeListener(event -> {
            // When start reaches or passes end, end is pushed to start plus one. For example,
            // moving start from 4 to 6 while end is 5 sets end to 7.
            if ((Integer) _startSpinner.getValue() >= (Integer) _endSpinner.getValue()) {
                _endSpinner.setValue((Integer) _startSpinner.getValue() + 1);
            }
        });

        startPanel.add(_startSpinner);
        return startPanel;
    }

    private JPanel _createEndPanel() {
        JPanel endPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel endLabel = new JLabel(L10n.getString("multiple_variante_editor.end_label"));
        endPanel.add(endLabel);

        // End ranges from 1 to 99 and start from 1 to 98, so end can always sit above start. End
        // starts at 2, so the default series is base-1 and base-2.
        SpinnerModel model = new SpinnerNumberModel(2,
                1,
                99,
                1);
        _endSpinner = new JSpinner(model);
        // The same rule, seen from the end spinner: lowering end to 3 while start is 3 sets it
        // back to 4, so end is never left at or below start. The nested setValue fires this
        // listener again, but the condition is then false, so the recursion stops.
        _endSpinner.addChangeListener(event -> {
            if ((Integer) _startSpinner.getValue() >= (Integer) _endSpinner.getValue()) {
                _endSpinner.setValue((Integer) _startSpinner.getValue() + 1);
            }
        });
        endPanel.add(_endSpinner);

        return endPanel;
    }

    private JPanel _createTitleLabel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        panel.add(new JLabel(L10n.getString("multiple_variante_editor.label")));
        return panel;
    }
}
