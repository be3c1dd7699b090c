/*
 * Drives the main window for the job tests: writes a small raid file, builds the window and opens
 * a raid the way the command line does, finds widgets, and answers the modal dialogs the jobs show
 * through a timer that waits for them on the event thread.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.raid_menu.RaidMenu;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveFactory;
import fr.ixvetec.domain.core.epreuve.EpreuveType;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.core.raid.RaidXmlFileReader;
import fr.ixvetec.domain.core.raid.RaidXmlFileWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import static org.junit.jupiter.api.Assertions.assertTrue;

public final class DesktopDriver {
    private DesktopDriver() {}

    public interface Action {
        void run() throws Exception;
    }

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
        final DesktopViewImpl[] desktop = new DesktopViewImpl[1];
        onEdt(() -> {
            desktop[0] = new DesktopViewImpl();
            desktop[0].setVisible(true);
            desktop[0].initialise(args);
        });
        if (args.length > 0) {
            waitForRaid(desktop[0], 1);
        }
        return desktop[0];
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

    public static void onEdt(Action action) throws Exception {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    action.run();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw (Exception) e.getCause();
        }
    }

    /**
     * Clicks on the event thread; a modal dialog the click opens must be answered by whenShown.
     */
    public static void click(AbstractButton button) throws Exception {
        onEdt(button::doClick);
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        final boolean[] met = new boolean[1];
        while (System.currentTimeMillis() < end) {
            onEdt(() -> met[0] = condition.getAsBoolean());
            if (met[0]) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue(met[0], "condition not met within 10 s");
    }

    /**
     * Waits (up to 10 s) for a showing dialog with this title, then runs the action on it on the
     * event thread. The future gives the dialog once the action has run.
     */
    public static CompletableFuture<Dialog> whenShown(String title, Consumer<Dialog> action) {
        final CompletableFuture<Dialog> future = new CompletableFuture<>();
        final long end = System.currentTimeMillis() + 10_000;
        final Timer timer = new Timer(50, null);
        timer.addActionListener(event -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog dialog && dialog.isShowing() && Objects.equals(title, dialog.getTitle())) {
                    timer.stop();
                    try {
                        action.accept(dialog);
                        future.complete(dialog);
                    } catch (RuntimeException | Error e) {
                        dialog.dispose();
                        future.completeExceptionally(e);
                    }
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                timer.stop();
                future.completeExceptionally(new AssertionError("no dialog " + title));
            }
        });
        timer.start();
        return future;
    }

    public static Dialog shown(CompletableFuture<Dialog> future) throws Exception {
        return future.get(15, TimeUnit.SECONDS);
    }

    /**
     * The title of an error dialog of this code.
     */
    public static String errorTitle(int code) {
        return L10n.getString("error", code);
    }

    public static void chooseFile(Dialog dialog, File file) {
        final JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
        chooser.setSelectedFile(file);
        chooser.approveSelection();
    }

    /**
     * Answers a JOptionPane dialog, e.g. with JOptionPane.CANCEL_OPTION.
     */
    public static void answer(Dialog dialog, int option) {
        find(dialog, JOptionPane.class).get(0).setValue(option);
    }

    public static Consumer<Dialog> answering(int option) {
        return dialog -> answer(dialog, option);
    }

    /**
     * The button of this text or tooltip text.
     */
    public static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText()) || text.equals(b.getToolTipText()))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + text));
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
}
