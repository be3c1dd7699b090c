/*
 * Drives the main window in tests as a user would: builds it (empty, opened on a raid file the way
 * the command line does, or on a raid put in its presenter), finds widgets by their text or
 * tooltip, waits for the event thread and the background loads, and answers the modal dialogs the
 * jobs show, from a timer on the event thread or from the test thread.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.raid_menu.RaidMenu;
import fr.ixvetec.desktop.raid_panel.RaidPanelView;
import fr.ixvetec.desktop.result_panel.ResultPanelView;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.PublicationSettings;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveFactory;
import fr.ixvetec.domain.core.epreuve.EpreuveType;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.core.raid.RaidXmlFileReader;
import fr.ixvetec.domain.core.raid.RaidXmlFileWriter;
import fr.ixvetec.domain.result.TestRaid;
import fr.ixvetec.domain.result.puce.Partiel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import static fr.ixvetec.domain.result.TestRaid.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public final class DesktopDriver {
    private DesktopDriver() {}

    public interface Action {
        void run() throws Exception;
    }

    /*
     * The main window and its raid
     */

    /**
     * Raid « Raid des Crêtes »: catégories H and X, parcours Rouge with one étape, one épreuve of
     * three balises and the équipe Les Lynx in catégorie H.
     */
    public static Path writeRaid(Path directory, String fileName) throws Exception {
        final Raid raid = new Raid();
        raid.setRaidName("Raid des Crêtes");
        final Categorie hommes = new Categorie("Hommes", "H");
        raid.addCategorie(hommes);
        raid.addCategorie(new Categorie("Mixte", "X"));
        final Parcours parcours = new Parcours("Rouge");
        final Variante variante = new Variante("Rouge-0");
        parcours.addVariante(variante);
        raid.addParcours(parcours);
        final Etape etape = new Etape("Prologue");
        parcours.addEtape(etape);
        final Epreuve epreuve = EpreuveFactory.getFactoryFromType(EpreuveType.ACTIVITE).createEpreuve(new GlobalSettings());
        epreuve.setName("VTT");
        epreuve.addBalisesFromNumbers(List.of(31, 32, 33));
        parcours.addEpreuveToEtape(etape, epreuve);
        final Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setName("Les Lynx");
        equipe.setDossard("12");
        equipe.setCategorie(hommes);
        equipe.addPuceId("2045123");
        raid.addEquipe(variante, equipe);
        final Path file = directory.resolve(fileName);
        RaidXmlFileWriter.writeIntoRaidFile(raid, file.toString());
        return file;
    }

    public static Raid readRaid(Path file) throws Exception {
        final Raid raid = new Raid();
        RaidXmlFileReader.readRaidFile(raid, file.toString(), new GlobalSettings());
        return raid;
    }

    public static void clearPreferences() throws BackingStoreException {
        GlobalSettings.getPreferences().clear();
        GlobalSettings.getPreferences().flush();
    }

    /**
     * Builds and shows the main window, then runs initialise with the given arguments as the
     * start does; with a raid file (of one parcours), waits until it is read.
     */
    public static DesktopViewImpl openWindow(String... args) throws Exception {
        return openWindow(1, args);
    }

    /**
     * The same for a raid file of this many parcours.
     */
    public static DesktopViewImpl openWindow(int parcoursCount, String... args) throws Exception {
        final DesktopViewImpl desktop = onEdt(() -> {
            final DesktopViewImpl window = new DesktopViewImpl();
            window.setVisible(true);
            window.initialise(args);
            return window;
        });
        if (args.length > 0) {
            waitForRaid(desktop, parcoursCount);
        }
        return desktop;
    }

    /**
     * Waits until the raid read in the background shows this many parcours and the reading has
     * ended (its wait animation is hidden once the raid is marked unmodified).
     */
    public static void waitForRaid(DesktopViewImpl desktop, int parcoursCount) throws Exception {
        waitFor(() -> desktop.getParcoursComboBox().getItemCount() == parcoursCount && !desktop.getGlassPane().isVisible());
    }

    public static void setModified(DesktopViewImpl desktop) throws Exception {
        onEdt(() -> ((RaidMenu) desktop.getJMenuBar().getMenu(1)).getPresenter().setModified(true));
    }

    /**
     * The main window, shown and updated, with an empty raid, as SwingGui.init builds it (without
     * the settings and start dialogs); to be called on the event thread.
     */
    public static DesktopViewImpl openDesktop() {
        final DesktopViewImpl desktop = new DesktopViewImpl();
        desktop.setVisible(true);
        desktop.update();
        return desktop;
    }

    /**
     * A presenter of the main window on this view, made as the window makes it.
     */
    public static DesktopPresenter presenter(IDesktopView view) throws Exception {
        final Constructor<DesktopPresenter> constructor = DesktopPresenter.class.getDeclaredConstructor(IDesktopView.class);
        constructor.setAccessible(true);
        return constructor.newInstance(view);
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
     * Adds an épreuve of that name after the selected one, through the épreuve editor.
     */
    public static void addEpreuve(DesktopViewImpl desktop, String name) {
        run(() -> button(desktop, "raid_panel.epreuve.add.tooltip").doClick(), d -> {
            find(d, JTextField.class).get(0).setText(name);
            button(d, "epreuve_editor.validate_button1").doClick();
        });
    }

    /**
     * Saves the raid through the toolbar into the folder, which leaves it unmodified.
     */
    public static void save(DesktopViewImpl desktop, Path folder) {
        run(() -> button(desktop, "file_panel.save").doClick(), chooseFile(folder.resolve("raid.grd").toFile()));
        assertFalse(button(desktop, "file_panel.save").isEnabled());
    }

    @SuppressWarnings("unchecked")
    public static JComboBox<Etape> etapeComboBox(DesktopViewImpl desktop) {
        return find(_raidPanel(desktop), JComboBox.class).get(2);
    }

    @SuppressWarnings("unchecked")
    public static JList<Epreuve> epreuveList(DesktopViewImpl desktop) {
        return find(_raidPanel(desktop), JList.class).get(0);
    }

    @SuppressWarnings("unchecked")
    public static JList<Balise> baliseList(DesktopViewImpl desktop) {
        return find(_raidPanel(desktop), JList.class).get(1);
    }

    private static RaidPanelView _raidPanel(DesktopViewImpl desktop) {
        return find(desktop.getContentPane(), RaidPanelView.class).get(0);
    }

    /**
     * Main window for the chip tests: a DesktopViewImpl whose raid, saved in a .grd file, holds the
     * parcours Grand (one variante, catégorie X) with the étape E1 (group start at 9:00, zero hour
     * 9:00), its épreuve Course (balises 31 and 32) and its épreuve Apres, done after the finish
     * (balise 50); équipe 1 holds the puce 12345 and équipe 2 the puce 22222.
     */
    public static final class ChipDesk {
        public final DesktopViewImpl desktop;
        public final DesktopPresenter presenter;
        public final Raid raid;
        public final Parcours parcours;
        public final Etape etape = new Etape("E1");
        public final Equipe equipe1;
        public final Equipe equipe2;
        public final File raidFile;

        public ChipDesk(Path folder) throws Exception {
            IxveTec.setLocaleForTests();
            LookAndFeelTheme.setup();
            desktop = onEdt(DesktopViewImpl::new);
            final Field field = DesktopViewImpl.class.getDeclaredField("_presenter");
            field.setAccessible(true);
            presenter = (DesktopPresenter) field.get(desktop);
            final TestRaid data = new TestRaid(presenter.getRaid(), etape);
            raid = data.raid;
            parcours = data.parcours;
            raid.getHourZero().setHours(9);
            data.addEpreuve(etape, new ActivityEpreuve(), "Course", 10, 31, 32);
            final ActivityEpreuve apres = new ActivityEpreuve();
            apres.setToBeDoneAfterFinish(true);
            data.addEpreuve(etape, apres, "Apres", 10, 50);
            equipe1 = data.addEquipe("1", "12345");
            equipe2 = data.addEquipe("2", "22222");

            raidFile = folder.resolve("raid.grd").toFile();
            RaidXmlFileWriter.writeIntoRaidFile(raid, raidFile.getPath());
            raid.setCurrentFilename(raidFile.getPath());
            presenter.getGlobalSettings().setBackupDirectoryPath(folder.toString());
            onEdt(() -> {
                desktop.refreshParcoursSelection(1);
                desktop.update();
            });
        }

        public void dispose() throws Exception {
            onEdt(desktop::dispose);
        }
    }

    /**
     * The main window as SwingGui.init builds it, opened on a raid written to a .grd file, for the
     * tests that drive the result panel as the user does.
     */
    public static final class TestDesktop implements AutoCloseable {
        public final DesktopViewImpl frame;
        public final ResultPanelView panel;
        public final JTable table;
        public final Path backupDirectory;

        private TestDesktop(DesktopViewImpl frame, Path backupDirectory) {
            this.frame = frame;
            this.backupDirectory = backupDirectory;
            panel = find(frame, ResultPanelView.class).get(0);
            table = find(panel, JTable.class).get(0);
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
         * Writes the raid into folder/raid.grd, points the working directory at folder and the
         * backup directory at folder/backup, then starts the window on that file as the command
         * line does and waits for the result table.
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
            TestDesktop desktop = new TestDesktop(openWindow(raid.raid.getParcoursVector().size(), file), backup);
            waitFor(() -> desktop.table.getRowCount() > 0);
            return desktop;
        }

        /**
         * The button or check box of the result panel whose text or tooltip is the text of the key.
         */
        public AbstractButton button(String key) {
            return DesktopDriver.button(panel, key);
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
            });
        }
    }

    /*
     * The event thread and the waits
     */

    /**
     * Runs the action on the event thread (at once when called there) and rethrows its failure as
     * it is.
     */
    public static void onEdt(Action action) throws Exception {
        onEdt(() -> {
            action.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T onEdt(Callable<T> code) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return code.call();
        }
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = code.call();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
        } catch (InvocationTargetException e) {
            throw (Error) e.getCause();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return (T) result[0];
    }

    /**
     * Runs the action on the event thread without waiting, for the actions that open a modal
     * dialog.
     */
    public static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /**
     * Clicks on the event thread; a modal dialog the click opens must be answered by whenShown.
     */
    public static void click(AbstractButton button) throws Exception {
        onEdt(() -> button.doClick());
    }

    /**
     * Waits (20 s at most) until the condition, read on the event thread, holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        await(() -> condition.call() ? condition : null);
    }

    /**
     * Waits (20 s at most) until the lookup, run on the event thread, finds something, and gives it.
     */
    public static <T> T await(Callable<T> lookup) throws Exception {
        final long end = System.currentTimeMillis() + 20_000;
        T found;
        while ((found = onEdt(lookup)) == null) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
        return found;
    }

    /*
     * Widgets
     */

    /**
     * All the components of this type, depth first.
     */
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
     * The first component of this type meeting the filter, depth first, or null.
     */
    public static <T extends Component> T find(Container container, Class<T> type, Predicate<? super T> filter) {
        return find(container, type).stream().filter(filter).findFirst().orElse(null);
    }

    /**
     * The button whose text or tooltip is the text of one of the keys.
     */
    public static AbstractButton button(Container container, String... keys) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            for (String key : keys) {
                final String text = L10n.getString(key);
                if (text.equals(button.getText()) || text.equals(button.getToolTipText())) {
                    return button;
                }
            }
        }
        throw new AssertionError("no button " + String.join(", ", keys));
    }

    /**
     * The showing menu item, popup menus included, whose text is the text of the key, or null.
     */
    public static JMenuItem menuItem(String key) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                final JMenuItem item = find(window, JMenuItem.class, i -> i.isShowing() && L10n.getString(key).equals(i.getText()));
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /*
     * Modal dialogs
     */

    /**
     * The title of an error dialog of this code.
     */
    public static String errorTitle(int code) {
        return L10n.getString("error", code);
    }

    /**
     * Waits (up to 10 s) for a showing dialog with this title, then runs the action on it on the
     * event thread. The future gives the dialog once the action has run.
     */
    public static CompletableFuture<Dialog> whenShown(String title, Consumer<Dialog> action) {
        return whenShown(Dialog.class, dialog -> title.equals(dialog.getTitle()), action);
    }

    /**
     * The same for the first showing window of this type meeting the filter; a window the action
     * fails on is closed.
     */
    public static <W extends Window> CompletableFuture<W> whenShown(Class<W> type, Predicate<? super W> filter, Consumer<? super W> action) {
        final CompletableFuture<W> future = new CompletableFuture<>();
        final long end = System.currentTimeMillis() + 10_000;
        final Timer timer = new Timer(50, null);
        timer.addActionListener(event -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing() && filter.test(type.cast(window))) {
                    timer.stop();
                    try {
                        action.accept(type.cast(window));
                        future.complete(type.cast(window));
                    } catch (RuntimeException | Error e) {
                        window.dispose();
                        future.completeExceptionally(e);
                    }
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                timer.stop();
                future.completeExceptionally(new AssertionError(type.getSimpleName() + " not shown"));
            }
        });
        timer.start();
        return future;
    }

    public static Dialog shown(CompletableFuture<Dialog> future) throws Exception {
        return future.get(15, TimeUnit.SECONDS);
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

    /**
     * Waits, from the test thread, for the showing dialog of this title.
     */
    public static JDialog dialog(String title) throws Exception {
        return await(() -> showing(title));
    }

    /**
     * The showing dialog of this title, or null.
     */
    public static JDialog showing(String title) {
        JDialog found = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog dialog && dialog.isShowing() && title.equals(dialog.getTitle())) {
                found = dialog;
            }
        }
        return found;
    }

    public static void chooseFile(Dialog dialog, File file) {
        final JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
        chooser.setSelectedFile(file);
        chooser.approveSelection();
    }

    /**
     * Answers a file chooser dialog with that file.
     */
    public static <D extends Dialog> Consumer<D> chooseFile(File file) {
        return dialog -> chooseFile(dialog, file);
    }

    /**
     * The message of the option pane a dialog shows.
     */
    public static Object message(Dialog dialog) {
        return find(dialog, JOptionPane.class).get(0).getMessage();
    }

    /**
     * Answers, on the event thread, the option pane of a dialog with this option (YES_OPTION,
     * CANCEL_OPTION..., or the index of a custom option), which closes it, and gives its message.
     */
    public static Object answer(Dialog dialog, int option) {
        try {
            return onEdt(() -> {
                final JOptionPane pane = find(dialog, JOptionPane.class).get(0);
                pane.setValue(pane.getOptions() != null ? pane.getOptions()[option] : option);
                return pane.getMessage();
            });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static <D extends Dialog> Consumer<D> answer(int option) {
        return dialog -> answer(dialog, option);
    }

    /**
     * Waits for the message dialog of that title, closes it and gives its text.
     */
    public static String answerMessage(String title) throws Exception {
        final JDialog dialog = dialog(title);
        return onEdt(() -> _text(answer(dialog, JOptionPane.OK_OPTION)));
    }

    private static String _text(Object message) {
        if (!(message instanceof Component)) {
            return String.valueOf(message);
        }
        if (message instanceof JTextComponent textComponent) {
            return textComponent.getText();
        }
        final StringBuilder text = new StringBuilder();
        if (message instanceof Container container) {
            for (Component child : container.getComponents()) {
                text.append(_text(child));
            }
        }
        return text.toString();
    }
}
