/*
 * Binds Delete and Ctrl+F to given actions on a component, each through its focused input map and
 * its action map.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A tools class for adding keyboard shortcuts to components
 */
@ExcludeFromJacocoGeneratedReport
public final class SwingUtils
{
    /**
     * Add a delete shortcut on the component
     * @param component - where to add the shortcut
     * @param action - the code to execute
     */
    public static void addDeleteShortcut(final JComponent component, final AbstractAction action)
    {
        // WHEN_FOCUSED means the key works only while this component itself has focus, not while
        // one of its children has it.
        final InputMap inputMap = component.getInputMap(JComponent.WHEN_FOCUSED);
        final ActionMap actionMap = component.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
        // The action key is fixed, so a second call on the same component replaces the earlier
        // action.
        actionMap.put("Delete", action);
    }

    /**
     * Add a search shortcut on the component
     * @param component - where to add the shortcut
     * @param action - the code to execute
     */
    public static void addSearchShortcut(final JComponent component, final AbstractAction action)
    {
        final InputMap inputMap = component.getInputMap(JComponent.WHEN_FOCUSED);
        final ActionMap actionMap = component.getActionMap();
        // CTRL_DOWN_MASK binds the Control key specifically, whatever the platform's usual menu
        // shortcut key is.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "Search");
        actionMap.put("Search", action);
    }
}
