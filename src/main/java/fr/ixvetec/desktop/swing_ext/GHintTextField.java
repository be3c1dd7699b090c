/*
 * Text field that shows a hint in place of its text while it is empty. The hint is the FlatLaf
 * placeholder text, drawn by the installed look and feel.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
public final class GHintTextField extends JTextField
{
    /**
     * Constructor
     * @param hint - the text shown while the field is empty
     */
    public GHintTextField(final String hint)
    {
        putClientProperty("JTextField.placeholderText", hint);
    }
}
