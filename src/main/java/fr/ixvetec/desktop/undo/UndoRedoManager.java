/*
 * Collects undoable edits for one window and wires undo and redo to keyboard shortcuts on that
 * window's root pane. Text fields feed edits in through TextFieldUndoHelper.attach, which calls
 * addEdit. During an undo or redo the manager stops accepting new edits, because reverting a
 * document change fires fresh edit events that would otherwise be recorded and wipe the redo
 * history.
 */
package fr.ixvetec.desktop.undo;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public final class UndoRedoManager extends UndoManager {
    /**
     * Cleared only while an undo or redo runs; addEdit checks it to drop the edits that replaying
     * a change fires.
     */
    private boolean _enabled = true;
    
    public UndoRedoManager(JRootPane rootPane) {
 
        Action undoAction = new AbstractAction("Undo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (canUndo()) {
                    try {
                        // The finally block turns recording back on even if undo throws, so later
                        // typing is not silently dropped.
                        _enabled = false;
                        undo();
                    } finally {
                        _enabled = true;
                    }
                }
            }
        };
         
        Action redoAction = new AbstractAction("Redo") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (canRedo()) {
                    try {
                        _enabled = false;
                        redo();
                    } finally {
                        _enabled = true;
                    }
                }
            }
        };
 
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
        rootPane.getActionMap().put("undo", undoAction);
 
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
        rootPane.getActionMap().put("redo", redoAction);
 
        // Ctrl+Shift+Z is a second binding to the same redo action, next to Ctrl+Y.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "redo");
    }
    
    @Override
    public synchronized boolean addEdit(UndoableEdit anEdit) {
        // When recording is off, the edit is refused by returning false, so it never reaches the
        // undo history.
        if (_enabled) {
            return super.addEdit(anEdit); 
        } 
        else {
            return false;
        }    
    }
}
