/*
 * Makes a change of radio selection undoable: undo selects the old button model, and redo selects
 * the new one.
 */
package fr.ixvetec.desktop.undo;

import javax.swing.ButtonModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RadioButtonEdit extends AbstractUndoableEdit
{
    private final transient ButtonModel _oldSelection;
    private final transient ButtonModel _newSelection;
    
    /**
     * Arguments come new first, then old, which is the reverse of the field order; swapping them
     * would make undo reselect the new button.
     */
    public RadioButtonEdit(ButtonModel newSelection, ButtonModel oldSelection)
    {
        _oldSelection = oldSelection;
        _newSelection = newSelection;
    }
    
    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        _oldSelection.setSelected(true);
    }
    
    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();
        _newSelection.setSelected(true);
    }
}
