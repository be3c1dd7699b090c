/*
 * Makes one toggle of a button model undoable: undo applies the opposite of the recorded state,
 * and redo reapplies it.
 */
package fr.ixvetec.desktop.undo;

import javax.swing.ButtonModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ButtonToggleEdit extends AbstractUndoableEdit
{
    private final transient ButtonModel _model;
    private final boolean _selected;
    
    public ButtonToggleEdit(ButtonModel model, boolean selected)
    {
        _model = model;
        _selected = selected;
    }
    
    @Override
    public void undo() throws CannotUndoException
    {
        // The superclass check runs first, so an edit that cannot be undone throws before the
        // model changes.
        super.undo();
        _model.setSelected(!_selected);
    }
    
    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();
        _model.setSelected(_selected);
    }
}
