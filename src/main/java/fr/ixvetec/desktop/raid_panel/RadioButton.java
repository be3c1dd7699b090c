/*
 * Presents a boolean as two stacked, mutually exclusive radio buttons, where selecting the true
 * choice means true.
 */
package fr.ixvetec.desktop.raid_panel;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class RadioButton extends JPanel
{
	private final JRadioButton _buttonTrue;
	private final JRadioButton _buttonFalse;

	public RadioButton(final String falseLabel, final String trueLabel)
	{
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		final ButtonGroup buttonGroup = new ButtonGroup();
		final JRadioButton buttonFalse = new JRadioButton();
		// Preselecting the false button means isSelected returns false until the user or
		// setSelected picks the other one.
		buttonFalse.setSelected(true);
		buttonFalse.setText(falseLabel);
		buttonGroup.add(buttonFalse);
		add(buttonFalse);
		_buttonFalse = buttonFalse;
		_buttonTrue = new JRadioButton();
		_buttonTrue.setText(trueLabel);
		buttonGroup.add(_buttonTrue);
		add(_buttonTrue);
	}
	public void setSelected(final boolean value) {
		if (value)
			_buttonTrue.setSelected(true);
		else
			_buttonFalse.setSelected(true);
	}
	/**
	 * Only the true button is read, since the shared group lets just one stay selected.
	 */
	public boolean isSelected() {
		return _buttonTrue.isSelected();
	}
}
