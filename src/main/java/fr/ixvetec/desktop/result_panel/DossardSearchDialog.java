/*
 * Shows a small dialog where the user types a bib string and confirms it against the list passed
 * to the constructor. The constructor stores the list and the callback, builds the controls and
 * then centres the dialog on the parent. The select button is enabled only while the field holds
 * text. On confirmation, the index of the first entry that equals the text is sent to the callback
 * and the dialog closes; if nothing matches, it beeps and stays open.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

class DossardSearchDialog extends GDialog {

    private final List<String> _dossards;
    private final transient Consumer<Integer> _updateCallback;
    private JTextField _textField;

    /**
     * The UI is built before setLocationRelativeTo because pack() inside _initializeUI fixes the
     * size that centring relies on.
     */
    DossardSearchDialog(JFrame parent, List<String> dossards, Consumer<Integer> updateCallback) {
        super(parent);
        _dossards = dossards;
        _updateCallback = updateCallback;
        _initializeUI();
        this.setLocationRelativeTo(parent);
    }

    void _initializeUI() {
        setTitle(L10n.getString("dossard_search.search.title"));

        _textField = new JTextField();

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        this.getContentPane().add(panel);

        JPanel fieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fieldPanel.add(new JLabel(L10n.getString("dossard_search.search.label")));
        _textField.setColumns(10);
        fieldPanel.add(_textField);
        panel.add(fieldPanel);


        panel.add(Box.createVerticalStrut(20));

        final JButton selectButton = new JButton(L10n.getString("dossard_search.search.button"));
        selectButton.addActionListener(e -> _validateSelection());
        _textField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
                                                        @Override
                                                        public void perform() {
                                                            // The button state is recomputed on each text
                                                            // change, so clearing the field disables it again.
                                                            selectButton.setEnabled(!_textField.getText().isEmpty());
                                                        }
                                                    }
        );
        setDefaultButton(selectButton);
        // The button starts disabled because the field starts empty and the listener only reacts
        // to later edits.
        selectButton.setEnabled(false);
        panel.add(selectButton);

        pack();
        _textField.requestFocusInWindow();
        this.setResizable(false);
        // DOCUMENT_MODAL blocks input to the parent frame's windows while this dialog is shown.
        this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    }

    /**
     * The linear search needs an exact, case-sensitive match with no trimming. With entries ["12",
     * "7"], the text "7" sends 1 to the callback, while " 7" only beeps.
     */
    private void _validateSelection() {
        int index = -1;
        for (int i = 0; i < _dossards.size(); i++) {
            if (_dossards.get(i).equals(_textField.getText())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            _updateCallback.accept(index);
            dispose();
        } else {
            SwingGui.beep();
        }
    }

}
