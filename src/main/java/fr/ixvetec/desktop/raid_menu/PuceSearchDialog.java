package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This class display a dialog box to search for a puce.
 */
@ExcludeFromJacocoGeneratedReport
final class PuceSearchDialog extends GDialog
{
	/**
	 * The callback to set the puce to search.
	 */
	private final transient Consumer<String> _updateCallback;
	/**
	 * The presenter.
	 */
	private final transient DesktopPresenter _presenter;
	/**
	 * The text field of the number to search.
	 */
	private JTextField _numberField;

	/**
	 * the error label of the puce to search.
	 */
	private JLabel _errorLabel;

	/**
	 * Create a new puce search dialog box.
	 *
	 * @param parent the parent frame
	 * @param presenter the presenter
	 * @param updateCallback the callback to set the number
	 */
	PuceSearchDialog(final JFrame parent, final DesktopPresenter presenter, final Consumer<String> updateCallback)
	{
		super(parent);
		_updateCallback = updateCallback;
		_presenter= presenter;
		_initializeUI();
	}

	/**
	 * Initialize the graphical user interface.
	 */
	private void _initializeUI()
	{
		// Modal, so the caller waits until a known puce is accepted or the user cancels.
		setModal(true);
		setTitle(L10n.getString("puce_search_dialog.title"));
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(_createSearchPanel(), BorderLayout.NORTH);
		// This call also creates _errorLabel. It must run before any click, or the Validate
		// listener would hit a null label.
		panel.add(_getErrorLabel(), BorderLayout.CENTER);
		panel.add(_createButtonPanel(), BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
	}

	/**
	 * Create the search panel.
	 *
	 * @return the panel of the search panel
	 */
	private JPanel _createSearchPanel()
	{
		final JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new JLabel(L10n.getString("puce_search_dialog.number")), BorderLayout.WEST);
		panel.add(_createTextFieldNumber(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Get the error label.
	 *
	 * @return a label containing errors
	 */
	private JComponent _getErrorLabel()
	{
		_errorLabel = new JLabel("");
		_errorLabel.setForeground(Color.RED);
		// pack() runs while the label is still empty. The fixed 300x30 size keeps room for a later
		// message without resizing the dialog.
		_errorLabel.setPreferredSize(new Dimension(300, 30));
		return _errorLabel;	}

	/**
	 * Create the text field for the number search.
	 *
	 * @return the text field with the number to search
	 */
	private JTextField _createTextFieldNumber()
	{
		_numberField = new JTextField();
		return _numberField;
	}

	/**
	 * Create the panel of buttons of the dialog box.
	 *
	 * @return the panel of buttons of the dialog box
	 */
	private JPanel _createButtonPanel()
	{
		final JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10,5));
		jPanel.add(_createValidateButton());
		jPanel.add(_createCancelButton());
		return jPanel;
	}

	/**
	 * Create the button to click for the number search.
	 *
	 * @return the button to click for the number search
	 */
	private JButton _createValidateButton()
	{
		final JButton button = new JButton(L10n.getString("puce_search_dialog.button"));
		button.addActionListener(_ -> {
			// Surrounding spaces are dropped, so input of only spaces counts as empty and gets
			// error1 without asking the presenter.
			final String puceNumber = _numberField.getText().trim();
			if (puceNumber.isEmpty()) {
				SwingGui.beep();
				_errorLabel.setText(L10n.getString("puce_search_dialog.error1"));
			} else if (_presenter.existPuce(puceNumber)) {
				_updateCallback.accept(puceNumber);
				dispose();
			} else {
				SwingGui.beep();
				_errorLabel.setText(L10n.getString("puce_search_dialog.error2"));
			}

		});
		setDefaultButton(button);
		return button;
	}

	/**
	 * Create the button to cancel the dialog box.
	 *
	 * @return the button to cancel the dialog box
	 */
	private JButton _createCancelButton()
	{
		final JButton button = new JButton(L10n.getString("cancel"));
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.addActionListener(_ -> dispose());
		setCancelButton(button);
		return button;
	}
}
