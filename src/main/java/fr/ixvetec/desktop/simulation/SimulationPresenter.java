/*
 * Mediates between the simulation view, a DummyResultData store, and the parcours combo, etape
 * combo and team list that the constructor receives. User actions arrive as method calls, and each
 * one reads the current selections from those widgets. It then changes the store or opens a dialog
 * through the view. Afterwards it resynchronises: it reloads the team list from the selected
 * parcours, calls updateResult for the detail pane, and calls refreshResultTable for the
 * classification. Results can also be saved to a CSV file and loaded back; the file's first line
 * is a header from which the delimiter is read.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.parcours.VarianteVector;
import fr.ixvetec.domain.result.etape.EtapeResult;
import fr.ixvetec.domain.result.parcours.ParcoursResult;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

public final class SimulationPresenter {

    private final ISimulationView _view;
    private final DesktopPresenter _desktopPresenter;
    /**
     * Created here from the desktop presenter. Every simulated team and result is read from or
     * written to it.
     */
    private final DummyResultData _dummyResultData;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JComboBox<Etape> _etapeComboBox;
    private final JList<Equipe> _equipeList;

    /**
     * Keeps the widgets by reference, so each method reads their current selection instead of a
     * cached one.
     */
    SimulationPresenter(ISimulationView view, DesktopPresenter presenter, JComboBox<Parcours> parcoursComboBox, JComboBox<Etape> etapeComboBox, JList<Equipe> equipeList) {
        _view = view;
        _desktopPresenter = presenter;
        _dummyResultData = new DummyResultData(_desktopPresenter);
        _parcoursComboBox = parcoursComboBox;
        _etapeComboBox = etapeComboBox;
        _equipeList = equipeList;
    }

    void saveResult() {
        final var file = _view.showSaveFileChooser(_desktopPresenter.getCurrentRaidFolder(),
                                                   L10n.getString("simulator.export_result.title"),
                                                   L10n.getString("csv_file.description"),
                                                   "csv");
        // When the chooser yields null, nothing is written.
        if (file != null) {
            // Files.newOutputStream truncates an existing file. The writer is closed by
            // try-with-resources even if a write fails, and any IOException beeps and shows
            // ERROR_119 with the exception class and message.
            try (final var writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
                // The localized header is written first so that _loadSimulationDataFromCSV can
                // read the delimiter back from it. Every row is followed by the platform line
                // separator.
                final var header = L10n.getString("simulator.save.header");
                writer.write(header, 0, header.length());
                writer.write(System.lineSeparator());
                // Rows are built from the teams in the team list model, which holds those of the
                // selected parcours as of its last reload.
                final var lines = _exportSimulationDataAsCSV();
                for (final var line : lines) {
                    writer.write(line, 0, line.length());
                    writer.write(System.lineSeparator());
                }
            } catch (final IOException e) {
                SwingGui.beep();
                ErrorPane.show(ErrorCode.ERROR_119, e.getClass().getName(), e.getMessage());
            }
        }
    }

    void loadResult() {
        final var selectedFile = _view.showOpenFileChooser(_desktopPresenter.getCurrentRaidFolder(),
                                                           L10n.getString("simulator.import_result.title"),
                                                           L10n.getString("csv_file.description"),
                                                           "csv");
        if (selectedFile != null) {
            final var filename = selectedFile.getAbsolutePath();
            // Any IOException beeps and shows ERROR_122 with its message. This includes the
            // missing-file and invalid-line cases raised by the loader.
            try {
                _loadSimulationDataFromCSV(filename);
            } catch (final IOException e) {
                SwingGui.beep();
                ErrorPane.show(ErrorCode.ERROR_122, e.getMessage());
            }
        }
    }

    ParcoursVector getParcoursVector() {
        return _dummyResultData.getParcoursVector();
    }

    CategorieVector getCategorieVector() {
        return _dummyResultData.getCategorieVector();
    }

    EtapeResult createEtapeResult(JComboBox<Categorie> categorieJComboBox) {
        // If either combo has no selection, null is passed on to DummyResultData.
        return _dummyResultData.createEtapeResult((Etape) _etapeComboBox.getSelectedItem(), (Categorie) categorieJComboBox.getSelectedItem());
    }

    ParcoursResult createParcoursResult(JComboBox<Categorie> categorieComboBox) {
        return _dummyResultData.createParcours((Parcours) _parcoursComboBox.getSelectedItem(),
                                               (Categorie) categorieComboBox.getSelectedItem());
    }

    /**
     * A selected index of -1 means no selection; the same rule is used for the team list and the
     * parcours combo.
     */
    boolean isEtapeSelected() {
        return _etapeComboBox.getSelectedIndex() > -1;
    }

    boolean isNotEmptyEquipeList() {
        return _equipeList.getModel().getSize() > 0;
    }

    boolean isEquipeSelected() {
        return _equipeList.getSelectedIndex() > -1;
    }

    void clearResultsForCurrentParcours() {
        final var reply = _view.showConfirmDialog(L10n.getString("simulator.clear_results.confirmation_message"),
                                                  L10n.getString("simulator.clear_results.confirmation_title"));
        // Only the selected parcours is cleared, and only after a YES reply. Emptying the team
        // list directly leaves no team selected, so updateResult then sends null to the view.
        if (reply == JOptionPane.YES_OPTION) {
            final var parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert parcours != null;
            _dummyResultData.clearData(parcours);
            _equipeList.setListData(new Vector<>());
            updateResult();
            refreshResultTable();
            _view.updateButtonState();
        }
    }

    void editResult() {
        if (isEtapeSelected() && isEquipeSelected()) {
            // A null result means no puce result exists for that etape and team. In that case no
            // editor opens and nothing is refreshed.
            final var puceResult = _dummyResultData.getPuceResult((Etape) _etapeComboBox.getSelectedItem(),
                                                                  _equipeList.getSelectedValue());
            if (puceResult != null) {
                _view.openRandomResultEditor(puceResult);
                // The refresh runs after openRandomResultEditor returns, so edits made there
                // appear in the detail pane and the classification.
                updateResult();
                refreshResultTable();
                _view.updateButtonState();
            }
        }
    }

    void deleteResult() {
        if (_isParcoursSelected() && isEtapeSelected() && isEquipeSelected()) {
            assert _etapeComboBox.getSelectedItem() != null;
            assert _equipeList.getSelectedValue() != null;
            assert _parcoursComboBox.getSelectedItem() != null;
            // Confirmation is asked only for a team that has a puce result. For any other team the
            // call does nothing.
            if (_dummyResultData.existsPuceResult(_equipeList.getSelectedValue())) {
                final var reply = _view.showConfirmDialog(L10n.getString("simulator.delete.confirmation_message"),
                                                          L10n.getString("simulator.delete.confirmation_title"));
                if (reply == JOptionPane.YES_OPTION) {
                    // The team is removed from the equipe vector of its own variante, which is
                    // found through the selected parcours. The list is then rebuilt from the
                    // equipe vector of the whole parcours.
                    final var equipes = ((Parcours) _parcoursComboBox.getSelectedItem()).getVarianteFromEquipe(_equipeList.getSelectedValue())
                                                                                        .getEquipeVector();
                    _dummyResultData.removeEquipe(equipes, _equipeList.getSelectedValue());
                    final var selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
                    _equipeList.setListData(selectedParcours.getEquipeVector().getVector());
                    updateResult();
                    refreshResultTable();
                    _view.updateButtonState();
                }
            }
        }
    }

    void selectParcours() {
        if (_isParcoursSelected()) {
            assert _parcoursComboBox.getSelectedItem() != null;
            final var selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
            // A DefaultComboBoxModel built from a non-empty vector selects its first element, so
            // the first etape becomes current after a parcours switch.
            _etapeComboBox.setModel(new DefaultComboBoxModel<>(selectedParcours.getEtapeVector()));
            _equipeList.setListData(selectedParcours.getEquipeVector().getVector());
        }
        // Runs even when no parcours is selected, so the detail view and the table are still
        // refreshed.
        updateResult();
        refreshResultTable();
    }

    void updateResult() {
        final String htmlCode;
        // Both an etape and a team must be selected; otherwise null is sent to the view.
        if (isEtapeSelected() && isEquipeSelected()) {
            final var equipe = _equipeList.getSelectedValue();
            final var etape = (Etape) _etapeComboBox.getSelectedItem();
            htmlCode = _dummyResultData.getPuceResultAsHtml(etape, equipe);
            _view.updateResultView(htmlCode);
        } else {
            _view.updateResultView(null);
        }
        // Repaints the team list so its cells are redrawn against the current data.
        _equipeList.repaint();
    }

    void addRandomResults() {
        if (_isParcoursSelected() && isEtapeSelected()) {
            // The dialog calls generateRandomResults back on validation. updateButtonState runs
            // once openRandomResultGeneratorDialog has returned.
            _view.openRandomResultGeneratorDialog(this, (Etape) _etapeComboBox.getSelectedItem());
            _view.updateButtonState();
        }
    }

    void addPresetResults() {
        if (_isParcoursSelected() && isEtapeSelected()) {
            final var parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert parcours != null;
            final VarianteVector variantes;
            // Null tells the prescribed-result dialog that there is no variante to choose from.
            // generatePrescribedResult then falls back to the first variante.
            if (parcours.hasVariantes()) {
                variantes = parcours.getVarianteVector();
            } else {
                variantes = null;
            }
            _view.openPrescribedResultGeneratorDialog(this, variantes);
            _view.updateButtonState();
        }
    }

    void refreshResultTable() {
        _view.refreshClassificationTable();
    }

    void generateRandomResults(Etape etape, int totalEquipesToGenerate, int totalRandomPmToGenerate, Set<Integer> codesToBeSetAsPm, Instant startTime, Duration timeGapBetweenBalises) {
        // The etape comes from the dialog, captured when it was opened, while the parcours is read
        // from the combo at call time. Nothing happens if no parcours is selected.
        if (_isParcoursSelected()) {
            final var parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert parcours != null;
            _dummyResultData.generateEquipesWithResult(etape,
                                                       parcours,
                                                       totalEquipesToGenerate,
                                                       totalRandomPmToGenerate,
                                                       codesToBeSetAsPm,
                                                       startTime,
                                                       timeGapBetweenBalises);
            // Reloading from the parcours shows the newly generated teams. Setting new list data
            // also clears the selection, which updateResult then reflects.
            _equipeList.setListData(parcours.getEquipeVector().getVector());
            updateResult();
            refreshResultTable();
        }
    }

    void generatePrescribedResult(Variante variante, Instant startTime, Duration timeGapBetweenBalises, List<Integer> codes) {
        if (_isParcoursSelected()) {
            final var parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert parcours != null;
            // With no variante given, the first variante of the parcours is used, so get(0) needs
            // the vector to hold at least one element.
            if (variante == null) {
                variante = parcours.getVarianteVector().get(0);
            }
            final var etape = (Etape) _etapeComboBox.getSelectedItem();
            _dummyResultData.generateEquipeWithResult(parcours,
                                                      variante,
                                                      etape,
                                                      startTime,
                                                      timeGapBetweenBalises,
                                                      codes);
            _equipeList.setListData(parcours.getEquipeVector().getVector());
            updateResult();
            refreshResultTable();
        }
    }

    private List<String> _exportSimulationDataAsCSV() {
        final var equipes = _equipeList.getModel();
        return _dummyResultData.convertEquipesAsCSV(equipes);
    }

    private void _loadSimulationDataFromCSV(String filename) throws IOException {
        final var file = new File(filename);
        // A missing path is rejected before any data is touched.
        if (!file.exists()) {
            throw new IOException("Unknown file");
        }
        // All simulation data, across every parcours, is cleared before reading. An exception
        // part-way through therefore leaves only the teams created from the lines before it.
        _clearEquipeList();

        String line;
        String[] text;
        try (final var fileReader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8))) {
            // The first line is the header written by saveResult; only its delimiter is used.
            line = fileReader.readLine();
            final var delimiter = FileUtils.extractDelimiterFromCsvHeader(line);
            // The delimiter is compiled as a regular expression. Pattern.split also drops trailing
            // empty fields, so with ";" the line "a;b;;" gives two fields.
            final var pattern = Pattern.compile(delimiter);
            // Dossard numbers are assigned 1, 2, 3 and so on in file order, one per data line,
            // whatever the file contains.
            var dossardNumberCounter = 1;
            while ((line = fileReader.readLine()) != null) {
                text = pattern.split(line.trim());
                // The first line that createEquipeFromData rejects aborts the load with an
                // IOException. The reader is still closed by try-with-resources.
                if (!_dummyResultData.createEquipeFromData(text, dossardNumberCounter++)) {
                    throw new IOException("Invalid simulation file");
                }
            }
        } finally {
            // The list, detail view, table and buttons are refreshed only when a parcours is selected.
            if (_isParcoursSelected()) {
                final var parcours = (Parcours) _parcoursComboBox.getSelectedItem();
                assert parcours != null;
                _equipeList.setListData(parcours.getEquipeVector().getVector());
                updateResult();
                refreshResultTable();
                _view.updateButtonState();
            }
        }
    }

    private void _clearEquipeList() {
        _dummyResultData.clearAllData();
    }

    private boolean _isParcoursSelected() {
        return _parcoursComboBox.getSelectedIndex() > -1;
    }
}
