/*
 * Modal dialog that asks for the automatic backup frequency in minutes and returns it, or zero on
 * cancel. The validate button copies the spinner value into the shared answer and disposes the
 * dialog. Because the dialog is modal, setVisible in showDialog blocks until that dispose, and
 * only then is the answer read.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

@ExcludeFromJacocoGeneratedReport
final class FrequencyDialog extends GDialog {

  /**
   * Starts at zero, so showDialog returns zero unless the validate button ran, for example when
   * the window is simply closed.
   */
  final AtomicInteger _answer = new AtomicInteger(0);

  FrequencyDialog(final JFrame parent, final int backupFrequencyInMn) {
    super(parent, L10n.getString("file_panel.auto_save.title"), true);

    // Réglage comme dialog modal
    setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

    // Panel principal
    final JPanel main_panel = new JPanel(new BorderLayout());

    // Panel contenant la configuration de la fréquence de sauvegarde automatique.
    final JPanel slide_groupe_panel = new JPanel();
    final JSpinner backup_frequency_spinner = new JSpinner();
    // Range is 1 to 59 with step 1, and the caller's value must lie in it or the
    // SpinnerNumberModel constructor throws IllegalArgumentException; passing 5 shows 5.
    backup_frequency_spinner.setModel(new SpinnerNumberModel(backupFrequencyInMn, 1, 59, 1));
    slide_groupe_panel.add(new JLabel(L10n.getString("file_panel.auto_save.label")));
    slide_groupe_panel.add(backup_frequency_spinner);
    slide_groupe_panel.add(new JLabel(L10n.getString("file_panel.auto_save.unit")));

    // Ajout à la zone centrale
    main_panel.add(slide_groupe_panel, BorderLayout.CENTER);

    // Panel avec les boutons annuler/valider.
    final JPanel button_panel = new JPanel();
    final JButton button_valid = new JButton(L10n.getString("file_panel.auto_save.button1"));
    button_valid.addActionListener(e -> {
      // The model holds Integer values, so the cast holds, and a validated answer is always
      // between 1 and 59, never the zero used for cancel.
      _answer.set((Integer) backup_frequency_spinner.getValue());
      dispose();
    });
    setDefaultButton(button_valid);
    button_panel.add(button_valid);

    final JButton button_cancel = new JButton(L10n.getString("file_panel.auto_save.button2"));
    button_cancel.setHorizontalTextPosition(SwingConstants.CENTER);
    button_cancel.addActionListener(e -> {
      _answer.set(0);
      dispose();
    });
    // Réglage du bouton comme bouton d'annulation, renvoyant zéro.
    setCancelButton(button_cancel);
    button_panel.add(button_cancel);

    // Ajout de la zone avec les boutons en zone basse.
    main_panel.add(button_panel, BorderLayout.SOUTH);
    getContentPane().add(main_panel);
    pack();
  }

  int showDialog() {
    setLocationRelativeTo(this);
    setVisible(true);
    // Reached only after the dialog is disposed, since setVisible blocks for a modal dialog.
    return _answer.get();
  }
}
