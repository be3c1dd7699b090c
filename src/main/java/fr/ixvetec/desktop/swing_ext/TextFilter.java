/*
 * Document filter that lets an edit through only when the text it would leave in the document is
 * accepted by the given validation function; a refused edit leaves the document unchanged.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Filtre de document : une modification n'est appliquée que si le texte qui en résulte est
 * validé par la fonction donnée.
 */
@ExcludeFromJacocoGeneratedReport
public final class TextFilter extends DocumentFilter
{
    private final GCustomTextField.TextFieldValidationFunction _validationFunction;

    /**
     * Constructor
     * @param validationFunction - the function to use to validate the resulting text
     */
    public TextFilter(final GCustomTextField.TextFieldValidationFunction validationFunction)
    {
        _validationFunction = validationFunction;
    }

    @Override
    public void insertString(final FilterBypass fb, final int offset, final String string, final AttributeSet attr)
            throws BadLocationException
    {
        final StringBuilder text = _getText(fb.getDocument());
        text.insert(offset, string);
        if (_validationFunction.validate(text.toString()))
        {
            super.insertString(fb, offset, string, attr);
        }
    }

    @Override
    public void replace(final FilterBypass fb, final int offset, final int length, final String string, final AttributeSet attrs)
            throws BadLocationException
    {
        // setText goes through here with the whole text, so the check covers it too. A null
        // string is a plain removal.
        final StringBuilder text = _getText(fb.getDocument());
        text.replace(offset, offset + length, string == null ? "" : string);
        if (_validationFunction.validate(text.toString()))
        {
            super.replace(fb, offset, length, string, attrs);
        }
    }

    @Override
    public void remove(final FilterBypass fb, final int offset, final int length) throws BadLocationException
    {
        final StringBuilder text = _getText(fb.getDocument());
        text.delete(offset, offset + length);
        if (_validationFunction.validate(text.toString()))
        {
            super.remove(fb, offset, length);
        }
    }

    private static StringBuilder _getText(final Document document) throws BadLocationException
    {
        return new StringBuilder(document.getText(0, document.getLength()));
    }
}
