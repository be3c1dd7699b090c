/*
 * Mediates between the equipe panel view and the desktop presenter for equipe actions: add, edit,
 * delete, move, sort, search, dossard renumbering, CSV import and export, and the SportIdent puce
 * reader. Each action reads the current parcours, variante or etape selection from the desktop
 * view at call time, opens a dialog or calls the CSV helper or raid model, and then refreshes the
 * shared equipe JList, the panel's equipe total and the presenter's modified flag. Most model
 * changes happen inside dialog callbacks, so the refresh code sits in those lambdas or after
 * setVisible. The only state owned here is the reader-running flag; the list is shared with the
 * panel view.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.sportident_panel.PuceResultManagementDialog;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.domain.core.SortType;
import fr.ixvetec.domain.core.equipe.BadEquipeContent;
import fr.ixvetec.domain.core.equipe.BadFileContent;
import fr.ixvetec.domain.core.equipe.CsvEquipeHelper;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * Apart from the reader flag, no selection is cached, so every method sees the parcours, variante
 * and etape selected at the moment it runs.
 */
public final class EquipePanelPresenter {

    // Fields

    private final DesktopPresenter _desktopPresenter;

    /**
     * Supplies the parent container for dialogs and the current parcours, variante, etape, port
     * and sort selections.
     */
    private final IDesktopView _desktopView;

    /**
     * Receives the refreshes: the full panel update, the equipe total and the reader button state.
     */
    private final IEquipePanelView _equipePanelView;

    /**
     * Shared with the panel view; deletions, moves and imports replace its data with the selected
     * variante's equipe vector, or the parcours' if no variante is selected, then reset the
     * selection.
     */
    private final JList<Equipe> _equipeList;

    /**
     * Created once in the constructor and reused across start and stop cycles; only the port name
     * changes between starts.
     */
    private final SportIdentPuceReaderInEquipePanel _sportIdentPuceReaderInEquipePanel;

    /**
     * Changed only by activateSportIdentReader, and set to true only after start() reports
     * success.
     */
    private boolean _sportIdentReaderRunning = false;

    // Constructor

    /**
     * Constructor.
     *
     * @param equipePanelView     Equipe panel view interface.
     * @param desktopPresenter    Desktop presenter instance.
     * @param desktopView         Desktop view interface.
     * @param equipeList          Equipe list.
     */
    EquipePanelPresenter(final IEquipePanelView equipePanelView,
                         final DesktopPresenter desktopPresenter,
                         final IDesktopView desktopView,
                         final JList<Equipe> equipeList) {
        _equipePanelView = equipePanelView;
        _desktopPresenter = desktopPresenter;
        _desktopView = desktopView;
        _equipeList = equipeList;

        // Pour la gestion de la lecture des puces.
        _sportIdentPuceReaderInEquipePanel = new SportIdentPuceReaderInEquipePanel(_desktopPresenter);
    }

    // Public methods

    /**
     * @return <code>true</code> if the equipe has results for the selected etape;
     * <code>false</code> otherwise.
     */
    public boolean hasResult(final Equipe equipe) {
        // Membership is checked against the etape selected in the desktop view, so the same equipe
        // can report different results as that selection changes.
        final Vector<Equipe> equipesForEtape = _desktopPresenter.getRaid().getPuceResultVector()
                .getEquipesForEtape(_desktopView.getSelectedEtape());
        return equipesForEtape.contains(equipe);
    }

    /**
     * Display a dialog to renumber the dossards of all equipes of the
     * selected parcours.
     */
    public void renumberAllDossards() {
        // The vector is captured before the dialog opens, so the callback renumbers the parcours
        // that was selected when the dialog was opened.
        final EquipeVector equipes = _getSelectedParcours().getEquipeVector();
        final JDialog dialog = new DossardRenumberingDialog(_desktopView.getContainer(), obj -> {
            // The callback's array is cast positionally to String, Integer, String; the fourth
            // argument is the equipe count of the whole raid, not just this parcours.
            equipes.renumberEquipeDossards((String) obj[0], (Integer) obj[1],
                    (String) obj[2],
                    _desktopPresenter.getRaid().getEquipeVector().size());
            // Only a repaint is needed because the list still holds the same equipe objects, now
            // with new dossards.
            _equipeList.repaint();
            _desktopPresenter.setModified(true);
        });
        // A null argument centres the dialog on the screen rather than on the desktop window.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    /**
     * Export all equipes data as a CSV file.
     *
     * @param filename          Name of file to create.
     */
    public void exportEquipesAsCsv(final String filename) {
        final File file = new File(filename);
        try {
            // Every exception, checked or runtime, is caught and shown with its class name and
            // message, so the caller is never told whether the export succeeded.
            CsvEquipeHelper.exportEquipes(_desktopPresenter.getRaid(), file);
        } catch (Exception e) {
            SwingGui.beep();
            ErrorPane.show(ErrorCode.ERROR_128, e.getClass().getName(), e.getMessage());
        }
    }

    /**
     * Show a dialog to search equipe.
     */
    public void searchEquipe() {
        // The callback moves the desktop selection to the chosen equipe; if the raid finds no
        // parcours for it, nothing changes.
        final JDialog dialog = new EquipeSearchDialog(_desktopView.getContainer(),
                _desktopPresenter.getRaid().getEquipeVector(),
                selectedEquipe -> {

                    // Set the parcours combo item and variante one

                    final Parcours parcours = _desktopPresenter
                            .getRaid()
                            .getParcoursOfEquipe(selectedEquipe);
                    if (parcours != null) {
                        final JComboBox<Parcours> comboParcours = _desktopPresenter
                                .getParcoursComboBox();
                        comboParcours.setSelectedItem(parcours);

                        // The variante is set after the parcours combo, so the variante choice is
                        // applied on top of the newly selected parcours.
                        final Variante variante = parcours
                                .getVarianteFromEquipe(selectedEquipe);
                        final GComboBox<Variante> varianteCombBox = _desktopPresenter
                                .getVarianteComboBox();
                        varianteCombBox.setSelectedItem(variante);

                        // Select the equipe in the list

                        _desktopPresenter.setSelectedEquipe(selectedEquipe);
                    }
                });
        dialog.setLocationRelativeTo(_desktopView.getContainer());
        dialog.setVisible(true);
    }

    /**
     * @return <code>true</code> if puce reader is running; <code>false</code>
     * otherwise.
     */
    boolean isSportIdentReaderRunning() {
        return _sportIdentReaderRunning;
    }

    /**
     * Counts the rows currently displayed, that is, the selected parcours or variante, not the
     * whole raid.
     */
    boolean hasEquipes() {
        return _equipeList.getModel().getSize() > 0;
    }

    /**
     * Get the current raid folder.
     *
     * @return Current raid folder.
     */
    DesktopPresenter.CurrentFolder getCurrentRaidFolderPath() {
        return _desktopPresenter.getCurrentRaidFolder();
    }

    void addEquipe() {
        final Parcours parcours = _desktopPresenter.getSelectedParcours();
        final Variante variante = _desktopPresenter.getSelectedVariante();
        // The new equipe is bound to the raid's puce result vector, and the callback refreshes the
        // panel and marks the raid modified; the final argument is true here and false in
        // editEquipe.
        final EquipeEditor editor = new EquipeEditor(_desktopView.getContainer(),
                _desktopPresenter,
                new Equipe(_desktopPresenter.getRaid().getPuceResultVector()), parcours,
                variante, e -> {
            _equipePanelView.update(_desktopPresenter);
            _desktopPresenter.setModified(true);
        }, true);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);

        // The total is recomputed once setVisible returns, from the selected variante if there is
        // one, otherwise from the whole parcours.
        final Variante selectedVariante = _getSelectedVariante();
        if (selectedVariante != null) {
            _equipePanelView.updateEquipeTotal(selectedVariante.getNumberOfEquipes());
        } else {
            _equipePanelView.updateEquipeTotal(_getSelectedParcours().getTotalNumberOfEquipes());
        }
    }

    void editEquipe(final Equipe equipe) {
        final Parcours parcours = _desktopPresenter.getRaid().getParcoursOfEquipe(equipe);
        // Unlike addEquipe, the parcours and variante come from the equipe itself rather than from
        // the current selection.
        final Variante variante = _desktopPresenter.getVariante(equipe);
        final EquipeEditor editor = new EquipeEditor(_desktopView.getContainer(),
                _desktopPresenter, equipe, parcours, variante, e -> _desktopPresenter.setModified(true),
                false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Ask for confirmation and, if yes, then delete the specified equipe list.
     *
     * @param equipes Equipe list.
     */
    void deleteCurrentSelectedEquipes(final List<Equipe> equipes) {
        // With no parcours selected the method returns without asking anything.
        final Parcours parcours = _getSelectedParcours();
        if (parcours != null) {
            // With exactly one equipe its value fills message1; any other size, including zero,
            // uses message2 with the count.
            final int reply = JOptionPane.showConfirmDialog(_desktopView.getContainer(),
                    equipes.size() == 1 ? L10n.getString("equipe_panel.delete.message1", equipes.get(0))
                            : L10n.getString("equipe_panel.delete.message2", equipes.size()),
                    L10n.getString("equipe_panel.delete.acknowledgment"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (reply == JOptionPane.YES_OPTION) {
                _deleteEquipes(equipes);
                final Variante variante = _getSelectedVariante();
                if (variante != null) {
                    // The list is reloaded rather than repainted because the deleted equipes must
                    // disappear from its data.
                    _equipeList.setListData(variante.getEquipeVector().getVector());
                } else {
                    _equipeList.setListData(parcours.getEquipeVector().getVector());
                }

                _equipeList.repaint();
                // Selection goes to the first remaining row, or to -1 when nothing is left so no
                // stale index remains.
                if (_equipeList.getModel().getSize() == 0) {
                    _equipeList.setSelectedIndex(-1);
                } else {
                    _equipeList.setSelectedIndex(0);
                }

                _equipePanelView.update(_desktopPresenter);
                _desktopPresenter.setModified(true);

                // The same variante-else-parcours rule as addEquipe is used for the displayed
                // total.
                final int numberOfEquipes;
                if (variante != null) {
                    numberOfEquipes = variante.getNumberOfEquipes();
                } else {
                    numberOfEquipes = parcours.getTotalNumberOfEquipes();
                }
                _equipePanelView.updateEquipeTotal(numberOfEquipes);
            }
        }
    }

    /**
     * Activate / stop SportIdent reader.
     */
    void activateSportIdentReader() {
        // Acts as a toggle: stopping re-enables the reader button in the SportIdent panel, and a
        // successful start disables it while this reader runs.
        if (_sportIdentReaderRunning) {
            _sportIdentPuceReaderInEquipePanel.stop();
            _equipePanelView.changeStateToStart();
            _sportIdentReaderRunning = false;
            _desktopView.setReaderButtonInSportIndentPanelEnabled(true);
        } else {
            final String port = _desktopView.getSelectedPort();
            // A missing port shows ERROR_130; a failed start shows ERROR_129 and leaves the flag
            // false and the view unchanged.
            if (port != null) {
                _sportIdentPuceReaderInEquipePanel.setPortName(port);
                if (_sportIdentPuceReaderInEquipePanel.start()) {
                    _equipePanelView.changeStateToWait();
                    _sportIdentReaderRunning = true;
                    _desktopView.setReaderButtonInSportIndentPanelEnabled(false);
                } else {
                    ErrorPane.show(_desktopView.getContainer(), ErrorCode.ERROR_129);
                }
            } else {
                ErrorPane.show(_desktopView.getContainer(), ErrorCode.ERROR_130);
            }
        }
    }

    /**
     * Sort the equipes of the selected parcours with a type chosen by the user.
     */
    void sortEquipes() {
        // The options are all SortType values, preselecting the first; cancelling returns null,
        // which skips sorting.
        final SortType sortType = (SortType) JOptionPane
                .showInputDialog(_desktopView.getContainer(),
                        L10n.getString("equipe_panel.sort.title"),
                        L10n.getString("equipe_panel.sort.message"),
                        JOptionPane.PLAIN_MESSAGE, null, SortType.values(), SortType.values()[0]);

        if (sortType != null) {
            _desktopView.setCurrentSelectedType(sortType);
            // Sorts each variante's equipes in place, as modifyEquipe does, then reloads the
            // displayed list from the selected parcours or variante.
            _getSelectedParcours().sortEquipes(sortType);
            _desktopView.updateEquipeList();
        }
    }

    void moveEquipesToAnotherParcours(final List<Equipe> equipes) {
        // Does nothing unless some row is selected, regardless of the list passed in.
        if (_equipeList.getSelectedIndex() > -1) {
            final EquipeDisplacementDialog view = new EquipeDisplacementDialog(
                    _desktopView.getContainer(), _desktopPresenter, equipes,
                    (parcours, targetVariante) -> {
                        // The move and the modified flag happen only when the dialog invokes this
                        // callback with a target.
                        _moveEquipesToVariante(equipes, parcours, targetVariante);
                        _desktopPresenter.setModified(true);
                    });
            view.setLocationRelativeTo(null);
            view.setVisible(true);
        }
    }

    void displaySportIdentPuceResults(final Equipe equipe) {
        // The dialog is scoped to the currently selected parcours and etape, not to the equipe's
        // own parcours.
        final JDialog dialog = new PuceResultManagementDialog(_desktopView.getContainer(),
                _desktopPresenter, _getSelectedParcours(), _desktopView.getSelectedEtape(),
                equipe);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    /**
     * Create an equipe CSV template file with the specified filename.
     */
    void createEquipeCsvTemplateFile(final String fileName) {
        try {
            // All exceptions are caught here, whereas the puce template method below catches only
            // IOException and lets runtime exceptions propagate.
            CsvEquipeHelper.createEquipesTemplateFile(fileName);
        } catch (Exception e) {
            SwingGui.beep();
            ErrorPane.show(ErrorCode.ERROR_131, e.getClass().getName(), e.getMessage());
        }
    }

    void createPuceAsCsvTemplateFile(final String fileName) {
        try {
            CsvEquipeHelper.createPucesTemplateFile(fileName);
        } catch (IOException e) {
            SwingGui.beep();
            ErrorPane.show(ErrorCode.ERROR_132, e.getClass().getName(), e.getMessage());
        }
    }

    /**
     * Show the dialog to import equipes from CSV files.
     */
    void importEquipesFromCSV() {
        // Passes this presenter so the dialog can call the two import methods below.
        final JDialog dialog = new EquipeImportDialog(_desktopView
                .getContainer(), this,
                _desktopPresenter.getRaid().getParcoursVector());
        dialog.setLocationRelativeTo(_desktopView.getContainer());
        dialog.setVisible(true);
    }

    /**
     * Checked exceptions reach the calling dialog, and the list is refreshed only when the import
     * returns normally.
     */
    void importEquipesFromWithEquipeAndPuceFiles(final String equipeFile,
                                                 final String puceFile,
                                                 final Map<String, Integer> vacantEquipeParcours)
            throws IOException, BadFileContent, BadEquipeContent {
        CsvEquipeHelper.importEquipesFromEquipeAndPuceFile(_desktopPresenter.getRaid(),
                equipeFile,
                puceFile,
                vacantEquipeParcours);
        _updateEquipeList();
    }

    void importEquipesFromEquipeFile(final String fileName) throws IOException, BadFileContent {
        CsvEquipeHelper.importEquipesFromEquipeFile(_desktopPresenter.getRaid(),
                fileName);
        _updateEquipeList();
    }

    /**
     * Refresh the equipe list with the equipes of the selected parcours.
     */
    private void _updateEquipeList() {
        // The assert runs only with assertions enabled; otherwise a null parcours fails at the
        // next line.
        final Parcours parcours = _getSelectedParcours();
        assert parcours != null;
        _equipeList.setListData(parcours.getEquipeVector().getVector());
        _equipePanelView.updateEquipeTotal(parcours.getTotalNumberOfEquipes());
        _equipeList.repaint();
        // Unlike the delete path, the selection is left untouched when the list is empty.
        if (_equipeList.getModel().getSize() > 0) {
            _equipeList.setSelectedIndex(0);
        }

        _equipePanelView.update(_desktopPresenter);
        _desktopPresenter.setModified(true);
    }

    /**
     * Delete the specified equipes from the selected parcours.
     *
     * @param equipes Equipe list.
     */
    private void _deleteEquipes(final List<Equipe> equipes) {
        // Each equipe is removed from the currently selected parcours through the raid, one at a
        // time.
        final Parcours parcours = _getSelectedParcours();
        final Raid raid = _desktopPresenter.getRaid();
        for (final Equipe equipe : equipes) {
            raid.removeEquipe(parcours, equipe);
        }
    }

    /**
     * Move the specified equipes from the selected parcours to the target variante.
     */
    private void _moveEquipesToVariante(final List<Equipe> equipes,
                                        final Parcours targetParcours,
                                        final Variante targetVariante) {
        // Works in two passes, checking every equipe first and only then applying, so a single
        // incompatible equipe blocks the whole move.
        final Parcours sourceParcours = _getSelectedParcours();

        // Verify action is possible
        boolean isMovePossible = true;
        for (final Equipe equipe : equipes) {
            final Variante sourceVariante = sourceParcours.getVarianteFromEquipe(equipe);
            // Equipes already in the target variante are skipped in both passes.
            if (!targetVariante.equals(sourceVariante)) {
                // Move is only possible if equipe is only assigned to compatible etapes in target variante
                final List<PuceResult> puceResults = equipe.getAllPuceResults();
                for (final PuceResult puceResult : puceResults) {
                    final Etape sourceEtape = puceResult.getEtape();
                    // Example: a result on the fourth etape of the source (index 3) against a
                    // target variante with three etapes gives 3 >= 3, so the move is refused.
                    final int indexOfEtape = sourceParcours.getIndexOfEtape(sourceEtape);
                    if (indexOfEtape >= targetVariante.getEtapeVector().size()) {
                        isMovePossible = false;
                    }
                }
            }
        }

        if (isMovePossible) {
            // Perform action
            for (final Equipe equipe : equipes) {
                final Variante sourceVariante = sourceParcours.getVarianteFromEquipe(equipe);
                // Move is possible
                if (!targetVariante.equals(sourceVariante)) {
                    // After the transfer, each result is remapped to the target etape with the
                    // same index and to the target parcours; the check above guarantees that index
                    // exists.
                    targetVariante.transferEquipe(equipe);
                    final List<PuceResult> puceResults = equipe.getAllPuceResults();
                    for (final PuceResult puceResult : puceResults) {
                        final Etape sourceEtape = puceResult.getEtape();
                        final int indexOfEtape = sourceParcours.getIndexOfEtape(sourceEtape);
                        final Etape targetEtape = targetVariante
                                .getEtapeVector().get(indexOfEtape);
                        puceResult.setEtape(targetEtape);
                        puceResult.setParcours(targetParcours);
                    }

                    // Keep the results, they now belong to the target variante
                    sourceVariante.getEquipeVector().removeEquipeButWithoutRemovingResults(equipe);
                }
            }

            // Refresh list
            if (_getSelectedVariante() == null) {
                _equipeList.setListData(_getSelectedParcours().getEquipeVector().getVector());
                _equipePanelView.updateEquipeTotal(_getSelectedParcours().getTotalNumberOfEquipes());
            } else {
                _equipeList.setListData(_getSelectedVariante().getEquipeVector().getVector());
                _equipePanelView.updateEquipeTotal(_getSelectedVariante().getNumberOfEquipes());
            }
            // Selects the first row, or -1 when the displayed list is empty.
            _equipeList.setSelectedIndex(_equipeList.getModel().getSize() > 0 ? 0 : -1);
        } else {
            // A refused move changes nothing and reports ERROR_158 on the root frame.
            ErrorPane.show(SwingGui.getRootFrame(), ErrorCode.ERROR_158);
        }
    }

    /**
     * Get the current selected variante.
     *
     * @return Current selected variante or <code>null</code>.
     */
    private Variante _getSelectedVariante() {
        // Read from the desktop view on every call, so it can be null when no variante is
        // selected.
        return _desktopView.getSelectedVariante();
    }

    /**
     * Get the current selected parcours.
     *
     * @return Current selected parcours.
     */
    private Parcours _getSelectedParcours() {
        // Also read fresh each call; several callers use the result without a null check.
        return _desktopView.getSelectedParcours();
    }
}
