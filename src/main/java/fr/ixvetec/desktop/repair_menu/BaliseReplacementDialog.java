/*
 * Asks for an old and a new balise code and passes them to the update callback, which performs the
 * replacement. Both spinners are built by _createSpinner with the same bounds and sit in a two-row
 * grid of label and field. Validating with two different codes calls the callback once and then
 * closes the dialog. Validating with equal codes, or cancelling, closes it without any call.
 */
package fr.ixvetec.desktop.repair_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.BiConsumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Dialog allowing to select a balise code to replace another balise code in all the raid.
 */
@ExcludeFromJacocoGeneratedReport
final class BaliseReplacementDialog extends GDialog {

	/**
	 * Called with the old code first and the new code second, and only when they differ.
	 */
	private final transient BiConsumer<Integer, Integer> _updateCallback;
	private JSpinner _oldSpinner;
	private JSpinner _newSpinner;

	BaliseReplacementDialog(final JFrame parent, final BiConsumer<Integer, Integer> updateCallback) {
		super(parent);
		_updateCallback = updateCallback;
		setModalityType(ModalityType.DOCUMENT_MODAL);
		setTitle(L10n.getString("global_balise_replacement.title"));
		_initializeUI();
	}

	private void _initializeUI() {
		final var contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.add(_createOldAndNewPanel(), BorderLayout.CENTER);
		contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);

		setContentPane(contentPanel);
		pack();
	}

	private JPanel _createOldAndNewPanel() {
		final var contentPanel = new JPanel(new GridBagLayout());

		// Labels sit in column 0 with no horizontal weight and spinners in column 1 with weight 1
		// and horizontal fill, so any extra width goes to the spinners; rows 1 and 2 put the old
		// code above the new one.
		final var c1 = new GridBagConstraints();
		{
			c1.gridx = 0;
			c1.gridy = 1;
			c1.anchor = GridBagConstraints.WEST;
			c1.weightx = 0.0;
			c1.insets = new Insets(5, 5, 5, 5);
			contentPanel.add(new JLabel(L10n.getString("global_balise_replacement.old_label")), c1);

			final var c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 1;
			c2.weightx = 1.0;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.insets = new Insets(5, 5, 5, 5);
			_oldSpinner = _createSpinner();
			contentPanel.add(_oldSpinner, c2);
		}

		final var c3 = new GridBagConstraints();
		{
			c3.gridx = 0;
			c3.gridy = 2;
			c3.anchor = GridBagConstraints.WEST;
			c3.weightx = 0.0;
			c3.insets = new Insets(5, 5, 5, 5);
			contentPanel.add(new JLabel(L10n.getString("global_balise_replacement.new_label")), c3);

			final var c4 = new GridBagConstraints();
			c4.gridx = 1;
			c4.gridy = 2;
			c4.weightx = 1.0;
			c4.fill = GridBagConstraints.HORIZONTAL;
			c4.insets = new Insets(5, 5, 5, 5);
			_newSpinner = _createSpinner();
			contentPanel.add(_newSpinner, c4);
		}

		return contentPanel;
	}

	private JSpinner _createSpinner() {
		// Each spinner starts at 1 and is limited to 1..500 in steps of 1; because the model is
		// built from ints its values are Integers, which the casts in the validate handler depend
		// on.
		final SpinnerModel model = new SpinnerNumberModel(1, 1, 500, 1);
		return new JSpinner(model);
	}

	private JPanel _createButtonPanel() {
		final var panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(_createValidateButton());
		panel.add(_createCancelButton());
		return panel;
	}

	private JButton _createValidateButton() {
		final var button = new JButton(L10n.getString("global_balise_replacement.validate"));
		button.addActionListener(_a -> {
			final int oldCode = (Integer) _oldSpinner.getValue();
			final int newCode = (Integer) _newSpinner.getValue();
			// Replacing a code by itself would change nothing, so old 12 and new 12 skip the
			// callback but still close the dialog.
			if (oldCode != newCode) {
				_updateCallback.accept(oldCode, newCode);
			}
			dispose();
		});
		setDefaultButton(button);
		return button;
	}

	private JButton _createCancelButton() {
		final var button = new JButton(L10n.getString("cancel"));
		button.addActionListener(_a -> dispose());
		setCancelButton(button);
		return button;
	}
}
