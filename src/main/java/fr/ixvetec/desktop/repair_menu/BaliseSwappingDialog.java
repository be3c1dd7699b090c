/*
 * Asks for two balise codes and passes them to the update callback, which swaps them. Two
 * identically bounded spinners sit in a two-row label and field grid, and the validate handler
 * reads them in order, first then second. A differing pair triggers exactly one callback before
 * the dialog closes. An equal pair, or cancel, closes the dialog without calling back.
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
 * Dialog allowing to select two balise codes to swap in all the raid.
 */
@ExcludeFromJacocoGeneratedReport
final class BaliseSwappingDialog extends GDialog {

	/**
	 * Receives the first and second spinner values in that order, and is invoked only when they
	 * differ.
	 */
	private final transient BiConsumer<Integer, Integer> _updateCallback;
	private JSpinner _firstCodeSpinner;
	private JSpinner _secondCodeSpinner;

	BaliseSwappingDialog(final JFrame parent, final BiConsumer<Integer, Integer> updateCallback) {
		super(parent);
		_updateCallback = updateCallback;
		setModalityType(ModalityType.DOCUMENT_MODAL);
		setTitle(L10n.getString("global_balise_swapping.title"));
		_initializeUI();
	}

	private void _initializeUI() {
		final var contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.add(_createSpinnerPanel(), BorderLayout.CENTER);
		contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);

		setContentPane(contentPanel);
		pack();
	}

	private JPanel _createSpinnerPanel() {
		final var contentPanel = new JPanel(new GridBagLayout());

		// Column 0 holds fixed-width labels and column 1 the spinners, which take all extra width
		// through weight 1 and horizontal fill; rows 1 and 2 keep the first code above the second.
		final var c1 = new GridBagConstraints();
		{
			c1.gridx = 0;
			c1.gridy = 1;
			c1.anchor = GridBagConstraints.WEST;
			c1.weightx = 0.0;
			c1.insets = new Insets(5, 5, 5, 5);
			contentPanel.add(new JLabel(L10n.getString("global_balise_swapping.old_label")), c1);

			final var c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 1;
			c2.weightx = 1.0;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.insets = new Insets(5, 5, 5, 5);
			_firstCodeSpinner = _createSpinner();
			contentPanel.add(_firstCodeSpinner, c2);
		}

		final var c3 = new GridBagConstraints();
		{
			c3.gridx = 0;
			c3.gridy = 2;
			c3.anchor = GridBagConstraints.WEST;
			c3.weightx = 0.0;
			c3.insets = new Insets(5, 5, 5, 5);
			contentPanel.add(new JLabel(L10n.getString("global_balise_swapping.new_label")), c3);

			final var c4 = new GridBagConstraints();
			c4.gridx = 1;
			c4.gridy = 2;
			c4.weightx = 1.0;
			c4.fill = GridBagConstraints.HORIZONTAL;
			c4.insets = new Insets(5, 5, 5, 5);
			_secondCodeSpinner = _createSpinner();
			contentPanel.add(_secondCodeSpinner, c4);
		}

		return contentPanel;
	}

	private JSpinner _createSpinner() {
		// Codes are bounded to 1..500 with a start of 1 and a step of 1; the int-based model
		// yields Integer values, which the validate handler casts directly.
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
		final var button = new JButton(L10n.getString("global_balise_swapping.validate"));
		button.addActionListener(_a -> {
			final int code1 = (Integer) _firstCodeSpinner.getValue();
			final int code2 = (Integer) _secondCodeSpinner.getValue();
			// Swapping a code with itself is a no-op, so picking 7 and 7 skips the callback yet
			// still disposes the dialog.
			if (code1 != code2) {
				_updateCallback.accept(code1, code2);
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
