/*
 * Shows a small always-on-top window with a single text field. Pressing Enter sends the text to
 * TimeCalculatorPresenter, which replaces it with the result or shows an error. The field is built
 * with TimeCalculatorPresenter._filterCharacters as its filter and is attached to an
 * UndoRedoManager created for this window's root pane. Escape or Ctrl+Q disposes the window.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GCustomTextField;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

@ExcludeFromJacocoGeneratedReport
public final class TimeCalculatorView extends JFrame implements ITimeCalculatorView {
    private final JTextField _textField;
    private final TimeCalculatorPresenter _presenter;

    /**
     * The parent is used only to center this window; the calculator is its own JFrame and is not
     * owned by the parent.
     */
    public TimeCalculatorView(JFrame parent) {
        setTitle(L10n.getString("time_calculator.window.title"));
        setSize(500, 100);
        setAlwaysOnTop(true);
        // The presenter only stores this reference, so creating it before _textField exists is
        // harmless; calculate is reached only from the Enter listener, after construction has
        // finished.
        _presenter = new TimeCalculatorPresenter(this);
        // Crée le panel principal
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Champ de saisie
        _textField = new GCustomTextField(TimeCalculatorPresenter::_filterCharacters);
        _textField.setFont(new Font("Monospaced", Font.PLAIN, 18));
        // Ajoute un écouteur pour la touche Entrée
        _textField.addActionListener(e -> {
            _presenter.calculate(_textField.getText());
        });
        // Ajoute les composants au panel
        panel.add(new JLabel(L10n.getString("time_calculator.description.label")), BorderLayout.NORTH);
        panel.add(_textField, BorderLayout.CENTER);
        // Ajoute le panel à la fenêtre
        add(panel);
        // Initialise l'UX
        _initializeUX();
        // Ajoute un raccourci pour fermer la fenêtre
        _addShortCutToCloseWindow();
        // Centrer la fenêtre
        setLocationRelativeTo(parent);
    }

    @Override
    public void setText(String s) {
        _textField.setText(s);
    }

    @Override
    public Component getComponent() {
        // Returns the root pane so error dialogs are placed over this window.
        return rootPane;
    }

    private void _initializeUX() {
        UndoRedoManager undoManager = new UndoRedoManager(rootPane);
        TextFieldUndoHelper.attach(_textField, undoManager);
    }

    /**
     * Ajoute des racourcis permettant de fermer la fenêtre quand l'utilisateur tape sur la touche Echap ou sur Ctrl+Q
     */
    private void _addShortCutToCloseWindow() {
        // WHEN_IN_FOCUSED_WINDOW makes both shortcuts work whichever component has focus; each
        // keystroke's string form also serves as its action key.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        inputMap.put(escapeKey, escapeKey.toString());
        actionMap.put(escapeKey.toString(), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // Ctrl+Q closes only this window, through the same dispose call as Escape.
        KeyStroke controlKey = KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK);
        inputMap.put(controlKey, controlKey.toString());
        actionMap.put(controlKey.toString(), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

}
