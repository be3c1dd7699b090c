/*
 * Carries out the raid menu actions against the raid held by DesktopPresenter, then refreshes the
 * IDesktopView. Dialogs are created with the view's container as parent and centred on it. File
 * actions ask GFileChooser for a CSV file starting in the current raid folder and pass its
 * absolute path to CsvPuceResultService. When an import succeeds, the raid is marked modified, the
 * button and menu states are refreshed and the result table is redrawn. Failures beep and show an
 * ErrorPane with an error code and the exception message. Package-private getters and setters let
 * the penalties and settings dialogs read and change the raid's name, categories, print header and
 * footer, and penalties.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.raid_summary.ParcoursHtmlFormatter;
import fr.ixvetec.desktop.sportident_panel.PuceResultManagementDialog;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.domain.result.penalite.Penalite;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class RaidMenuPresenter {
    /**
     * Package-private, so other classes in this package can reach the desktop presenter and view.
     */
    final DesktopPresenter _desktopPresenter;
    final IDesktopView _desktopView;
    /**
     * The open summary window, or null when none is open; the close listener sets it back to null.
     */
    private JFrame _raidSummary;

    RaidMenuPresenter(DesktopPresenter desktopPresenter, IDesktopView desktopView) {
        _desktopPresenter = desktopPresenter;
        _desktopView = desktopView;
    }

    public void displayRaidSummary() {
        // The parcours are turned into HTML only when the window is created. Later calls while it
        // is open just bring it to the front, so its content reflects the raid as it was when the
        // window was opened.
        if (_raidSummary == null) {
            final String htmlCode = ParcoursHtmlFormatter.toHtml(_desktopPresenter.getRaid().getParcoursVector());
            _raidSummary = new HtmlViewer(_desktopPresenter, L10n.getString("desktop.menu.raid.summary.menuitem"), htmlCode);
            // Disposing on close is what makes windowClosed fire; with hiding instead, the field
            // would never be cleared and the stale window would keep being reused.
            _raidSummary.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            _raidSummary.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    super.windowClosed(e);
                    // Clearing the field makes the next call build a fresh window from the current
                    // parcours.
                    _raidSummary = null;
                }
            });
            _raidSummary.setVisible(true);
        } else {
            _raidSummary.toFront();
        }
    }

    public void managePenalties() {
        // The dialog receives this presenter, whose package-private penalty and modified-flag
        // methods act on the raid.
        final JDialog dialog = new PenalitesManagementDialog(_desktopView.getContainer(), this, _desktopPresenter);
        dialog.setLocationRelativeTo(_desktopView.getContainer());
        dialog.setVisible(true);
    }

    /**
     * The modified flag is held by the desktop presenter; this only forwards it.
     */
    public void setModified(boolean value) {
        _desktopPresenter.setModified(value);
    }

    void addPenalty(Penalite penalite) {
        _desktopPresenter.getRaid().getPenaliteVector().add(penalite);
    }

    void replaceImportedPenalty(Penalite penalite) {
        _desktopPresenter.getRaid().getPenaliteVector().replace(penalite);
    }

    void searchEquipe() {
        _desktopView.searchEquipe();
    }

    void configureRaid() {
        // The callback repaints the equipe list and then updates the whole view; it runs whenever
        // the settings dialog invokes it.
        final JDialog dialog = new RaidSettingsDialog(_desktopView.getContainer(), this, () -> { _desktopView.repaintEquipeList(); _desktopView.update(); });
        dialog.setLocationRelativeTo(_desktopView.getContainer());
        dialog.setVisible(true);
    }

    void managePuceResults() {
        // Repeats the menu's enable rule, so a call made while there are no puce results does
        // nothing.
        if (_desktopPresenter.getRaid().getPuceResultVector().isNotEmpty()) {
            final JDialog dialog = new PuceResultManagementDialog(_desktopView.getContainer(), _desktopPresenter);
            dialog.setLocationRelativeTo(_desktopView.getContainer());
            dialog.setVisible(true);
        }
    }

    void exportResultToCsvFile() {
        final File file = GFileChooser.chooseSaveFile(_desktopView.getContainer(),
                                                     _desktopPresenter.getCurrentRaidFolder(),
                                                     L10n.getString("raid_menu.export_result.title"),
                                                     L10n.getString("csv_file.description"),
                                                     "csv",
                                                     false);
        // A null file means the chooser returned no selection, and nothing is exported. A
        // successful export does not mark the raid as modified, since the raid is only read.
        if (file != null) {
            CsvPuceResultService.exportToFile(_desktopPresenter.getRaid().getPuceResultVector(),
                                              file.getAbsolutePath());
        }
    }

    void importResultFromCsvFile() {
        final File file = GFileChooser.chooseOpenFile(_desktopView.getContainer(),
                                                     _desktopPresenter.getCurrentRaidFolder(),
                                                     L10n.getString("raid_menu.import_result.title"),
                                                     L10n.getString("csv_file.description"),
                                                     "csv");
        if (file != null) {
            final String filename = file.getAbsolutePath();
            try {
                CsvPuceResultService.importFromFile(_desktopPresenter.getRaid(), filename);
                // Runs only when importFromFile returns without throwing. The flag is set before
                // the button states are refreshed and the table is redrawn.
                _desktopPresenter.setModified(true);
                _desktopPresenter.updateButtonsAndMenuItemsState();
                _desktopView.updateResultTable();
            } catch (IOException | ParseException | InvalidCsvDataException e) {
                // An IOException, ParseException or InvalidCsvDataException all map to ERROR_109,
                // with the exception's message as detail.
                SwingGui.beep();
                ErrorPane.show(_desktopView.getContainer(), ErrorCode.ERROR_109, e.getMessage());
            }
        }
    }

    void importVikazimutResults() {
        final File file = GFileChooser.chooseOpenFile(_desktopView.getContainer(),
                                                     _desktopPresenter.getCurrentRaidFolder(),
                                                     L10n.getString("raid_menu.import_vikazimut_results.title"),
                                                     L10n.getString("csv_file.description"),
                                                     "csv");
        if (file != null) {
            final String filename = file.getAbsolutePath();
            try {
                // The import is bound to the parcours, etape and variante currently selected in
                // the view, and returns how many equipes were imported.
                final int numberOfImportedEquipes = CsvPuceResultService.importFromVikazimutTracks(_desktopPresenter.getRaid(), _desktopView.getSelectedParcours(), _desktopView.getSelectedEtape(), _desktopView.getSelectedVariante(), filename);
                // A count of zero shows ERROR_110 and leaves the modified flag and the view
                // untouched. A count of 3 instead refreshes everything and passes 3 to the success
                // message.
                if (numberOfImportedEquipes == 0) {
                    ErrorPane.show(_desktopView.getContainer(), ErrorCode.ERROR_110);
                } else {
                    _desktopPresenter.setModified(true);
                    _desktopPresenter.updateButtonsAndMenuItemsState();
                    _desktopView.updateResultTable();
                    // Unlike the plain CSV import, this path also refreshes the equipe list.
                    _desktopView.updateEquipeList();
                    JOptionPane.showMessageDialog(_desktopView.getContainer(),
                                                  L10n.getString("csv_puce_result_import_success_message", numberOfImportedEquipes),
                                                  L10n.getString("csv_puce_result_import_success_title"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (IOException | NumberFormatException | InvalidCsvDataException e) {
                SwingGui.beep();
                ErrorPane.show(_desktopView.getContainer(), ErrorCode.ERROR_111, e.getMessage());
            }
        }
    }

    void importResultsFromLogFile() {
        final File file = GFileChooser.chooseOpenFile(_desktopView.getContainer(),
                                                     _desktopPresenter.getCurrentRaidFolder(),
                                                     L10n.getString("raid_menu.import_log.title"),
                                                     L10n.getString("csv_file.description"),
                                                     "csv");
        if (file != null) {
            final String filename = file.getAbsolutePath();
            try {
                // Uses the selected etape and variante but not the selected parcours. As with the
                // Vikazimut import, the returned count decides between the error and the success
                // path.
                final int numberOfImportedEquipes = CsvPuceResultService.importFromLogFile(_desktopPresenter.getRaid(), _desktopView.getSelectedEtape(), _desktopView.getSelectedVariante(), filename);
                if (numberOfImportedEquipes == 0) {
                    ErrorPane.show(_desktopView.getContainer(), ErrorCode.ERROR_112);
                } else {
                    _desktopPresenter.setModified(true);
                    _desktopPresenter.updateButtonsAndMenuItemsState();
                    _desktopView.updateResultTable();
                    _desktopView.updateEquipeList();
                    JOptionPane.showMessageDialog(_desktopView.getContainer(),
                                                  L10n.getString("csv_puce_result_import_success_message", numberOfImportedEquipes),
                                                  L10n.getString("csv_puce_result_import_success_title"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (IOException | NumberFormatException e) {
                SwingGui.beep();
                ErrorPane.show(_desktopView.getContainer(), ErrorCode.ERROR_113, e.getMessage());
            }
        }
    }

    /**
     * These accessors delegate directly to the raid object on each call, so the settings dialog
     * always reads and writes the desktop presenter's current raid. The page header and footer map
     * to the raid's print header and footer.
     */
    String getRaidName() {
        return _desktopPresenter.getRaid().getRaidName();
    }

    void setRaidName(final String name) {
        _desktopPresenter.getRaid().setRaidName(name);
    }

    CategorieVector getCategories() {
        return _desktopPresenter.getRaid().getCategorieVector();
    }

    void setCategories(final CategorieVector categories) {
        _desktopPresenter.getRaid().setCategorieVector(categories);
    }

    String getPageHeader() {
        return _desktopPresenter.getRaid().getPrintHeader();
    }

    void setPageHeader(final String text) {
        _desktopPresenter.getRaid().setPrintHeader(text);
    }

    String getPageFooter() {
        return _desktopPresenter.getRaid().getPrintFooter();
    }

    void setPageFooter(final String text) {
        _desktopPresenter.getRaid().setPrintFooter(text);
    }
}
