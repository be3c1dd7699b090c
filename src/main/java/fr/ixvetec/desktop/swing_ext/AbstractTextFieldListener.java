/*
 * Turns every insertion or removal of text in a listened document into one call to perform, so
 * subclasses only write the validation step.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A class to manage listening on a text field
 */
@ExcludeFromJacocoGeneratedReport
public abstract class AbstractTextFieldListener implements DocumentListener
{
    /**
     * The perform method to override for the validation part
     */
    public abstract void perform();
    
    /**
     * Attribute changes carry no text edit, so they never trigger perform.
     */
    @Override
    public void changedUpdate(DocumentEvent de)
    {
    }
    @Override
    public void removeUpdate(DocumentEvent de)
    {
        perform();
    }
    @Override
    public void insertUpdate(DocumentEvent de)
    {
        perform();
    }
}
