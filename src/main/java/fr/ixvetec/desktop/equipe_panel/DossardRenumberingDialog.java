/*
 * Collects a prefix, a start number and a suffix for renumbering dossards in a document-modal
 * dialog, then passes them to a callback supplied by the caller. The constructor builds the form
 * and the two buttons, then packs the dialog. The validate button trims both texts, reads the
 * spinner and delivers the values as a three-element array before closing. The cancel button
 * closes the dialog without calling the callback.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

@ExcludeFromJacocoGeneratedReport
final class DossardRenumberingDialog extends GDialog {

    /**
     * Receives an array ordered as prefix String, start number Integer, suffix String, once for
     * each click on the validate button.
     */
    private final transient Consumer<Object[]> _updateCallback;

    private JSpinner _numberingSpinner;
    private JTextField _prefixTextField, _suffixTextField;



    DossardRenumberingDialog(JFrame parent, Consumer<Object[]> updateCallback) {
        super(parent);
        _updateCallback = updateCallback;

        _initializeUI();
    }


    private void _initializeUI() {
        // Document-modal blocks input only to windows of the parent's document, not to other
        // top-level windows.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("dossard_dialog.title"));

        final JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(_createContentPanel(), BorderLayout.NORTH);
        contentPane.add(_createButtonPanel(), BorderLayout.SOUTH);

        setContentPane(contentPane);
        pack();
    }


    private JPanel _createContentPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Zero rows with two columns lets the grid add rows as needed, pairing each right-aligned
        // label with its field, with 3-pixel gaps.
        final JPanel gridPanel = new JPanel(new GridLayout(0, 2, 3, 3));

        final JLabel label1 = new JLabel(L10n.getString("dossard_dialog.prefix"));
        label1.setHorizontalAlignment(SwingConstants.RIGHT);
        gridPanel.add(label1);
        _prefixTextField = new JTextField(8);
        gridPanel.add(_prefixTextField);

        final JLabel label2 = new JLabel(L10n.getString("dossard_dialog.start_number"));
        label2.setHorizontalAlignment(SwingConstants.RIGHT);
        gridPanel.add(label2);
        // Initial value 1, bounded from 1 to 10000 in steps of 1, so the number passed to the
        // callback stays in that range.
        _numberingSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
        gridPanel.add(_numberingSpinner);

        final JLabel label3 = new JLabel(L10n.getString("dossard_dialog.suffix"));
        label3.setHorizontalAlignment(SwingConstants.RIGHT);
        gridPanel.add(label3);
        _suffixTextField = new JTextField(8);
        gridPanel.add(_suffixTextField);

        panel.add(gridPanel);

        return panel;
    }


    private JPanel _createButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());

        return panel;
    }


    private JButton _createValidateButton() {
        final JButton button = new JButton(L10n.getString("dossard_dialog.validate_button"));
        button.addActionListener(event -> {
            final String prefix = _prefixTextField.getText().trim();
            // The model was built from int arguments, so its value is an Integer that unboxes
            // here.
            final int dossardNumber = (int) _numberingSpinner.getValue();
            final String suffix = _suffixTextField.getText().trim();
            // For prefix " A- ", start 5 and an empty suffix, this delivers {"A-", 5, ""}; how the
            // numbering is applied is left to the callback.
            _updateCallback.accept(new Object[] {prefix, dossardNumber, suffix});
            dispose();
        });
        setDefaultButton(button);

        return button;
    }


    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        // Cancel only disposes the dialog, so the callback is never invoked.
        button.addActionListener(event -> dispose());
        setCancelButton(button);

        return button;
    }
}
