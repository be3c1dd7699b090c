/*
 * Modal dialog that creates or edits a Raideur's last and first name. The constructor builds the
 * UI, picks the title and button label by the creation flag, fills the fields and disables the
 * validate button. Document listeners on both fields enable the button again once either trimmed
 * name is non-empty. Validating writes the trimmed names into the same Raideur object, passes it
 * to the callback and closes the dialog. Cancel only closes it, leaving the object unchanged.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.custom_widget.AbstractTextFieldListener;
import fr.ixvetec.model.equipe.Raideur;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.utils.GDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
final class RaideurEditor extends GDialog {

	private final transient Consumer<Raideur> _updateCallback;
	private final transient Raideur _raideur;
	/**
	 * Selects only the title and the validate-button label; validating behaves the same in both
	 * modes.
	 */
	private final boolean _creationFlag;

	private JTextField _lastnameTextField;
	private JTextField _firstnameTextField;
	private JButton _validationButton;

	public RaideurEditor(JFrame parent, Raideur raideur, Consumer<Raideur> updateCallback, boolean creationFlag) {
		super(parent);
		_raideur = raideur;
		_updateCallback = updateCallback;
		_creationFlag = creationFlag;

		// Must run before the fields are filled, because it creates the fields and the button that
		// their listeners dereference.
		_initializeUI();

		if (_creationFlag) {
			setTitle(L10n.getString("raid_dialog.title1"));
		} else {
			setTitle(L10n.getString("raid_dialog.title2"));
		}
		_lastnameTextField.setText(_raideur.getLastname());
		_firstnameTextField.setText(_raideur.getFirstname());
		// Filling the fields fires the listeners, which would enable the button for a prefilled
		// name. Disabling it afterwards means nothing can be validated until the user edits a
		// field.
		_validationButton.setEnabled(false);
	}

	private void _initializeUI() {
		// Being modal, a caller's setVisible(true) blocks until the dialog is disposed.
		setModal(true);
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(_createContentPanel(), BorderLayout.CENTER);
		contentPane.add(_createButtonPanel(), BorderLayout.SOUTH);
		setContentPane(contentPane);
		pack();
	}

	private JPanel _createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(_createIdentificationPanel());
		return panel;
	}

	private JPanel _createIdentificationPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		// Labels sit right-aligned in column 0 with no extra width. Each field spans columns 1 to
		// 3, with weightx 1 and horizontal fill, so the fields take all extra width.
		GridBagConstraints c11 = new GridBagConstraints();
		c11.gridy = 0;
		c11.gridx = 0;
		c11.anchor = GridBagConstraints.LINE_END;
		c11.weightx = 0;
		c11.ipadx = 5;
		panel.add(new JLabel(L10n.getString("lastname")), c11);

		GridBagConstraints c12 = new GridBagConstraints();
		c12.gridy = 0;
		c12.gridx = 1;
		c12.anchor = GridBagConstraints.LINE_START;
		c12.weightx = 1;
		c12.gridwidth = 3;
		c12.fill = GridBagConstraints.HORIZONTAL;
		panel.add(_createLastnameTextField(), c12);

		GridBagConstraints c21 = new GridBagConstraints();
		c21.gridy = 1;
		c21.gridx = 0;
		c21.anchor = GridBagConstraints.LINE_END;
		c21.weightx = 0;
		c21.ipadx = 5;
		panel.add(new JLabel(L10n.getString("firstname")), c21);

		GridBagConstraints c22 = new GridBagConstraints();
		c22.gridy = 1;
		c22.gridx = 1;
		c22.anchor = GridBagConstraints.LINE_START;
		c22.weightx = 1;
		c22.gridwidth = 3;
		c22.fill = GridBagConstraints.HORIZONTAL;
		panel.add(_createFirstnameTextField(), c22);

		return panel;
	}

	private JTextField _createLastnameTextField() {
		_lastnameTextField = new JTextField();
		// Both fields trigger the same completeness check on every insertion or removal.
		_lastnameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {

			@Override
			public void perform() {
				_enableValidateButtonIfSettingsCompleted();
			}
		});
		return _lastnameTextField;
	}

	private JTextField _createFirstnameTextField() {
		_firstnameTextField = new JTextField();
		_firstnameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {

			@Override
			public void perform() {
				_enableValidateButtonIfSettingsCompleted();
			}
		});
		return _firstnameTextField;
	}

	private JPanel _createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		panel.add(_createValidateButton());
		panel.add(_createCancelButton());
		return panel;
	}

	private JButton _createValidateButton() {
		if (_creationFlag) {
			_validationButton = new JButton(L10n.getString("raid_dialog.button.label1"));
		} else {
			_validationButton = new JButton(L10n.getString("raid_dialog.button.label2"));
		}
		_validationButton.addActionListener((ActionEvent event) -> {
			// Updates the passed Raideur in place before the callback, so every holder of that
			// object sees the new names.
			_raideur.setLastname(_lastnameTextField.getText().trim());
			_raideur.setFirstname(_firstnameTextField.getText().trim());
			_updateCallback.accept(_raideur);
			dispose();
		});
		this.setDefaultButton(_validationButton);
		return _validationButton;
	}

	private JButton _createCancelButton() {
		JButton button = new JButton(L10n.getString("cancel"));
		button.addActionListener(event -> dispose());
		this.setCancelButton(button);
		return button;
	}

	/**
	 * Enabled when at least one trimmed name is non-empty. For example, a last name of "  " with a
	 * first name of "Ana" enables the button, while two blank fields disable it.
	 */
	private void _enableValidateButtonIfSettingsCompleted() {
		_validationButton.setEnabled(
			!_firstnameTextField.getText().trim().isEmpty() ||
			!_lastnameTextField.getText().trim().isEmpty()
		);
	}
}
