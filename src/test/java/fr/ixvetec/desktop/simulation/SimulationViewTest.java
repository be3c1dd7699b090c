/*
 * Drives the simulator window as SimulatorMenu opens it, through its buttons and dialogs: random
 * and prescribed results on a copy of the raid, editing and deleting a simulated result, the étape
 * and parcours classification, saving to CSV and loading back, and the checks on a duplicate
 * mispunch code, a non-numeric balise code and an invalid simulation file. The modal dialogs are
 * answered by timers that find them among the showing windows.
 */
package fr.ixvetec.desktop.simulation;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.raid_panel.MultipleBaliseEditor;
import fr.ixvetec.desktop.result_panel.EtapeTableModel;
import fr.ixvetec.desktop.result_panel.ParcoursTableModel;
import fr.ixvetec.desktop.swing_ext.GCustomTextField;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceElectronique;
import fr.ixvetec.utils.DateTimeUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs its actions on the event thread through _onEdt, and every view it opens is kept
 * in _views so that tearDown disposes it.
 */
class SimulationViewTest {

    /**
     * The dialogs answered by timers: a failure inside one would be lost on the event thread, so it
     * is rethrown.
     */
    private static final List<CompletableFuture<?>> _answers = new ArrayList<>();

    @TempDir
    Path _folder;

    private DesktopPresenter _desktopPresenter;
    private final List<SimulationView> _views = new ArrayList<>();

    @BeforeAll
    static void setUpLocale() {
        IxveTec.setLocaleForTests();
    }

    @BeforeEach
    void setUp() throws Exception {
        _desktopPresenter = presenter(null);
        // The working folder points to the temporary folder.
        _desktopPresenter.getGlobalSettings().setWorkingDirectoryPath(_folder.toString());
        // The raid of the seed test, one parcours "Grand" with balises 31 to 36, in the real raid.
        final Raid raid = _desktopPresenter.getRaid();
        final Raid model = DummyResultDataTest._createRaid();
        model.getCategorieVector().forEach(raid.getCategorieVector()::add);
        // The parcours objects are added as they are, so Grand in the presenter's raid is the very
        // object built by _createRaid.
        model.getParcoursVector().forEach(raid::addParcours);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Disposed on the event thread, since Swing windows are not touched from other threads.
        _onEdt(() -> _views.forEach(SimulationView::dispose));
    }

    @Test
    void randomResultsAreMadeOnACopyOfTheRaid() throws Exception {
        _onEdt(() -> {
            final SimulationView view = _openView();
            // Three teams with no random mispunch.
            _generateRandomTeams(view, 3);

            final JList<Equipe> equipeList = find(view, JList.class).get(0);
            assertEquals(3, equipeList.getModel().getSize());
            for (int i = 0; i < 3; i++) {
                // With no mispunch, each team's chip holds all six punches, 31 to 36.
                assertEquals(6, equipeList.getModel().getElementAt(i).getAllPuceResults().get(0).getPuceElectronique().getPartiels().size());
            }
            final Parcours realParcours = _desktopPresenter.getRaid().getParcoursFromName("Grand");
            // The parcours selected in the view is not the presenter's own, so the view works on a
            // copy.
            assertNotSame(realParcours, find(view, JComboBox.class).get(0).getSelectedItem());
            // The real raid gets no teams and no chip results.
            assertTrue(realParcours.getEquipeVector().isEmpty());
            assertEquals(0, _desktopPresenter.getRaid().getPuceResultVector().size());
            // Save becomes enabled once there are simulated results.
            assertTrue(button(view, "simulator.save.button").isEnabled());
        });
    }

    @Test
    void duplicateMispunchCodeIsRefused() throws Exception {
        // AtomicReferences carry values out of the dialog handler so they can be asserted after
        // the event-thread run.
        final AtomicReference<Integer> pmCount = new AtomicReference<>();
        final AtomicReference<Boolean> errorShown = new AtomicReference<>();
        _onEdt(() -> {
            final SimulationView view = _openView();
            // The handler is registered before the click that opens the modal generator dialog.
            _whenShown(RandomResultGeneratorDialog.class, dialog -> {
                // Balise 31 is added as a mispunch twice; the second add is the duplicate.
                for (int i = 0; i < 2; i++) {
                    // The editor handler is registered before each add click, since the editor is
                    // modal too.
                    _whenShown(MultipleBaliseEditor.class, editor -> {
                        find(editor, JList.class).get(0).setSelectedValue(31, false);
                        button(editor, "multiple_balise_editor.validate").doClick();
                    });
                    button(dialog, "random_result_generator_dialog.add.tooltip").doClick();
                }
                // Only one mispunch entry is kept.
                pmCount.set(find(dialog, JList.class).get(0).getModel().getSize());
                errorShown.set(find(dialog, JLabel.class).stream()
                                                  .anyMatch(label -> label.getText().equals(L10n.getString("random_result_generator_dialog.error1"))));
                // Cancelled, so no teams are generated.
                button(dialog, "cancel").doClick();
            });
            button(view, "simulator.generate.random.tooltip").doClick();
        });
        assertEquals(1, pmCount.get());
        assertTrue(errorShown.get());
    }

    @Test
    void prescribedResultPunchesTheGivenCodesOnlyOnceAllAreNumbers() throws Exception {
        final AtomicReference<String> refusedText = new AtomicReference<>();
        final AtomicReference<Boolean> openAfterBadCode = new AtomicReference<>();
        _onEdt(() -> {
            final SimulationView view = _openView();
            _whenShown(PrescribedResultGeneratorDialog.class, dialog -> {
                final GCustomTextField codes = find(dialog, GCustomTextField.class).get(0);
                // A code that is not a number makes the field drop the whole text, as the empty
                // refusedText shows.
                codes.setText("31,x");
                refusedText.set(codes.getText());
                // An empty code between the commas keeps the dialog open on validate.
                codes.setText("34,,31");
                button(dialog, "random_result_generator_dialog.validate").doClick();
                openAfterBadCode.set(dialog.isShowing());
                // Valid codes: validate closes the dialog and makes one team.
                codes.setText("34,31");
                button(dialog, "random_result_generator_dialog.validate").doClick();
            });
            button(view, "simulator.generate.preset.tooltip").doClick();

            final JList<Equipe> equipeList = find(view, JList.class).get(0);
            assertEquals(1, equipeList.getModel().getSize());
            final PuceElectronique puce = equipeList.getModel().getElementAt(0).getAllPuceResults().get(0).getPuceElectronique();
            // The punches follow the order given, 34 then 31.
            assertEquals(List.of(34, 31), puce.getPartiels().stream().map(Partiel::getCode).toList());
        });
        assertEquals("", refusedText.get());
        assertTrue(openAfterBadCode.get());
    }

    @Test
    void simulatedResultIsEditedThenDeleted() throws Exception {
        _onEdt(() -> {
            final SimulationView view = _openView();
            _generateRandomTeams(view, 1);
            final JList<Equipe> equipeList = find(view, JList.class).get(0);
            final Equipe equipe = equipeList.getModel().getElementAt(0);
            // The chip is kept to check that the edits change it in place.
            final PuceElectronique puce = equipe.getAllPuceResults().get(0).getPuceElectronique();

            // The editor writes the finish minute into the chip and removes the first punch.
            _whenShown(RandomResultEditor.class, editor -> {
                find(editor, JSpinner.class).get(4).setValue(7);
                // The delete asks for confirmation, so the YES answer is registered before the
                // click.
                _whenDialogWith(JOptionPane.class, answer(JOptionPane.YES_OPTION));
                button(editor, "random_result_editor.control_panel.delete.tooltip").doClick();
                // Disposing the editor ends its modal loop, so the double click below returns.
                editor.dispose();
            });
            // A double click opens the editor handled above.
            _clickFirstEquipe(equipeList, 2);
            assertEquals(7, DateTimeUtils.getMinutesFromMilliseconds(puce.getFinishTimeInMs()));
            // Balise 31, the first punch, is gone.
            assertEquals(List.of(32, 33, 34, 35, 36), puce.getPartiels().stream().map(Partiel::getCode).toList());

            // A single click selects the team and refreshes the buttons, which enables delete.
            _clickFirstEquipe(equipeList, 1);
            _whenDialogWith(JOptionPane.class, answer(JOptionPane.YES_OPTION));
            button(view, "simulator.delete.tooltip").doClick();
            assertEquals(0, equipeList.getModel().getSize());
            // Deleting also removes the chip result from the team.
            assertTrue(equipe.getAllPuceResults().isEmpty());
        });
    }

    @Test
    void simulatedTeamsAreClassifiedByEtapeAndByParcours() throws Exception {
        _onEdt(() -> {
            final SimulationView view = _openView();
            _generateRandomTeams(view, 4);
            final JTable table = find(view, JTable.class).get(0);
            // The table starts with the étape classification.
            assertInstanceOf(EtapeTableModel.class, table.getModel());
            assertEquals(4, table.getRowCount());

            // The third classification choice switches to the parcours classification.
            button(view, "result_view.detailed_result.type.choice3").doClick();
            assertInstanceOf(ParcoursTableModel.class, table.getModel());
            assertEquals(4, table.getRowCount());

            // The category filter keeps the teams of the chosen category only.
            final JList<Equipe> equipeList = find(view, JList.class).get(0);
            final Categorie categorie = equipeList.getModel().getElementAt(0).getCategorie();
            // Teams are counted by identity with the first team's catégorie.
            final long inCategorie = _equipes(equipeList).stream().filter(equipe -> equipe.getCategorie() == categorie).count();
            // The catégorie combo is found by the type of its first item.
            final JComboBox<?> categorieComboBox = find(view, JComboBox.class).stream()
                                                                           .filter(combo -> combo.getItemCount() > 0 && combo.getItemAt(0) instanceof Categorie)
                                                                           .findFirst().orElseThrow();
            categorieComboBox.setSelectedItem(categorie);
            assertEquals(inCategorie, table.getRowCount());
        });
    }

    @Test
    void simulationIsSavedToCsvAndLoadedBack() throws Exception {
        final Path file = _folder.resolve("simulation.csv");
        _onEdt(() -> {
            final SimulationView first = _openView();
            _generateRandomTeams(first, 2);
            // The teams are captured before saving, to compare with what is loaded back.
            final List<Equipe> saved = _equipes(find(first, JList.class).get(0));
            // The chooser handler is registered before the click that opens it.
            _whenDialogWith(JFileChooser.class, dialog -> chooseFile(dialog, file.toFile()));
            button(first, "simulator.save.button").doClick();

            final List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            assertEquals(L10n.getString("simulator.save.header"), lines.get(0));
            // One header line plus one line per team: two teams give three lines.
            assertEquals(3, lines.size());

            // A second, empty view loads the file.
            final SimulationView second = _openView();
            _whenDialogWith(JFileChooser.class, dialog -> chooseFile(dialog, file.toFile()));
            button(second, "simulator.load.button").doClick();
            final List<Equipe> loaded = _equipes(find(second, JList.class).get(0));
            assertEquals(saved.stream().map(Equipe::getName).toList(), loaded.stream().map(Equipe::getName).toList());
            assertEquals(saved.stream().map(Equipe::getPuceIds).toList(), loaded.stream().map(Equipe::getPuceIds).toList());
            // The loaded teams get dossards 01 and 02 in file order.
            assertEquals(List.of("01", "02"), loaded.stream().map(Equipe::getDossard).toList());
            // The second team's punch count survives the round trip.
            assertEquals(saved.get(1).getAllPuceResults().get(0).getPuceElectronique().getPartiels().size(),
                         loaded.get(1).getAllPuceResults().get(0).getPuceElectronique().getPartiels().size());
            assertTrue(button(second, "simulator.save.button").isEnabled());
        });
    }

    @Test
    void invalidSimulationFileShowsError122() throws Exception {
        final Path file = _folder.resolve("invalid.csv");
        // A header line then one row that the loader refuses.
        Files.writeString(file, L10n.getString("simulator.save.header") + "\nGrand;Inconnue;Jour 1;Lynx;8000001;0;0;\n");
        final AtomicReference<String> errorTitle = new AtomicReference<>();
        _onEdt(() -> {
            final SimulationView view = _openView();
            _whenDialogWith(JFileChooser.class, dialog -> chooseFile(dialog, file.toFile()));
            _whenDialogWith(JOptionPane.class, dialog -> {
                // The title is captured before the message is answered.
                errorTitle.set(dialog.getTitle());
                answer(dialog, JOptionPane.OK_OPTION);
            });
            button(view, "simulator.load.button").doClick();
            // The refused file loads no team.
            assertEquals(0, find(view, JList.class).get(0).getModel().getSize());
        });
        assertEquals(L10n.getString("error", 122), errorTitle.get());
    }

    // ================================================================ Helpers

    private SimulationView _openView() {
        final SimulationView view = new SimulationView(_desktopPresenter);
        _views.add(view);
        view.setVisible(true);
        return view;
    }

    /**
     * Generates the teams as the random button does, with no random mispunch.
     */
    private static void _generateRandomTeams(SimulationView view, int count) {
        _whenShown(RandomResultGeneratorDialog.class, dialog -> {
            // The first spinner is the team count.
            find(dialog, JSpinner.class).get(0).setValue(count);
            button(dialog, "random_result_generator_dialog.validate").doClick();
        });
        button(view, "simulator.generate.random.tooltip").doClick();
    }

    /**
     * Selects the first team and clicks it as the mouse does, which refreshes the buttons and, for a
     * double click, opens the editor.
     */
    private static void _clickFirstEquipe(JList<Equipe> equipeList, int clickCount) {
        // The selection is set directly; the synthetic click only carries the click count to the
        // list's mouse listeners.
        equipeList.setSelectedIndex(0);
        // The click at 5,5 falls inside the first row.
        equipeList.dispatchEvent(new MouseEvent(equipeList, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, clickCount, false));
    }

    private static List<Equipe> _equipes(JList<Equipe> equipeList) {
        final List<Equipe> equipes = new ArrayList<>();
        for (int i = 0; i < equipeList.getModel().getSize(); i++) {
            equipes.add(equipeList.getModel().getElementAt(i));
        }
        return equipes;
    }

    /**
     * Runs the action on the first showing window of the type, as soon as it shows, on the event
     * thread; a modal dialog keeps the event thread running, so the timer reaches it.
     */
    private static <W extends Window> void _whenShown(Class<W> type, Consumer<W> action) {
        // The predicate accepts any window, so the first one of the type to show is handled.
        _answers.add(whenShown(type, window -> true, action));
    }

    /**
     * Same for the showing dialog that holds a component of the type, a file chooser or a message.
     */
    private static void _whenDialogWith(Class<? extends Component> content, Consumer<JDialog> action) {
        // A dialog is matched by the component it holds.
        _answers.add(whenShown(JDialog.class, dialog -> !find(dialog, content).isEmpty(), action));
    }

    private static void _onEdt(Action action) throws Exception {
        _answers.clear();
        onEdt(action);
        for (CompletableFuture<?> answer : _answers) {
            // getNow throws a CompletionException when a handler failed and returns at once
            // otherwise, without waiting for a handler that has not run.
            answer.getNow(null);
        }
    }
}
