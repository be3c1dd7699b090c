/*
 * Contract through which SimulationPresenter drives the simulation screen: it refreshes buttons,
 * results and the classification table, asks for files and confirmations, and opens the result
 * generator and editor dialogs.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.VarianteVector;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.io.File;

public interface ISimulationView {
    void updateButtonState();

    void updateResultView(String htmlCode);

    void refreshClassificationTable();

    File showOpenFileChooser(DesktopPresenter.CurrentFolder currentFolder, String title, String description, String extension);

    File showSaveFileChooser(DesktopPresenter.CurrentFolder currentFolder, String title, String description, String extension);

    int showConfirmDialog(String text, String title);

    /**
     * Both generator dialogs receive the presenter so they can call back with what the user
     * entered.
     */
    void openRandomResultGeneratorDialog(SimulationPresenter simulationPresenter, Etape etape);

    void openPrescribedResultGeneratorDialog(SimulationPresenter simulationPresenter, VarianteVector variantes);

    void openRandomResultEditor(PuceResult puceResult);
}
