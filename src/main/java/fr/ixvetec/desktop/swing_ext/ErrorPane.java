/*
 * Shows modal error dialogs for an ErrorCode, always on the Swing event thread. The title is the
 * localised error text formatted with the code number. The body comes from the code's message key
 * or, when it has none, from the raw arguments.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

@ExcludeFromJacocoGeneratedReport
public final class ErrorPane
{
    private ErrorPane()
    {
    }

    /**
     * Parents the dialog on the application's root frame.
     */
    public static void show(ErrorCode errorCode, Object... message)
    {
        show(SwingGui.getRootFrame(), errorCode, message);
    }

    /**
     * Show an error message
     * @param parent - the parent frame
     * @param errorCode - the error code for the message title
     * @param arguments - error message
     */
    public static void show(final Component parent, final ErrorCode errorCode, Object... arguments)
    {
        // A call from another thread is queued on the event thread with the same arguments and
        // returns at once, so the caller never waits for the dialog to close.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(() -> show(parent, errorCode, arguments));
            return;
        }

        String message;
        if (errorCode.getMessageKey() == null)
        {
            // With a null key, a single argument is shown through its toString, and any other
            // count is printed as a list: arguments "a" and 3 give "[a, 3]", and no arguments give
            // "[]".
            if (arguments.length == 1)
            {
                message = arguments[0].toString();
            }
            else
            {
                message = Arrays.toString(arguments);
            }
        }
        else
        {
            message = L10n.getString(errorCode.getMessageKey(), arguments);
        }

        final String title = L10n.getString("error", errorCode.getCode());
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Show an error message
     * @param errorCode - the error code for the message title
     * @param message - the error message
     */
    public static void showLargeMessage(final ErrorCode errorCode, final String message)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(() -> showLargeMessage(errorCode, message));
            return;
        }

        final String title = L10n.getString("error", errorCode.getCode());
        // The following textArea has been configured to display pretty message to the user
        final JTextArea textArea = new JTextArea(L10n.getString(errorCode.getMessageKey(), message), 6, 50);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setBorder(null);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        JOptionPane.showMessageDialog(SwingGui.getRootFrame(), new JScrollPane(textArea), title, JOptionPane.ERROR_MESSAGE);
    }
}
