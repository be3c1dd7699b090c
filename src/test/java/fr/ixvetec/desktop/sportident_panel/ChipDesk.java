/*
 * Main window for the chip tests: a DesktopViewImpl whose raid, saved in a .grd file, holds the
 * parcours Grand (one variante, catégorie X) with the étape E1 (group start at 9:00, zero hour
 * 9:00), its épreuve Course (balises 31 and 32) and its épreuve Apres, done after the finish
 * (balise 50); équipe 1 holds the puce 12345 and équipe 2 the puce 22222. The static helpers
 * answer, from the test thread, the dialogs the program opens on the event thread.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.IxveTec;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.core.raid.RaidXmlFileWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class ChipDesk {
    public final DesktopViewImpl desktop;
    public final DesktopPresenter presenter;
    public final Raid raid;
    public final Parcours parcours = new Parcours("Grand");
    public final Variante variante = new Variante("Grand-0");
    public final Etape etape = new Etape("E1");
    public final Equipe equipe1;
    public final Equipe equipe2;
    public final File raidFile;

    public ChipDesk(Path folder) throws Exception {
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
        final AtomicReference<DesktopViewImpl> view = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> view.set(new DesktopViewImpl()));
        desktop = view.get();
        final Field field = DesktopViewImpl.class.getDeclaredField("_presenter");
        field.setAccessible(true);
        presenter = (DesktopPresenter) field.get(desktop);
        raid = presenter.getRaid();

        final Categorie categorie = new Categorie("Mixte", "X");
        raid.addParcours(parcours);
        raid.addCategorie(categorie);
        parcours.addVariante(variante);
        parcours.addEtape(etape);
        raid.getHourZero().setHours(9);
        _addEpreuve("Course", false, 31, 32);
        _addEpreuve("Apres", true, 50);
        equipe1 = _addEquipe("1", "12345", categorie);
        equipe2 = _addEquipe("2", "22222", categorie);

        raidFile = folder.resolve("raid.grd").toFile();
        RaidXmlFileWriter.writeIntoRaidFile(raid, raidFile.getPath());
        raid.setCurrentFilename(raidFile.getPath());
        presenter.getGlobalSettings().setBackupDirectoryPath(folder.toString());
        SwingUtilities.invokeAndWait(() -> {
            desktop.refreshParcoursSelection(1);
            desktop.update();
        });
    }

    public void dispose() throws Exception {
        SwingUtilities.invokeAndWait(desktop::dispose);
    }

    /** Waits for a showing dialog with this title. */
    public static JDialog awaitDialog(String title) throws Exception {
        final AtomicReference<JDialog> found = new AtomicReference<>();
        await(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog dialog && dialog.isShowing() && title.equals(dialog.getTitle())) {
                    found.set(dialog);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits until the condition, read on the event thread, holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        final boolean[] done = {false};
        while (!done[0]) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> done[0] = condition.getAsBoolean());
        }
    }

    /** Clicks, later on the event thread, the button of this text: it may open a modal dialog. */
    public static void click(Container root, String text) {
        final AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Clicks the option at this index of the JOptionPane shown in the dialog; returns its message. */
    public static Object answer(JDialog dialog, int option) throws Exception {
        final AtomicReference<Object> message = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            final JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
            message.set(pane.getMessage());
            pane.setValue(pane.getOptions() != null ? pane.getOptions()[option] : option);
        });
        return message.get();
    }

    /** The first component of this type meeting the filter, depth first. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> filter) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && filter.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container container) {
                final T found = find(container, type, filter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the components of this type, depth first. */
    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        find(root, type, component -> !found.add(component));
        return found;
    }

    private void _addEpreuve(String name, boolean toBeDoneAfterFinish, int... codes) {
        final ActivityEpreuve epreuve = new ActivityEpreuve();
        epreuve.setName(name);
        epreuve.setToBeDoneAfterFinish(toBeDoneAfterFinish);
        for (int code : codes) {
            final Balise balise = new Balise(code);
            balise.setPunchingPoints(10);
            epreuve.addBalise(balise);
        }
        parcours.addEpreuveToEtape(etape, epreuve);
    }

    private Equipe _addEquipe(String dossard, String puceId, Categorie categorie) {
        final Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setDossard(dossard);
        equipe.setName("Equipe " + dossard);
        equipe.setCategorie(categorie);
        equipe.addPuceId(puceId);
        raid.addEquipe(variante, equipe);
        return equipe;
    }
}
