/*
 * Dialog that adds keyboard shortcuts through its root pane: Escape can press a given cancel
 * button or dispose the dialog, and Enter can press a default button. The bindings use the
 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map, so they fire wherever focus sits inside the
 * dialog.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Custom Dialog to simplify for example the use of the escape key in order to close the window
 */
@ExcludeFromJacocoGeneratedReport
public class GDialog extends JDialog
{
    /**
     * The constructors pass straight to JDialog. No shortcut exists until one of the methods below
     * is called.
     */
    public GDialog(final Window owner)
    {
        super(owner);
    }

    public GDialog(final Frame owner)
    {
        super(owner);
    }

    public GDialog(final Dialog owner)
    {
        super(owner);
    }

    public GDialog(final Frame owner, final String title, final boolean modal)
    {
        super(owner, title, modal);
    }

    /**
     * Add the Escape key to close the dialog through the cancel button given in the parameter.
     * @param button - To close the dialog without action
     */
    public final void setCancelButton(final JButton button)
    {
        // Both Escape methods bind the same keystroke in this map, so whichever of setCancelButton
        // and addCancelKey runs last decides what Escape does.
        final InputMap inputMap = this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        final ActionMap actionMap = this.getRootPane().getActionMap();

        // Define a key and a default action on this key
        final KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        final String dispatchWindowClosingActionMapKey = "WINDOW_CLOSING";

        // Associate the escape key to the defined action
        inputMap.put(escapeStroke, dispatchWindowClosingActionMapKey);

        // Do an action into the abstract listener
        final Action dispatchClosing = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // doClick runs the button's own action listeners, so Escape behaves exactly like
                // clicking the cancel button.
                button.doClick();
            }
        };

        // Add an action to the escape key
        actionMap.put(dispatchWindowClosingActionMapKey, dispatchClosing);
    }
    
    public final void addCancelKey(){
    	// Unlike setCancelButton, Escape here disposes the dialog directly and runs no button's
    	// listeners.
    	JRootPane rootPane = this.getRootPane();
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL");
        rootPane.getActionMap().put("CANCEL", new AbstractAction()
        {
			@Override
            public void actionPerformed(ActionEvent e)
            {
                GDialog.this.dispose();
            }
        });
    }

    /**
     * Link the 'ENTER' key to the input given in parameter. Of course, only one button can be linked
     * @param button - to link to ENTER key
     */
    public final void setDefaultButton(final JButton button)
    {
        // The root pane holds one default button, so a later call replaces the earlier one.
        this.getRootPane().setDefaultButton(button);
    }
}
