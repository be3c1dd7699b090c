/*
 * Text field whose document carries a TextFilter built from the given validation function, so
 * every edit passes through that filter before it changes the text.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

/**
 * A simple customized Text Field whose input is filtered by a validation function
 */
@ExcludeFromJacocoGeneratedReport
public class GCustomTextField extends JTextField
{
    /**
     * Constructor
     * @param validationFunction - the function to use to validate the text
     */
    public GCustomTextField(final TextFieldValidationFunction validationFunction)
    {
        // The cast relies on a JTextField's default document being a PlainDocument.
        final PlainDocument doc = (PlainDocument) this.getDocument();
        final TextFilter integerFilter = new TextFilter(validationFunction);
        doc.setDocumentFilter(integerFilter);
    }

    /**
     * Has a single method, so a lambda such as text -> text.length() < 5 can serve as the check.
     */
    @FunctionalInterface
    public interface TextFieldValidationFunction
    {
        /**
         * The validation test function
         * @param text - the string to validate
         * @return true if it is valid, else false
         */
        boolean validate(String text);
    }
}
