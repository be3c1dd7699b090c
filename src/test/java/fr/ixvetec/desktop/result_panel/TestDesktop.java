/*
 * The main window as SwingGui.init builds it, opened on a raid written to a .grd file, for the
 * tests that drive the result panel as the user does. Controls are found by their text or
 * tooltip; the modal dialogs they open are found by title and answered from the test thread.
 */
package fr.ixvetec.desktop.result_panel;

import static fr.ixvetec.domain.result.TestRaid.at;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.PublicationSettings;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.RaidXmlFileWriter;
import fr.ixvetec.domain.result.TestRaid;
import fr.ixvetec.domain.result.puce.Partiel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public final class TestDesktop implements AutoCloseable {
    public final DesktopViewImpl frame;
    public final ResultPanelView panel;
    public final JTable table;
    public final Path backupDirectory;

    private TestDesktop(DesktopViewImpl frame, Path backupDirectory) throws Exception {
        this.frame = frame;
        this.backupDirectory = backupDirectory;
        panel = onEdt(() -> find(frame, ResultPanelView.class, p -> true));
        table = onEdt(() -> find(panel, JTable.class, t -> true));
    }

    /**
     * Parcours "Grand" (étapes Jour 1 with the épreuve Course, balises 31-33 worth 10 points and
     * a 5 points mispunch; Jour 2 with VTT) and parcours "Petit". Teams of Grand: 1 Lynx (H,
     * licensed, teammate Martin Paul) 30 points in 1 h; 2 Ours (X) on two puces, 102 with 20 and
     * 112 with 10 points; 3 Loups (H, licensed) 10 points; 4 Aigles (X) not arrived; 5 Renards
     * (X) absent.
     */
    public static TestRaid raid() {
        Etape jour1 = new Etape("Jour 1");
        Etape jour2 = new Etape("Jour 2");
        TestRaid raid = new TestRaid(jour1, jour2);
        raid.raid.setRaidName("Raid Test");
        ActivityEpreuve course = raid.addEpreuve(jour1, new ActivityEpreuve(), "Course", 10, 31, 32, 33);
        for (Balise balise : course.getBaliseVector()) {
            balise.setMispunchingPoints(-5);
        }
        raid.addEpreuve(jour2, new ActivityEpreuve(), "VTT", 10, 41);
        Categorie hommes = new Categorie("Hommes", "H");
        raid.raid.addCategorie(hommes);
        Equipe lynx = raid.addEquipe("1", "101");
        lynx.setName("Lynx");
        lynx.setCategorie(hommes);
        lynx.setLicensed(true);
        lynx.getEquipierVector().addEquipier(new Equipier("Martin", "Paul"));
        Equipe ours = raid.addEquipe("2", "102", "112");
        ours.setName("Ours");
        Equipe loups = raid.addEquipe("3", "103");
        loups.setName("Loups");
        loups.setCategorie(hommes);
        loups.setLicensed(true);
        raid.addEquipe("4", "104").setName("Aigles");
        Equipe renards = raid.addEquipe("5", "105");
        renards.setName("Renards");
        renards.setAbsent(true);
        raid.addRead(jour1, lynx, "101", at(10, 0), new Partiel(31, at(9, 10)), new Partiel(32, at(9, 20)), new Partiel(33, at(9, 30)));
        raid.addRead(jour1, ours, "102", at(9, 50), new Partiel(31, at(9, 10)), new Partiel(32, at(9, 20)));
        raid.addRead(jour1, ours, "112", at(9, 45), new Partiel(31, at(9, 10)));
        raid.addRead(jour1, loups, "103", at(9, 40), new Partiel(31, at(9, 10)));
        raid.addRead(jour2, lynx, "101", at(9, 30), new Partiel(41, at(9, 10)));
        Parcours petit = new Parcours("Petit");
        petit.addVariante(new Variante("Petit-0"));
        petit.addEtape(new Etape("Jour 1"));
        raid.raid.addParcours(petit);
        return raid;
    }

    /**
     * Stores the publication settings the window will start with (empty strings for none).
     */
    public static void setPublicationSettings(String host, String port, String folder, String username, String password) {
        new PublicationSettings().save(new PublicationSettings(host, port, folder, username, password));
    }

    /**
     * Writes the raid into folder/raid.grd, points the working directory at folder and the backup
     * directory at folder/backup, then starts the window on that file as the command line does.
     */
    public static TestDesktop open(TestRaid raid, Path folder) throws Exception {
        LookAndFeelTheme.setup();
        Path backup = Files.createDirectories(folder.resolve("backup"));
        GlobalSettings settings = new GlobalSettings();
        settings.setWorkingDirectoryPath(folder.toString());
        settings.setBackupDirectoryPath(backup.toString());
        PlatformSettingsHandler.saveGlobalSettings(settings);
        String file = folder.resolve("raid.grd").toString();
        RaidXmlFileWriter.writeIntoRaidFile(raid.raid, file);
        DesktopViewImpl frame = onEdt(() -> {
            DesktopViewImpl desktop = new DesktopViewImpl();
            desktop.setVisible(true);
            desktop.initialise(new String[]{file});
            return desktop;
        });
        TestDesktop desktop = new TestDesktop(frame, backup);
        waitUntil(() -> onEdt(() -> desktop.table.getRowCount() > 0));
        return desktop;
    }

    /**
     * The button or check box of the result panel whose text or tooltip is the text of the key.
     */
    public AbstractButton button(String key) throws Exception {
        String text = L10n.getString(key);
        return onEdt(() -> find(panel, AbstractButton.class,
                b -> text.equals(b.getText()) || text.equals(b.getToolTipText())));
    }

    /**
     * The dossards of the table rows as they are shown.
     */
    public List<Object> dossards() throws Exception {
        return onEdt(() -> {
            List<Object> dossards = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                dossards.add(table.getValueAt(row, 1));
            }
            return dossards;
        });
    }

    @Override
    public void close() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container child) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T> T onEdt(Callable<T> callable) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return callable.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Runs the action on the event thread without waiting, for the actions that open a modal
     * dialog.
     */
    public static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    public static void waitUntil(CheckedCondition condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.holds()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    /**
     * Waits for the showing dialog of that title.
     */
    public static Dialog dialog(String title) throws Exception {
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitUntil(() -> {
            found.set(onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof Dialog dialog && dialog.isShowing() && title.equals(dialog.getTitle())) {
                        return dialog;
                    }
                }
                return null;
            }));
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Waits for the message dialog of that title, closes it and returns its text.
     */
    public static String answerMessage(String title) throws Exception {
        Dialog dialog = dialog(title);
        return onEdt(() -> {
            Object message = find(dialog, JOptionPane.class, p -> true).getMessage();
            String text = message instanceof Component component ? _text(component) : String.valueOf(message);
            find(dialog, JButton.class, b -> true).doClick();
            return text;
        });
    }

    private static String _text(Component component) {
        if (component instanceof JTextComponent textComponent) {
            return textComponent.getText();
        }
        StringBuilder text = new StringBuilder();
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                text.append(_text(child));
            }
        }
        return text.toString();
    }

    @FunctionalInterface
    public interface CheckedCondition {
        boolean holds() throws Exception;
    }
}
