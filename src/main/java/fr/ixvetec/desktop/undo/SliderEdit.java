/*
 * Makes a slider value change undoable by storing the range model with its value before and after;
 * undo writes the old value back, and redo writes the new one.
 */
package fr.ixvetec.desktop.undo;

import javax.swing.BoundedRangeModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SliderEdit extends AbstractUndoableEdit
{
    private final transient BoundedRangeModel _model;
    private final int _oldValue;
    private final int _newValue;
    
    /**
     * The order is model, old value, new value; mixing them up swaps what undo and redo do.
     */
    public SliderEdit(BoundedRangeModel model, int oldValue, int newValue)
    {
        _model = model;
        _oldValue = oldValue;
        _newValue = newValue;
    }
    
    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        _model.setValue(_oldValue);
    }
    
    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();
        _model.setValue(_newValue);
    }
}
