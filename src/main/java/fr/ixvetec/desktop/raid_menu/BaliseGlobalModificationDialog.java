package fr.ixvetec.desktop.raid_menu;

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
 * This class display a dialog box to modify all code of a balise.
 */
@ExcludeFromJacocoGeneratedReport
final class BaliseGlobalModificationDialog extends GDialog
{
	/**
	 * The callback to set the new selected number.
	 */
	private final transient BiConsumer<Integer, Integer> _updateCallback;
	/**
	 * The spinner of the old balise code to change.
	 */


	private JSpinner _oldSpinner;
	/**
	 * The spinner of the new balise code.
	 */
	private JSpinner _newSpinner;

	/**
	 * Create a new balise global modification dialog box.
	 *
	 * @param parent the parent frame
	 * @param updateCallback the callback to set the new selected number
	 */
	BaliseGlobalModificationDialog(final JFrame parent, final BiConsumer<Integer, Integer> updateCallback)
	{
		super(parent);
		_updateCallback = updateCallback;
		// Modal, so the opening call blocks until Validate or Cancel disposes the dialog.
		setModal(true);
		setTitle(L10n.getString("global_balise_modification.title"));
		_initializeUI();
	}

	/**
	 * Initialize the graphical user interface.
	 */
	private void _initializeUI()
	{
		final JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.add(_createOldAndNewPanel(), BorderLayout.CENTER);
		contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);
		setContentPane(contentPanel);
		// Runs after both panels are in place so the dialog is sized to hold the spinners and
		// buttons.
		pack();
	}

	/**
	 * Create the panel with the old and the new balise number spinner.
	 *
	 * @return the panel with the old and the new balise number spinner
	 */
	private JPanel _createOldAndNewPanel()
	{
		final JPanel contentPanel = new JPanel(new GridBagLayout());

		/* The old label */
		final GridBagConstraints oldLabelConstraints = new GridBagConstraints();
		oldLabelConstraints.gridx = 0;
		oldLabelConstraints.gridy = 1;
		oldLabelConstraints.anchor = GridBagConstraints.WEST;
		oldLabelConstraints.weightx = 0.0;
		oldLabelConstraints.insets = new Insets(5, 5, 5, 5);
		contentPanel.add(new JLabel(L10n.getString("global_balise_modification.old_label")), oldLabelConstraints);

		/* The old spinner */
		final GridBagConstraints oldSpinnerConstraints = new GridBagConstraints();
		oldSpinnerConstraints.gridx = 1;
		oldSpinnerConstraints.gridy = 1;
		oldSpinnerConstraints.weightx = 1.0;
		oldSpinnerConstraints.fill = GridBagConstraints.HORIZONTAL;
		oldSpinnerConstraints.insets = new Insets(5, 5, 5, 5);
		// The Validate listener reads this field, so it must be set before the dialog is shown.
		_oldSpinner = _createSpinner();
		contentPanel.add(_oldSpinner, oldSpinnerConstraints);

		/* The new label */
		final GridBagConstraints newLabelConstraints = new GridBagConstraints();
		newLabelConstraints.gridx = 0;
		newLabelConstraints.gridy = 2;
		newLabelConstraints.anchor = GridBagConstraints.WEST;
		newLabelConstraints.weightx = 0.0;
		newLabelConstraints.insets = new Insets(5, 5, 5, 5);
		contentPanel.add(new JLabel(L10n.getString("global_balise_modification.new_label")), newLabelConstraints);

		/* The new spinner */
		final GridBagConstraints newSpinnerConstraints = new GridBagConstraints();
		newSpinnerConstraints.gridx = 1;
		newSpinnerConstraints.gridy = 2;
		newSpinnerConstraints.weightx = 1.0;
		newSpinnerConstraints.fill = GridBagConstraints.HORIZONTAL;
		newSpinnerConstraints.insets = new Insets(5, 5, 5, 5);
		_newSpinner = _createSpinner();
		contentPanel.add(_newSpinner, newSpinnerConstraints);

		return contentPanel;
	}

	/**
	 * Create the spinner to choose the number.
	 *
	 * @return the spinner to choose the number
	 */
	private JSpinner _createSpinner()
	{
		// Both spinners share this range (31 to 500, step 1) and both start at 31. Validating
		// without touching them therefore passes equal codes and calls nothing.
		final SpinnerModel model = new SpinnerNumberModel(31, 31, 500, 1);
		return new JSpinner(model);
	}

	/**
	 * Create the panel of buttons of the dialog box.
	 *
	 * @return the panel of buttons of the dialog box
	 */
	private JPanel _createButtonPanel()
	{
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(_createValidateButton());
		panel.add(_createCancelButton());
		return panel;
	}

	/**
	 * Create the button to click to validate the selected number.
	 *
	 * @return the button to click to validate the selected number
	 */
	private JButton _createValidateButton()
	{
		final JButton button = new JButton(L10n.getString("global_balise_modification.validate"));
		button.addActionListener(_ -> {
			// The cast holds because the model was built from int values, so the spinner returns
			// an Integer.
			final int oldCode = (int)_oldSpinner.getValue();
			final int newCode = (int)_newSpinner.getValue();
			// Equal old and new codes are a no-op and skip the callback. The dialog closes either
			// way, so the caller learns nothing when they match.
			if (oldCode != newCode)
			{
				_updateCallback.accept(oldCode, newCode);
			}
			dispose();
		});
		// Registered through GDialog as the dialog's default button.
		setDefaultButton(button);
		return button;
	}

	/**
	 * Create the button to cancel the selection of a new number.
	 *
	 * @return the button to cancel the selection of a new number
	 */
	private JButton _createCancelButton()
	{
		final JButton button = new JButton(L10n.getString("cancel"));
		button.addActionListener(_ -> dispose());
		// Registered through GDialog as the dialog's cancel button. It only disposes, so the
		// callback never runs on cancel.
		setCancelButton(button);
		return button;
	}
}
