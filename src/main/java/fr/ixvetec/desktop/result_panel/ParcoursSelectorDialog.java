/*
 * Builds a dialog with one unchecked checkbox per parcours name and returns the names the user
 * checked. The OK handler copies the checked labels into _selectedParcours and marks the dialog
 * accepted before disposing it, while Cancel only disposes it. The static show method creates,
 * centers and displays the dialog, then reads the selection right after setVisible returns. It
 * therefore relies on that call blocking until the dialog closes.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Show a parcours selector for the user to select parcours in.
 */
@ExcludeFromJacocoGeneratedReport
final class ParcoursSelectorDialog extends GDialog {

    /**
     * Filled only by the OK handler, so it stays empty until the user validates.
     */
    private final List<String> _selectedParcours = new ArrayList<>();
    private final JPanel _checkBoxPanel;
    /**
     * Stays false on Cancel or any other way of closing, which makes getSelectedParcours return an
     * empty list.
     */
    private boolean _accepted = false;

    /**
     * Construct dialog based on a list of parcours names
     *
     * @param frame   Calling window
     * @param parcoursNames List of the name of the parcours to select
     */
    public ParcoursSelectorDialog(
        final JFrame frame,
        final List<String> parcoursNames
    ) {
        super(frame, L10n.getString("result_view.detailed_result.parcours_selector.title"), true);

        _checkBoxPanel = new JPanel();
        _checkBoxPanel.setLayout(new BoxLayout(_checkBoxPanel, BoxLayout.Y_AXIS));
        _checkBoxPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Checkboxes are added in list order, so the selection comes back in that same order.
        // Duplicate names give duplicate checkboxes, and both are returned if both are checked.
        for (String name : parcoursNames) {
            _checkBoxPanel.add(new JCheckBox(name, false));
        }

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton(L10n.getString("validate"));
        okButton.addActionListener(e -> {
            // Cleared first so the list holds only the boxes checked at the moment of validation.
            _selectedParcours.clear();
            for (final Component child : _checkBoxPanel.getComponents()) {
                if (child instanceof JCheckBox && ((JCheckBox) child).isSelected()) {
                    _selectedParcours.add(((JCheckBox) child).getText());
                }
            }
            _accepted = true;
            dispose();
        });
        setDefaultButton(okButton);
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton(L10n.getString("cancel"));
        cancelButton.addActionListener(e -> dispose());
        setCancelButton(cancelButton);
        buttonPanel.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(_checkBoxPanel);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Sets a floor of 320x100 pixels before pack sizes the dialog to its content.
        setMinimumSize(new Dimension(320, 100));
        pack();
    }

    /**
     * Get the list of the selected parcours
     *
     * @return list with the selected parcours names
     */
    public List<String> getSelectedParcours() {
        // Returns an empty list rather than a partial choice when the dialog was not validated.
        // For example, checking two boxes and then pressing Cancel gives an empty list.
        if (_accepted) {
            return _selectedParcours;
        } else {
            return new ArrayList<>();
        }
    }


    /**
     * Show dialog.
     *
     * @param frame        Parent frame.
     * @param parcoursNames List of parcours names to select.
     * @return List of selected parcours names.
     */
    public static List<String> show(
        final JFrame frame,
        final List<String> parcoursNames
    ) {
        ParcoursSelectorDialog dialog = new ParcoursSelectorDialog(frame, parcoursNames);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        return dialog.getSelectedParcours();
    }
}
