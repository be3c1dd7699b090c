/*
 * Drives the main window in tests as a user would: builds it as SwingGui.init does (without the
 * settings and start dialogs), finds its components, and answers one after the other, from a
 * timer on the event thread, the modal dialogs that an action opens. Also builds a small raid
 * through the raid panel's own editors.
 */
package fr.ixvetec.desktop.raid_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class SwingDriver {

    private SwingDriver() {
    }

    /**
     * Runs the code on the event thread and rethrows its failure as it is.
     */
    public static void onEventThread(Runnable code) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(code);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * The main window, shown and updated, with an empty raid.
     */
    public static DesktopViewImpl openDesktop() {
        final DesktopViewImpl desktop = new DesktopViewImpl();
        desktop.setVisible(true);
        desktop.update();
        return desktop;
    }

    /**
     * Adds through the raid panel the parcours "Rouge", its étape "E1" and its épreuve "Course"
     * holding the balises of the given codes, and returns the parcours.
     */
    public static Parcours addCourse(DesktopViewImpl desktop, int... codes) {
        run(() -> button(desktop, "raid_panel.parcours.add.tooltip").doClick(), d -> {
            find(d, JTextField.class).get(0).setText("Rouge");
            button(d, "parcours_editor.button.validate1").doClick();
        });
        run(() -> button(desktop, "raid_panel.etape.add.tooltip").doClick(), d -> {
            find(d, JTextField.class).get(0).setText("E1");
            button(d, "etape_editor.validate_button1").doClick();
        });
        addEpreuve(desktop, "Course");
        for (int code : codes) {
            run(() -> button(desktop, "raid_panel.balise.add.tooltip").doClick(), d -> {
                find(d, JSpinner.class).get(0).setValue(code);
                button(d, "balise_editor.validate_button1").doClick();
            });
        }
        return desktop.getSelectedParcours();
    }

    /**
     * Saves the raid through the toolbar into the folder, which leaves it unmodified.
     */
    public static void save(DesktopViewImpl desktop, Path folder) {
        run(() -> button(desktop, "file_panel.save").doClick(), chooseFile(folder.resolve("raid.grd").toFile()));
        assertFalse(button(desktop, "file_panel.save").isEnabled());
    }

    /**
     * Adds an épreuve of that name after the selected one, through the épreuve editor.
     */
    public static void addEpreuve(DesktopViewImpl desktop, String name) {
        run(() -> button(desktop, "raid_panel.epreuve.add.tooltip").doClick(), d -> {
            find(d, JTextField.class).get(0).setText(name);
            button(d, "epreuve_editor.validate_button1").doClick();
        });
    }

    public static RaidPanelView raidPanel(DesktopViewImpl desktop) {
        return find(desktop.getContentPane(), RaidPanelView.class).get(0);
    }

    @SuppressWarnings("unchecked")
    public static JComboBox<Etape> etapeComboBox(DesktopViewImpl desktop) {
        return find(raidPanel(desktop), JComboBox.class).get(2);
    }

    @SuppressWarnings("unchecked")
    public static JList<Epreuve> epreuveList(DesktopViewImpl desktop) {
        return find(raidPanel(desktop), JList.class).get(0);
    }

    @SuppressWarnings("unchecked")
    public static JList<Balise> baliseList(DesktopViewImpl desktop) {
        return find(raidPanel(desktop), JList.class).get(1);
    }

    public static <T extends Component> List<T> find(Container container, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container child) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /**
     * The button whose tooltip or text is the text of the key.
     */
    public static AbstractButton button(Container container, String key) {
        final String text = L10n.getString(key);
        return find(container, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getToolTipText()) || text.equals(b.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + key));
    }

    /**
     * The message of the option pane a dialog shows.
     */
    public static Object message(JDialog dialog) {
        return find(dialog, JOptionPane.class).get(0).getMessage();
    }

    /**
     * Answers an option pane dialog with the given option (YES_OPTION, NO_OPTION...), which
     * closes it.
     */
    public static Consumer<JDialog> answer(int option) {
        return dialog -> find(dialog, JOptionPane.class).get(0).setValue(option);
    }

    /**
     * Answers a file chooser dialog with that file.
     */
    public static Consumer<JDialog> chooseFile(File file) {
        return dialog -> {
            final JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    /**
     * The showing menu item, popup menus included, whose text is the text of the key.
     */
    public static JMenuItem menuItem(String key) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                for (JMenuItem item : find(window, JMenuItem.class)) {
                    if (item.isShowing() && L10n.getString(key).equals(item.getText())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    /**
     * Runs the action on the event thread, where it is called, and hands each modal dialog it
     * opens to the next step, nested dialogs included; a dialog left open after the last step
     * fails the run and is closed. Fails unless every step has been used.
     */
    @SafeVarargs
    public static void run(Runnable action, Consumer<JDialog>... steps) {
        final int[] next = {0};
        final JDialog[] current = {null};
        final boolean[] busy = {false};
        final List<Throwable> failures = new ArrayList<>();
        final Timer timer = new Timer(20, null);
        timer.addActionListener(event -> {
            final JDialog dialog = _topDialog();
            if (dialog == null || (busy[0] && dialog == current[0])) {
                return;
            }
            if (next[0] == steps.length) {
                failures.add(new AssertionError("unexpected dialog " + dialog.getTitle()));
                dialog.dispose();
                return;
            }
            final Consumer<JDialog> step = steps[next[0]++];
            current[0] = dialog;
            busy[0] = true;
            // Run apart from the timer event, so that the timer keeps firing while the step waits
            // in a dialog it opens.
            SwingUtilities.invokeLater(() -> {
                try {
                    step.accept(dialog);
                } catch (Throwable t) {
                    failures.add(t);
                    dialog.dispose();
                } finally {
                    if (current[0] == dialog) {
                        busy[0] = false;
                    }
                }
            });
        });
        timer.start();
        try {
            action.run();
        } finally {
            timer.stop();
        }
        if (!failures.isEmpty()) {
            final AssertionError error = new AssertionError(failures.get(0).getMessage(), failures.get(0));
            failures.stream().skip(1).forEach(error::addSuppressed);
            throw error;
        }
        assertEquals(steps.length, next[0], "dialogs answered");
    }

    /**
     * The last created dialog that is showing.
     */
    private static JDialog _topDialog() {
        JDialog top = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog dialog && dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }
}
