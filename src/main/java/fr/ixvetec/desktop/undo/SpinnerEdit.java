/*
 * Makes a spinner change undoable: undo restores the old integer value, and redo restores the new
 * one.
 */
package fr.ixvetec.desktop.undo;

import javax.swing.SpinnerModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SpinnerEdit extends AbstractUndoableEdit
{
    /**
     * Transient, so a serialized edit comes back without its model.
     */
    private final transient SpinnerModel _model;
    private final int _oldValue;
    private final int _newValue;
    
    public SpinnerEdit(SpinnerModel model, int oldValue, int newValue)
    {
        _model = model;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        // The int is boxed to Integer before it reaches setValue, so the model must accept Integer
        // values.
        _model.setValue(_oldValue); 
    }
    
    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();
        _model.setValue(_newValue);
    }
}
