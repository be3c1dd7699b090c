/*
 * Coordinates the result panel by opening team, search and SPORTident dialogs for the view,
 * exporting podiums, printing, and exporting CSV. It also writes and publishes one HTML ranking
 * file per parcours. configureResultPublications must run first to store the chosen parcours names
 * in _selectedParcours; the export step then saves every parcours into the backup directory and
 * uploads only the selected ones. Failures are gathered into SavingResultException or
 * PublishingResultException and turned into error dialogs, or ignored by the silent variant.
 * _htmlExportThread holds the running automatic export, if there is one.
 */
package fr.ixvetec.desktop.result_panel;

import com.jcraft.jsch.JSchException;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.equipe_panel.EquipeSearchDialog;
import fr.ixvetec.desktop.equipe_panel.NotArrivedEquipeDialog;
import fr.ixvetec.desktop.setting_menu.PublicationClient;
import fr.ixvetec.desktop.sportident_panel.PuceResultManagementDialog;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListModel;

final class ResultPanelPresenter {

    /**
     * Supplies the raid, the settings, the frame and the team list; most calls delegate to it.
     */
    private final DesktopPresenter _parentPresenter;
    private final IResultPanelView _view;

    /**
     * Null whenever no automatic export is running; runOrStopAutomaticExportResultsAsHtml toggles
     * it.
     */
    private HtmlExportThread _htmlExportThread;

    /**
     * Names picked in the parcours selector; only these parcours are uploaded. It starts empty, so
     * nothing is published before configureResultPublications runs.
     */
    private List<String> _selectedParcours = new ArrayList<>();

    ResultPanelPresenter( DesktopPresenter presenter, IResultPanelView view)
    {
        _parentPresenter = presenter;
        _view = view;
    }

    public void displayDialogWithListOfNotArrivedEquipes(Parcours parcours, Etape etape) {
        // Reads from the parent presenter's Equipe list model.
        final Vector<Equipe> equipes = _extractNotArrivedEquipesFrom(_parentPresenter.getEquipeListModel(), parcours, etape);
        // No dialog opens when every remaining team has arrived, is absent or is not classified.
        if (!equipes.isEmpty()) {
            final NotArrivedEquipeDialog viewer = new NotArrivedEquipeDialog(
                    (IDesktopView) _parentPresenter.getFrame(),
                    _parentPresenter,
                    equipes
            );
            viewer.setLocationRelativeTo(_parentPresenter.getFrame());
            viewer.setVisible(true);
        }
    }

    public void openEquipeDialogFor(String dossard) {
        _parentPresenter.openEquipeDialogFor(dossard);
    }

    public void searchEquipe() {
        final JDialog dialog = new EquipeSearchDialog(
                _parentPresenter.getFrame(),
                _parentPresenter.getRaid().getEquipeVector(),
                _view::selectEquipe
        );
        dialog.setLocationRelativeTo(_parentPresenter.getFrame());
        dialog.setVisible(true);
    }

    /**
     * Opens the dossard search on the rows of the result table; a found dossard selects its row.
     */
    public void searchEquipeFromDossard() {
        final JDialog dialog = new DossardSearchDialog(
                _parentPresenter.getFrame(),
                _view.getDossards(),
                _view::selectRow
        );
        dialog.setVisible(true);
    }

    /**
     * Save and publish results of the selected parcours if requested.
     *
     * @param isToBePublished           Set true if the results have to be published on the
     *                                  publication server.
     * @param filterEquipeFromLicense   Boolean flag to filter or not the Équipe from the
     *                                  result based on their license
     * @return true if the results were saved (and published when requested) without error
     */
    boolean saveAndPublishParcoursResults(boolean isToBePublished, boolean filterEquipeFromLicense) {
        // Starts false, so either caught exception makes the method return false.
        boolean success = false;
        try {
            List<List<String>> htmlFilenames = _exportParcoursResultsInHtmlFiles(isToBePublished, filterEquipeFromLicense);
            StringBuilder savedFiles = new StringBuilder();
            // Index 0 of the export result holds the absolute paths of the saved files.
            for ( String filename : htmlFilenames.get(0) ) {
                savedFiles.append(filename).append("\n");
            }
            if( isToBePublished ) {
                // Index 1 holds the relative names of the uploaded files; the message lists both
                // groups.
                _publishSelectedParcoursResults(htmlFilenames.get(1), savedFiles);
            } else {
                _displayResultsSavingSuccessMessage(savedFiles);
            }

            // Reached only when neither exception was thrown, so any partial failure returns
            // false.
            success = true;
        } catch (SavingResultException sre) {
            _displayResultsSavingErrorMessage(sre);
        } catch (PublishingResultException pre) {
            _displayResultsPublishingErrorMessage(pre);
        }
        return success;
    }

    boolean saveAndPublishParcoursResultsSilently(boolean isToBePublished, boolean filterEquipeFromLicense) {
        boolean success = false;
        try {
            // Runs the same export without any dialog; both kinds of failure simply yield false.
            _exportParcoursResultsInHtmlFiles(isToBePublished, filterEquipeFromLicense);

            success = true;
        } catch (SavingResultException | PublishingResultException ignored) {
        }

        return success;
    }

    /**
     * Configure publication.
     * Display connection settings dialog if the parameters are
     * empty but the user wants anyway to publish the results to the server.
     *
     * @return Return true if the publication parameters are correctly set.
     */
    boolean configureResultPublications() {
        // Stops before the parcours selector if the publication settings are still incomplete.
        if (!_showConnectionSettingsDialogIfNeeded()) {
            return false;
        }

        _selectedParcours = _showParcoursSelector();
        // Cancelling the selector, or checking nothing, leaves _selectedParcours empty and returns
        // false.
        return !_selectedParcours.isEmpty();
    }

    /**
     * Save and publish the results of all Parcours through the view.
     */
    boolean saveAndPublishResultsOfAllParcours() {
        return _view.saveAndPublishResultsOfAllParcours();
    }

    /**
     * Return true if the backup directory exists.
     *
     * @return true when the directory exists.
     */
    boolean existBackupDirectory() {
        // Checks the configured backup directory, which is where the HTML exports are written.
        File directory = new File(_parentPresenter.getGlobalSettings().getBackupDirectoryPath());

        return directory.exists();
    }

    /**
     * The three status setters only forward to the view's export indicator.
     */
    void setExportStatusFailure() {
        _view.setExportFailure();
    }

    void setExportStatusNormal() {
        _view.setExportNormal();
    }

    void setExportStatusSuccess() {
        _view.setExportSuccess();
    }

    void setEnabledDisplayTeammate(boolean selected) {
        // Stores the flag on the raid, then refreshes the result table so the change shows at
        // once.
        _parentPresenter.getRaid().setIsDisplayedWithEquipiers(selected);
        _parentPresenter.refreshResultTable();
    }

    int getPublishingFrequencyInS() {
        return _view.getPublishingFrequencyInS();
    }

    void fillCategoriesComboBox() {
        _view.fillCategorieComboBox();
        // Refreshes the result table after the view refills its categorie list.
        _parentPresenter.refreshResultTable();
    }

    /**
     * Toggle the status of the auto export thread to html file used to publishing the results to website.
     *
     * @return Set to true if the htmlExport thread is started
     */
    boolean runOrStopAutomaticExportResultsAsHtml() {
        // A non-null thread means an export is running, so it is stopped and the field is cleared.
        // Otherwise a new thread bound to this presenter is started. The return value is the new
        // running state.
        if (_htmlExportThread != null) {
            _htmlExportThread.stop();
            _htmlExportThread = null;

            return false;
        } else {
            _htmlExportThread = new HtmlExportThread(this);
            _htmlExportThread.start();

            return true;
        }
    }

    void displaySPORTIdentResults(
            Parcours parcours,
            Etape etape,
            final String puce
    ) {
        // Opens the dialog only when at least one chip result exists; the Equipe is looked up from
        // the chip id.
        if (getRaid().getPuceResultVector().isNotEmpty()) {
            final JDialog dialog = new PuceResultManagementDialog(
                    _parentPresenter.getFrame(),
                    _parentPresenter,
                    parcours,
                    etape,
                    getRaid().getEquipeFromPuceId(puce),
                    puce
            );
            // Centered on the screen by passing null, whereas the other dialogs here are centered
            // on the frame.
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
    }

    void displayReduceResults(
            final Parcours parcours,
            final Etape etape,
            final String chip
    ) {
        final PuceResult puceResult = _parentPresenter.getRaid().getPuceResultVector()
                .getPuceResult(parcours, etape, chip);
        // Nothing is shown when no result exists for that parcours, etape and chip. Passes true as
        // the last flag, where displayCompleteResults passes false.
        if (puceResult != null) {
            _parentPresenter.showSportIdentResulDialog(
                    _parentPresenter.getFrame(),
                    puceResult, true, true
            );
        }
    }

    void displayCompleteResults(
            Parcours parcours,
            Etape etape,
            String puceId
    ) {
        PuceResult chipResult = _parentPresenter.getRaid().getPuceResultVector()
                .getPuceResult(parcours, etape, puceId);
        // Uses the same lookup as displayReduceResults, but passes false as the last flag.
        if (chipResult != null) {
            _parentPresenter.showSportIdentResulDialog(
                    _parentPresenter.getFrame(),
                    chipResult,
                    true,
                    false
            );
        }
    }

    DesktopPresenter.CurrentFolder getCurrentRaidFolderPath() {
        return _parentPresenter.getCurrentRaidFolder();
    }

    Raid getRaid() {
        return _parentPresenter.getRaid();
    }

    String exportPodiumAsHtml(int podiumSize, boolean filterEquipeFromLicense) {
        final StringBuilder htmlCode = new StringBuilder();

        // Walks every parcours against every categorie and skips empty blocks. For example, 2
        // parcours and 3 categories give up to 6 podium blocks, each followed by a <br>.
        final ParcoursVector parcoursVector = getRaid().getParcoursVector();
        for (final Parcours parcours : parcoursVector) {
            final CategorieVector categorieVector = getRaid().getCategorieVector();
            for (final Categorie categorie : categorieVector) {
                String html = HtmlWriter.exportPodiumAsHtmlForParcoursAndCategorie(
                        getRaid(),
                        parcours,
                        categorie,
                        filterEquipeFromLicense,
                        podiumSize
                );
                if (!html.isEmpty()) {
                    htmlCode.append(html).append("<br>");
                }
            }
        }
        return htmlCode.toString();
    }

    void printResults(
            JTable table,
            VisualizationType visualizationType,
            Parcours parcours,
            Categorie categorie,
            Etape etape,
            Epreuve epreuve
            ) throws PrinterException {
        // Passes names rather than objects, using the categorie's short name, plus the
        // reduced-printing setting from the global settings. The epreuve may be null (an etape
        // without epreuve); its name is only printed for the EPREUVE type.
        HtmlWriter.printResults(
                getRaid().getRaidName(),

                table,
                visualizationType,
                parcours.getName(),
                categorie.getShortName(),
                etape.getName(),
                epreuve == null ? null : epreuve.getName(),

                _parentPresenter.getGlobalSettings().isReducedPrintingOfClassification()
        );
    }

    void exportResultAsCSV(File file, JTable table, VisualizationType visualizationType, boolean withTeammates) {
        try {
            // The table's model must match the visualization type, since each case casts to that
            // model class; any other type exports nothing.
            switch (visualizationType) {
                case ETAPE:
                    CsvWriter.export((EtapeTableModel) table.getModel(), withTeammates, file);
                    break;
                case PARCOURS:
                    CsvWriter.export((ParcoursTableModel) table.getModel(), withTeammates, file);
                    break;
                case EPREUVE:
                    CsvWriter.export((EpreuveTableModel) table.getModel(), withTeammates, file);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // An I/O failure beeps and reports ERROR_157 with the exception message instead of
            // propagating.
            SwingGui.beep();
            final Object message = e.getMessage();
            _view.showErrorMessage(ErrorCode.ERROR_157, message);
        }
    }

    private Vector<Equipe> _extractNotArrivedEquipesFrom(
            ListModel<Equipe> model,
            Parcours parcours,
            Etape etape
    ) {
        // A new Vector is built on each call; the model itself is left unchanged.
        final Vector<Equipe> equipes = new Vector<>();
        for (int i = 0; i < model.getSize(); i++) {
            final Equipe equipe = model.getElementAt(i);
            // Keeps teams that have not yet arrived at this parcours and etape, leaving out absent
            // and non-classified ones.
            if (!equipe.isArrived(parcours, etape)
                    && !equipe.isAbsent() && !equipe.isNotClassified()) {
                equipes.add(equipe);
            }
        }
        return equipes;
    }

    /**
     * Save the HTML results of every Parcours and publish those of the Parcours
     * that are selected in the dialog box.
     * <p>
     * The results are NOT published if those cannot be saved on the disk.
     *
     * @param useOnlyLicensedEquipes Set true if only Equipes that have a valid license should be displayed
     * @throws SavingResultException     List the files for which the save operation failed.
     * @throws PublishingResultException List the files for which the publishing operation failed.
     *                                   This exception is thrown only if the files were successfully saved.
     */
    private List<List<String>> _exportParcoursResultsInHtmlFiles(boolean isToBePublished, boolean useOnlyLicensedEquipes) throws SavingResultException, PublishingResultException {
        // Every parcours is saved, whether selected or not; publishing additionally requires the
        // parcours to be selected and isToBePublished to be true.
        List<String> selectedParcoursNames = _selectedParcours;
        String outputDirectoryPath = _parentPresenter.getGlobalSettings().getBackupDirectoryPath();
        Raid raid = getRaid();

        ArrayList<String> savedFilenames = new ArrayList<>();
        ArrayList<String> publishedFilenames = new ArrayList<>();
        ArrayList<String> savingFailedFilenames = new ArrayList<>();
        // Failed uploads record the absolute path, while successful uploads record the relative
        // name.
        ArrayList<String> publishingFailedFilenames = new ArrayList<>();
        for ( Parcours parcours : raid.getParcoursVector() ) {
            String filename = HtmlWriter.createParcoursScratchRankingHtmlFilename(raid.getFileNameFromRaidName(), parcours.getName());
            // Files go to the backup directory, under a name derived from the raid name and the
            // parcours name.
            String absoluteFilename = outputDirectoryPath + File.separator + filename;

            // A false return from the writer counts as a saving failure for that file.
            if (HtmlWriter.saveAllRankingsOfTheParcoursInHtmlFile(absoluteFilename, parcours, raid, useOnlyLicensedEquipes)) {
                savedFilenames.add(absoluteFilename);
            } else {
                savingFailedFilenames.add(absoluteFilename);
            }
            // Uploads stop for every later parcours once any save has failed. For example, if
            // parcours 2 of 4 fails to save, parcours 3 and 4 are still saved but not published,
            // even when selected.
            if( selectedParcoursNames.contains(parcours.getName()) && savingFailedFilenames.isEmpty() && isToBePublished ) {
                try {
                    _publishFileOnWebsite(filename, absoluteFilename);
                    publishedFilenames.add(filename);
                } catch ( JSchException e ) {
                    // An upload failure is recorded and the loop carries on with the next
                    // parcours.
                    publishingFailedFilenames.add(absoluteFilename);
                }
            }
        }
        // Saving failures take precedence: when both lists are non-empty, only
        // SavingResultException is thrown and the publishing failures are not reported.
        if (!savingFailedFilenames.isEmpty())
            throw new SavingResultException(savingFailedFilenames);
        if (!publishingFailedFilenames.isEmpty())
            throw new PublishingResultException(publishingFailedFilenames);

        // Returns two lists in a fixed order, saved absolute paths first and published relative
        // names second; the callers read them by index.
        return Arrays.asList(savedFilenames, publishedFilenames);
    }

    private void _displayResultsSavingSuccessMessage( StringBuilder savedFiles ) {
        final JTextArea message = new JTextArea();
        message.setEditable(false);
        // Wrapped in a scroll pane so that a long file list can be scrolled.
        message.setText(L10n.getString("result_view.detailed_result.export.success1", savedFiles));
        final JScrollPane scrollPane = new JScrollPane(message);
        _view.showInformationMessage(scrollPane);
    }

    /**
     * Only builds and shows the success message; the uploads already happened during the export.
     */
    private void _publishSelectedParcoursResults( List<String> publishedFilenames, StringBuilder savedFiles ) {
        StringBuilder filenames = new StringBuilder();
        for (String successFilename : publishedFilenames) {
            filenames.append(successFilename).append("\n");
        }

        final JTextArea message = new JTextArea();
        message.setEditable(false);
        message.setText(
                L10n.getString("result_view.detailed_result.export.success1", savedFiles) +
                        "\n" +
                        L10n.getString("result_view.detailed_result.export.success2", filenames)
        );
        _view.showInformationMessage(message);
    }

    private void _displayResultsSavingErrorMessage( SavingResultException ex ) {
        StringBuilder message = new StringBuilder();

        List<String> failedFilenames = ex.getFilenames();
        // The export throws only with a non-empty list, so on that path the dialog always appears.
        if (!failedFilenames.isEmpty()) {
            for (String failureFilename : failedFilenames) {
                message.append(failureFilename).append("\n");
            }
            _view.showErrorMessage(ErrorCode.ERROR_138, message);
        }
    }

    private void _displayResultsPublishingErrorMessage( PublishingResultException pre ) {
        StringBuilder message = new StringBuilder();

        List<String> failedFilenames = pre.getFilenames();
        if (!failedFilenames.isEmpty()) {
            for (String failureFilename : failedFilenames) {
                message.append(failureFilename).append("\n");
            }
            // Publishing errors use ERROR_156, while saving errors use ERROR_138.
            _view.showErrorMessage(ErrorCode.ERROR_156, message);
        }
    }

    private boolean _showConnectionSettingsDialogIfNeeded() {
        final GlobalSettings globalSettings = _parentPresenter.getGlobalSettings();

        // Incomplete settings open the configuration dialog and are then checked again, so a
        // cancelled or partly filled dialog returns false.
        if (globalSettings.getPublicationSettings().hasEmptyParameters()) {
            _parentPresenter.configurePublicationSettings();

            return !globalSettings.getPublicationSettings().hasEmptyParameters();
        }
        return true;
    }

    private List<String> _showParcoursSelector() {
        final List<String> parcoursNames = getRaid()
                .getParcoursVector()
                .stream()
                .map(Parcours::getName)
                .collect(Collectors.toList());
        // Offers every parcours of the raid in raid order; an empty list comes back on cancel.
        return ParcoursSelectorDialog.show( _parentPresenter.getFrame(), parcoursNames );
    }

    private void _publishFileOnWebsite( String filename, String sourceAbsoluteFilename )
    throws JSchException
    {
        final GlobalSettings globalSettings = _parentPresenter.getGlobalSettings();
        String errorMessage = PublicationClient.publish( globalSettings.getPublicationSettings(), filename, sourceAbsoluteFilename );
        // A non-null message from PublicationClient is turned into a JSchException, so the export
        // loop handles every upload failure in a single catch.
        if(errorMessage != null) {
            throw new JSchException(errorMessage);
        }
    }
}
