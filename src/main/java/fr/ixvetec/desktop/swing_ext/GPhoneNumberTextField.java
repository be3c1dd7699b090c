/*
 * Formatted text field for phone numbers whose mask comes from the phone_number.mask localisation
 * key. Losing focus commits the edited value, and every focus gain or mouse press puts the caret
 * at the start.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

public final class GPhoneNumberTextField extends JFormattedTextField
{
    public GPhoneNumberTextField()
    {
        try
        {
            final MaskFormatter maskFormatter = new MaskFormatter(L10n.getString("phone_number.mask"));
            maskFormatter.install(this);
        }
        catch (ParseException e)
        {
            // An invalid mask leaves the field without formatting
        }

        // COMMIT keeps the typed text on focus loss and commits it as the value when the formatter
        // accepts it.
        setFocusLostBehavior(JFormattedTextField.COMMIT);
        setColumns(10);

        addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                moveCaretToStartIfEmpty();
            }
        });

        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                moveCaretToStartIfEmpty();
            }
        });
    }

    private void moveCaretToStartIfEmpty()
    {
        // Moves the caret to 0 whatever the content. invokeLater defers the move until the current
        // event is handled, so it overrides the position set by the click or the focus handling.
        SwingUtilities.invokeLater(() -> {
            setCaretPosition(0);
        });
    }
}
