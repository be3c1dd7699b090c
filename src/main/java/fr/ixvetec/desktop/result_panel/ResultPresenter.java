/*
 * Coordinates the result panel's commands: it reads the raid and settings through the parent
 * desktop presenter and drives the view and its dialogs. The main path writes one HTML ranking
 * file per parcours into the backup directory and, when asked, publishes the files of the parcours
 * chosen earlier. configureResultPublications must run first to fill the parcours selection; until
 * then the selection is empty and nothing is published. Failures are gathered per file and raised
 * as one exception once the loop ends, then turned into error dialogs by the interactive entry
 * point. An optional background task repeats the export and is started or stopped by a toggle.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.GlobalSettings;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.PuceResultManagementDialog;
import fr.ixvetec.desktop.setting_menu.PublicationClient;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.FileUtils;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Presenter for the ResultView.
 */
final class ResultPresenter {

    private final DesktopPresenter _parentPresenter;

    private final ResultView _view;

    /**
     * Null whenever no automatic export is running; the toggle method uses this to decide whether
     * to start or stop.
     */
    private AutomaticHtmlExportTask _automaticHtmlExportTask;

    /**
     * Names of the parcours to publish, set only by configureResultPublications; it starts empty,
     * so exports publish nothing until a selection is made.
     */
    private List<String> _selectedParcours = new ArrayList<>();


    ResultPresenter(final DesktopPresenter presenter, final ResultView view) {
        _parentPresenter = presenter;
        _view = view;
    }


    /**
     * Returns true only when every file was saved and every selected publish succeeded; on failure
     * it shows an error dialog listing the files and returns false.
     */
    boolean saveAndPublishParcoursResults(boolean isToBePublished) {

        try {
            // Index 0 holds the absolute paths of saved files and index 1 the bare names of
            // published files.
            List<List<String>> successFilenames = _exportParcoursResultsInHtmlFiles(isToBePublished);

            StringBuilder pFiles = new StringBuilder();

            for (String f : successFilenames.get(0)) {
                pFiles.append(f).append("\n");
            }

            // When publishing, the dialog lists both the saved and the published files, so the
            // plain saving message is skipped.
            if (isToBePublished) {
                _publishSelectedParcoursResults(successFilenames.get(1), pFiles);
                return true;
            }

            _displayResultsSavingSuccessMessage(pFiles);

            return true;
        } catch (final SavingResultException e) {
            _displayResultsSavingErrorMessage(e);
        } catch (final PublishingResultException e) {
            _displayResultsPublishingErrorMessage(e);
        }
        return false;
    }


    /**
     * Runs the same export as the interactive method but shows no dialog; failure is reported only
     * through the returned false.
     */
    boolean saveAndPublishParcoursResultsSilently(boolean isToBePublished) {
        try {
            _exportParcoursResultsInHtmlFiles(isToBePublished);
            return true;
        } catch (final SavingResultException | PublishingResultException e) {
            return false;
        }
    }


    /**
     * Returns false if the publication settings are still incomplete after the settings dialog, or
     * if the selector is cancelled or left empty; the selection is replaced either way once
     * settings are complete.
     */
    boolean configureResultPublications() {
        if (!this._showConnectionSettingsDialogIfNeeded()) {
            return false;
        }

        this._selectedParcours = _showParcoursSelector();

        return !_selectedParcours.isEmpty();
    }


    boolean saveAndPublishResultsOfAllParcours() {
        return _view.saveAndPublishResultsOfAllParcours();
    }


    /**
     * Checks only that the configured backup path exists, not that it is a writable directory.
     */
    boolean existBackupDirectory() {
        final File directory = new File(_parentPresenter.getGlobalSettings().getBackupDirectoryPath());
        return directory.exists();
    }


    void setExportStatusFailure() {
        _view.setExportFailure();
    }


    void setExportStatusNormal() {
        _view.setExportNormal();
    }


    void setExportStatusSuccess() {
        _view.setExportSuccess();
    }


    void setEnabledDisplayTeammate(final boolean selected) {
        _parentPresenter.getRaid().setEnabledDisplayTeammate(selected);
        _parentPresenter.refreshResultTable();
    }


    long getPublishingFrequencyInS() {
        return _view.getPublishingFrequencyInS();
    }


    void fillCategoriesComboBox() {
        _view.fillCategoryComboBox();
        _parentPresenter.refreshResultTable();
    }


    /**
     * Acts as a toggle: returns true when a new task was started and false when a running one was
     * stopped and cleared.
     */
    boolean runOrStopAutomaticExportResultsAsHtml() {

        if (_automaticHtmlExportTask != null) {
            _automaticHtmlExportTask.stop();
            _automaticHtmlExportTask = null;
            return false;
        } else {
            _automaticHtmlExportTask = new AutomaticHtmlExportTask(this);
            _automaticHtmlExportTask.execute();
        }
        return true;
    }


    /**
     * Opens nothing when the raid holds no chip results at all; the dialog is centred on the
     * screen rather than on the frame.
     */
    void displaySPORTIdentResults(final Parcours parcours, final Etape etape, final String puce) {
        if (getRaid().getPuceResultVector().getSize() > 0) {
            final PuceResultManagementDialog dialog = new PuceResultManagementDialog(_parentPresenter.getFrame(), _parentPresenter, parcours, etape, getRaid().getEquipeFromPuceId(puce), puce);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
    }


    /**
     * Shows nothing if no result matches the parcours, etape and chip; this and
     * displayCompleteResults differ only in the last flag passed to the dialog.
     */
    void displayReduceResults(final Parcours parcours, final Etape etape, final String chip) {
        final PuceResult puceResult = _parentPresenter.getRaid().getPuceResultVector().getPuceResult(parcours, etape, chip);
        if (puceResult != null) {
            _parentPresenter.showSportIdentResulDialog(puceResult, true, true, true);
        }
    }


    void displayCompleteResults(final Parcours parcours, final Etape etape, final String chip) {
        final PuceResult chipResult = _parentPresenter.getRaid().getPuceResultVector().getPuceResult(parcours, etape, chip);
        if (chipResult != null) {
            _parentPresenter.showSportIdentResulDialog(chipResult, true, true, false);
        }
    }


    String getRaidFolderPath() {
        return _parentPresenter.getGlobalSettings().getWorkingDirectoryPath();
    }


    Raid getRaid() {
        return _parentPresenter.getRaid();
    }


    /**
     * Emits one podium fragment per parcours and category pair, each followed by a line break; for
     * example 2 parcours and 3 categories give 6 fragments, and an empty raid gives an empty
     * string.
     */
    String exportPodiumAsHtml(final int podiumSize) {
        final StringBuilder htmlCode = new StringBuilder();

        final Vector<Parcours> parcoursVector = getRaid().getParcoursVector().getParcoursVector();
        for (final Parcours parcours : parcoursVector) {
            final Vector<Categorie> categorieVector = getRaid().getCategorieVector().getCategorieVector();
            for (final Categorie categorie : categorieVector) {
                htmlCode.append(HtmlWriter.exportPodiumAsHtmlForParcoursAndCategorie(getRaid(), parcours, categorie, podiumSize)).append("<br>");
            }
        }

        return htmlCode.toString();
    }


    /**
     * Requires non-null parcours, categorie, etape and epreuve, since a name is read from each
     * before printing.
     */
    void printResults(final JTable table, final VisualizationType visualizationType, final Parcours parcours,
            final Categorie categorie, final Etape etape, final Epreuve epreuve) throws PrinterException {
        HtmlWriter.printResults(getRaid().getRaidName(), table, visualizationType, parcours.getName(), categorie.getShortName(), etape.getName(), epreuve.getName(), _parentPresenter.getGlobalSettings().isShortGlobalResultPrinting());
    }


    /**
     * The table model is cast to match the visualization type, so the table must hold the
     * corresponding model or a ClassCastException follows; any other type writes no file.
     */
    void exportResultAsCSV(final String filePath, final JTable table, final VisualizationType visualizationType, final boolean withTeammates) {
        final String file = FileUtils.checkExtension(filePath, ".csv");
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
    }


    /**
     * Every parcours is saved, while only those named in the selection are published. Saving
     * failures take precedence: if both kinds occur, only the saving exception is thrown. Example
     * with three parcours where the second fails to save: the third is still saved but not
     * published, and SavingResultException carries the second file's path.
     */
    private List<List<String>> _exportParcoursResultsInHtmlFiles(final boolean isToBePublished) throws SavingResultException, PublishingResultException {
        // Read once so the whole loop uses the same selection even if it is replaced meanwhile.
        final List<String> selectedParcoursNames = _selectedParcours;

        final String outputDirectoryPath = _parentPresenter.getGlobalSettings().getBackupDirectoryPath();
        final Raid raid = getRaid();
        final ArrayList<String> savedFilenames = new ArrayList<>();
        final ArrayList<String> publishedFilenames = new ArrayList<>();
        final ArrayList<String> savingFailureFilenames = new ArrayList<>();
        final ArrayList<String> publishingFailureFilenames = new ArrayList<>();
        for (final Parcours parcours : raid.getParcoursVector().getParcoursVector()) {
            final String filename = HtmlWriter.createParcoursScratchRankingHtmlFilename(raid.getRaidName(), parcours.getName());
            final String absoluteFilename = outputDirectoryPath + File.separator + filename;
            if (HtmlWriter.saveParcoursOverallRankingAsHtmlFile(absoluteFilename, parcours, raid, _view.isCumulativePenalites())) {
                savedFilenames.add(absoluteFilename);
            } else {
                savingFailureFilenames.add(absoluteFilename);
            }

            // The failure list is cumulative, so once any earlier save has failed, no later
            // parcours is published in this run.
            if (selectedParcoursNames.contains(parcours.getName()) && savingFailureFilenames.isEmpty() && isToBePublished) {
                try {
                    _publishFileOnWebsite(filename, absoluteFilename);
                    // Published entries keep the bare filename, while failure entries keep the
                    // absolute path.
                    publishedFilenames.add(filename);
                } catch (final IOException ignored) {
                    publishingFailureFilenames.add(absoluteFilename);
                }
            }
        }

        if (!savingFailureFilenames.isEmpty()) {
            throw new SavingResultException(savingFailureFilenames);
        } else if (!publishingFailureFilenames.isEmpty()) {
            throw new PublishingResultException(publishingFailureFilenames);
        }
        return Arrays.asList(savedFilenames, publishedFilenames);
    }


    private void _displayResultsSavingSuccessMessage(final StringBuilder savedFiles) {
        final JTextArea message = new JTextArea();
        message.setEditable(false);
        // The JTextArea keeps the newline-separated file list on separate lines inside the dialog.
        message.setText(L10n.getString("result_view.detailed_result.export.success1", savedFiles));
        JOptionPane.showMessageDialog(_view.getRootPane(), message, L10n.getString("information"), JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * Shows a message only; the uploads themselves have already happened during the export loop.
     */
    private void _publishSelectedParcoursResults(List<String> publishedFilenames, StringBuilder savedFiles) {
        final StringBuilder filenames = new StringBuilder();
        for (final String filename : publishedFilenames) {
            filenames.append(filename).append("\n");
        }

        final JTextArea message = new JTextArea();
        message.setEditable(false);
        message.setText(L10n.getString("result_view.detailed_result.export.success1", savedFiles) + "\n" + L10n.getString("result_view.detailed_result.export.success2", filenames));
        JOptionPane.showMessageDialog(_view.getRootPane(), message, L10n.getString("information"), JOptionPane.INFORMATION_MESSAGE);
    }


    private void _displayResultsSavingErrorMessage(final SavingResultException e) {
        final StringBuilder message = new StringBuilder();
        final List<String> failureFilenames = e.getFilenames();
        // An empty failure list shows no dialog at all.
        if (!failureFilenames.isEmpty()) {
            for (final String filename : failureFilenames) {
                message.append(filename).append("\n");
            }
            ErrorPane.showMessageDialog(_view.getRootPane(), L10n.getString("result_view.detailed_result.export.failure1", message));
        }
    }


    private void _displayResultsPublishingErrorMessage(final PublishingResultException e) {
        final StringBuilder message = new StringBuilder();
        final List<String> failureFilenames = e.getFilenames();
        if (!failureFilenames.isEmpty()) {
            for (final String filename : failureFilenames) {
                message.append(filename).append("\n");
            }
            ErrorPane.showMessageDialog(_view.getRootPane(), L10n.getString("result_view.detailed_result.export.failure2", message));
        }
    }


    /**
     * Opens the publication settings dialog only when a parameter is missing, then checks again,
     * so it returns true only if the settings are complete afterwards.
     */
    private boolean _showConnectionSettingsDialogIfNeeded() {
        final GlobalSettings globalSettings = _parentPresenter.getGlobalSettings();

        if (globalSettings.getPublicationSettings().hasEmptyParameters()) {
            _parentPresenter.configurePublicationSettings();
            return !globalSettings.getPublicationSettings().hasEmptyParameters();
        }
        return true;
    }


    private List<String> _showParcoursSelector() {
        List<String> parcoursNames = new ArrayList<>();

        final Vector<Parcours> parcoursVector = getRaid().getParcoursVector().getParcoursVector();
        for (final Parcours parcours : parcoursVector) {
            parcoursNames.add(parcours.getName());
        }

        final ParcoursSelectorDialog dialog = new ParcoursSelectorDialog(_parentPresenter.getFrame(), parcoursNames);
        dialog.setLocationRelativeTo(_view.getRootPane());
        dialog.setVisible(true);

        // A cancelled dialog yields a new empty list, which configureResultPublications treats as
        // no selection.
        if (dialog.isAccepted()) {
            return dialog.getSelectedParcours();
        }
        return new ArrayList<>();
    }


    /**
     * The remote name is the bare filename, while the content comes from the absolute path in the
     * backup directory.
     */
    private void _publishFileOnWebsite(String filename, String sourceAbsoluteFilename) throws IOException {
        final GlobalSettings globalSettings = _parentPresenter.getGlobalSettings();
        PublicationClient.publish(globalSettings.getPublicationSettings(), filename, sourceAbsoluteFilename);
    }
}
