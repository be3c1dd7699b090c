package fr.ixvetec.utils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * This class provides all the needed tools to our dialogs, it handle the pressing of Enter and Echap.
 */
public class GDialog extends JDialog
{
	public GDialog(Frame owner)
	{
		super(owner);
	}

	public GDialog(Dialog owner)
	{
		super(owner);
	}

	public GDialog() {}

	// Maps the given button to the Escape key.
	public final void setCancelButton(JButton button)
	{
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog has focus.
		final InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		final ActionMap actionMap = getRootPane().getActionMap();

		final KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		final String dispatchWindowClosingActionMapKey = "WINDOW_CLOSING";

		inputMap.put(escapeStroke, dispatchWindowClosingActionMapKey);
		final Action dispatchClosing = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// doClick runs the button's own listeners, so Escape behaves exactly like pressing
				// the cancel button. "WINDOW_CLOSING" is only the action map key.
				button.doClick();
			}
		};

		actionMap.put(dispatchWindowClosingActionMapKey, dispatchClosing);
	}

	// Maps the given button to the Enter key.
	public final void setDefaultButton(JButton button)
	{
		// The root pane triggers this button when Enter is pressed.
		getRootPane().setDefaultButton(button);
	}
}
// end class GDialog
