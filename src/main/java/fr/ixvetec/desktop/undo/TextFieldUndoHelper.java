/*
 * Routes every undoable edit made in the text field's document into the given UndoRedoManager, so
 * the shared window-level Ctrl+Z and Ctrl+Y shortcuts can undo and redo typing there.
 */
package fr.ixvetec.desktop.undo;

import javax.swing.JTextField;

/**
 * Helper class to add undo/redo functionality to JTextField components
 */
public class TextFieldUndoHelper {
    
    /**
     * Attaches the undo manager to the text field's document
     * @param textField The JTextField to add undo/redo functionality to
     * @param undoManager The UndoRedoManager instance
     */
    public static void attach(JTextField textField, UndoRedoManager undoManager) {
        textField.getDocument().addUndoableEditListener(e -> undoManager.addEdit(e.getEdit()));
    }
}
