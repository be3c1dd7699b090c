/*
 * Text field that accepts digits only; it may also be left empty.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

/**
 * A Text Field whose input is restricted to an unsigned integer
 */
@ExcludeFromJacocoGeneratedReport
public final class GIntegerTextField extends GCustomTextField
{
    public GIntegerTextField()
    {
        super(GIntegerTextField::_isDigitsOnly);
    }

    private static boolean _isDigitsOnly(final String text)
    {
        // The empty text passes so the field can be cleared.
        return text.matches("\\d*");
    }
}
