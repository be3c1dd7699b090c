/*
 * Builds a document-modal dialog that imports teams from CSV, either from one combined file or
 * from a team file plus a puce file with a count of vacant teams per variante. Each file field
 * holds the chosen absolute path or the localized no-file text. Every browse action and tab switch
 * re-evaluates whether Validate may be enabled. Validate hands the paths, and in the two-file case
 * the vacancy map, to the presenter, and closes only if the import throws nothing. The model links
 * let the presenter write a template CSV, which is then opened with the desktop's default
 * application.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.domain.core.equipe.BadEquipeContent;
import fr.ixvetec.domain.core.equipe.BadFileContent;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

@ExcludeFromJacocoGeneratedReport
final class EquipeImportDialog extends GDialog
{
    /**
     * The resolved text of this key is shown when no file is chosen, and it also serves as the
     * "nothing selected" marker in _updateValidateButtonState, so a field counts as holding a path
     * only when its text differs from it.
     */
    private static final String NO_FILE = "equipe_import_dialog.no_file_selected";
    private static final String CSV_DESCRIPTION = "csv_file.description";
    
    private final transient EquipePanelPresenter _presenter;
    private final transient ParcoursVector _parcoursVector;
    /**
     * Vacant team count per variante name, passed to the presenter on a two-file import; entries
     * are seeded to 0 in _createVariantePane and then updated by the spinners, and variantes
     * sharing a name share one entry.
     */
    private final HashMap<String, Integer> _vacantEquipeVariante = new HashMap<>();
    /**
     * These component fields are assigned by the factory methods while _createContentPane runs and
     * stay null before that.
     */
    private JButton _validateButton;
    private JTextField _equipeFileText;
    private JTextField _puceFileText;
    private JTextField _equipeAndPuceFileText;
    private JTabbedPane _tabs;

    /**
     * Create a new EquipeImportDialog
     *
     * @param parent The parentJFrame
     */
    EquipeImportDialog(JFrame parent, EquipePanelPresenter presenter, ParcoursVector parcoursVector)
    {
        super(parent);
        // The presenter and parcours vector must be stored before _initializeUI, because building
        // the content pane reads both.
        _presenter = presenter;
        _parcoursVector = parcoursVector;
        _initializeUI();
    }

    private void _initializeUI()
    {
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("equipe_import_dialog.title"));
        // pack() then sizes the dialog to its preferred size, with this 500x100 minimum acting as
        // a floor.
        setMinimumSize(new Dimension(500, 100));
        setContentPane(_createContentPane());
        pack();
    }

    private void _updateValidateButtonState()
    {
        // Two cases enable the button: on tab 1, both team and puce fields hold paths and the
        // paths differ (a.csv and b.csv enables it, but a.csv chosen twice does not); on tab 0,
        // the combined field holds a path. Switching tabs can therefore disable the button even
        // though every field keeps its value.
        _validateButton.setEnabled(
            (!_equipeFileText.getText().equals(L10n.getString(NO_FILE))
                && !_puceFileText.getText().equals(L10n.getString(NO_FILE))
                && !_puceFileText.getText().equals(_equipeFileText.getText()) //Prevent to load twice the same file
                &&_tabs.getSelectedIndex() == 1)
            || (!_equipeAndPuceFileText.getText().equals(L10n.getString(NO_FILE)) && _tabs.getSelectedIndex() == 0)
        );
    }

    private JPanel _createContentPane()
    {
        final JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        _tabs = new JTabbedPane();
        // Insertion order fixes index 0 as the single-file tab and index 1 as the two-file tab,
        // and both _updateValidateButtonState and the validate action depend on these indices.
        _tabs.add(L10n.getString("equipe_import_dialog.title_2"), _createOneFileImportTab());
        _tabs.add(L10n.getString("equipe_import_dialog.title_1"), _createDualImportTab());
        // The listener dereferences _validateButton, which exists only after _createButtonPane
        // runs below, so it is attached only after both tabs are added, and no change event from
        // tab insertion can reach it early.
        _tabs.addChangeListener(ce -> _updateValidateButtonState());
        pane.add(_tabs, BorderLayout.CENTER);

        // Buttons
        pane.add(_createButtonPane(), BorderLayout.SOUTH);

        return pane;
    }
    
    private JPanel _createDualImportTab()
    {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(_createEquipeImportPane());
        panel.add(_createPuceImportPanel());
        JPanel importPanel = new JPanel(new BorderLayout());
        // The two file pickers sit at NORTH so that the vacant-team list in CENTER takes any extra
        // height.
        importPanel.add(panel, BorderLayout.NORTH);
        importPanel.add(_createVacantEquipePane(), BorderLayout.CENTER);
        return importPanel;
    }
    
    private JPanel _createEquipeImportPane()
    {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(
            null,
            L10n.getString("equipe_import_dialog.import_equipe"),
            TitledBorder.LEADING,
            TitledBorder.DEFAULT_JUSTIFICATION
        ));
        final JPanel fileLoadingPanel = new JPanel(new GridBagLayout()); 
        final GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        // Horizontal fill with weight 1 lets the path field take all spare width while the browse
        // button keeps its preferred size.
        c.weightx = 1d;
        fileLoadingPanel.add(_createEquipeFileText(), c);
        fileLoadingPanel.add(_createImportEquipeButton());
        panel.add(fileLoadingPanel, BorderLayout.CENTER);
        panel.add(_createExampleCsvFileButton(
                L10n.getString("equipe_import_dialog.help_equipe", L10n.getString("csv_equipe_helper.csv_export_equipe_header")),
                _presenter::createEquipeCsvTemplateFile), 
            BorderLayout.SOUTH);
        return panel;
    }

    private JPanel _createPuceImportPanel()
    {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(
            null, 
            L10n.getString("equipe_import_dialog.import_puce"), 
            TitledBorder.LEADING, 
            TitledBorder.DEFAULT_JUSTIFICATION
        ));
        final JPanel fileLoadingPanel = new JPanel(new GridBagLayout()); 
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1d;
        fileLoadingPanel.add(_createPuceFileText(), constraints);
        fileLoadingPanel.add(_createImportPuceButton());
        panel.add(fileLoadingPanel, BorderLayout.CENTER);
        panel.add(_createExampleCsvFileButton(
                L10n.getString("equipe_import_dialog.help_puce"),
                _presenter::createPuceAsCsvTemplateFile), 
            BorderLayout.SOUTH);
        return panel;
    }

    private JTextField _createEquipeAndPuceFileText()
    {
        _equipeAndPuceFileText = new JTextField(L10n.getString(NO_FILE));
        _equipeAndPuceFileText.setToolTipText(L10n.getString("equipe_import_dialog.help_equipe", L10n.getString("csv_equipe_helper.csv_export_equipe_header")));
        _equipeAndPuceFileText.setBackground(Color.white);
        // Read-only, so only the browse button can change the text, which keeps it either a path
        // or the placeholder.
        _equipeAndPuceFileText.setEditable(false);
        return _equipeAndPuceFileText;
    }


    private JButton _createImportEquipeAndPuceFileButton()
    {
        final JButton button = new JButton(L10n.getString("browse"));
        button.setToolTipText(L10n.getString("equipe_import_dialog.help_equipe", L10n.getString("csv_equipe_helper.csv_export_equipe_header")));
        button.addActionListener(ae ->
        {
            final File file = GFileChooser.chooseOpenFile(
                getRootPane(),
                _presenter.getCurrentRaidFolderPath(),
                L10n.getString("equipe_import_dialog.load_complete_equipes.title"),
                L10n.getString(CSV_DESCRIPTION),
                "csv");
            if (file != null)
            {
                final String filename = file.getAbsolutePath();
                _equipeAndPuceFileText.setText(filename);
            }
            else
            {
                // A cancelled chooser resets the field to the placeholder instead of keeping the
                // earlier path, which disables Validate.
                _equipeAndPuceFileText.setText(L10n.getString(NO_FILE));
            }
            _updateValidateButtonState();
        });

        return button;
    }


    private JPanel _createOneFileImportTab()
    {
        final JPanel importLine = new JPanel(new BorderLayout());
        importLine.setBorder(new EmptyBorder(10, 5, 5, 0));
        importLine.add(_createImportEquipeAndPuceFileButton(), BorderLayout.EAST);
        importLine.add(_createEquipeAndPuceFileText(), BorderLayout.CENTER);
        importLine.add(_createExampleCsvFileButton(
                L10n.getString("equipe_import_dialog.help_equipe", L10n.getString("csv_equipe_helper.csv_export_equipe_header")),
                _presenter::createEquipeCsvTemplateFile), 
            BorderLayout.SOUTH
        );

        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(
            null, 
            L10n.getString("equipe_import_dialog.import_all"), 
            TitledBorder.LEADING, 
            TitledBorder.DEFAULT_JUSTIFICATION
        ));
        panel.add(importLine, BorderLayout.NORTH);
        return panel;
    }

    private JScrollPane _createVacantEquipePane()
    {
        final JPanel vacantEquipePane = new JPanel();
        vacantEquipePane.setLayout(new BoxLayout(vacantEquipePane, BoxLayout.PAGE_AXIS));
        vacantEquipePane.setMaximumSize(new Dimension(25, 25));
        // One row per variante of every parcours, in iteration order.
        for (final Parcours parcours : _parcoursVector)
        {
            for (final Variante variante : parcours.getVarianteVector())
            {
                vacantEquipePane.add(_createVariantePane(parcours, variante));
            }
        }
        final JScrollPane scrollPane = new JScrollPane(vacantEquipePane);
        scrollPane.setBorder(new TitledBorder(
            null,
            L10n.getString("equipe_import_dialog.parcours_title"),
            TitledBorder.LEADING,
            TitledBorder.DEFAULT_JUSTIFICATION
        ));
        return scrollPane;
    }

    private JPanel _createVariantePane(Parcours parcours, Variante variante)
    {
        final JPanel variantePane = new JPanel();
        variantePane.setLayout(new FlowLayout(FlowLayout.LEFT));
        final String varianteName;
        final JLabel varianteNameLabel;
        // With variantes, the label shows the parcours and the variante, and the map key is the
        // variante's name; without them, the label shows only the parcours and the key is the name
        // of its first variante.
        if (parcours.hasVariantes())
        {
            varianteNameLabel = new JLabel(L10n.getString("equipe_import_dialog.variante") + " "+ parcours + " ("+ variante + ")" );
            varianteName = variante.getName();
        }
        else
        {
            varianteNameLabel = new JLabel(L10n.getString("equipe_import_dialog.parcours") + " "+ parcours);
            varianteName = parcours.getVarianteVector().get(0).getName();
        }
        // putIfAbsent keeps a count already stored under a repeated name. The seed is required
        // because the spinner listener uses replace, which does nothing for a missing key.
        _vacantEquipeVariante.putIfAbsent(varianteName, 0);
        variantePane.add(varianteNameLabel);
        variantePane.add(_createVarianteSpinner(variante.getName()));
        return variantePane;
    }

    private JSpinner _createVarianteSpinner(String name)
    {
        final int defaultVacant = 0;
        final int minimumVacant = 0;
        // The range is 0 to 99 in steps of 1, and the default 0 matches the value seeded in the
        // map.
        final int maximumVacant = 99;
        final int vacantSpinnerStep = 1;

        final SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
            defaultVacant,
            minimumVacant,
            maximumVacant,
            vacantSpinnerStep);
        final JSpinner spinner = new JSpinner(spinnerModel);
        // The cast holds because the model is built from int values, which are boxed as Integer; a
        // change to any spinner sharing a name overwrites that one entry.
        spinner.addChangeListener(evt -> _vacantEquipeVariante.replace(name, (int) spinner.getValue()));

        return spinner;
    }

    private JTextField _createPuceFileText()
    {
        _puceFileText = new JTextField(L10n.getString(NO_FILE));
        _puceFileText.setBackground(Color.white);
        _puceFileText.setToolTipText(L10n.getString("equipe_import_dialog.help_puce"));
        _puceFileText.setEditable(false);

        return _puceFileText;
    }

     private JButton _createImportPuceButton()
    {
        final JButton importPuceButton = new JButton(L10n.getString("browse"));
        importPuceButton.setToolTipText(L10n.getString("equipe_import_dialog.help_puce"));
        importPuceButton.addActionListener(ae ->
        {
            final File file = GFileChooser.chooseOpenFile(
                getRootPane(),
                _presenter.getCurrentRaidFolderPath(),
                L10n.getString("equipe_import_dialog.load_puces.title"),
                L10n.getString(CSV_DESCRIPTION),
                "csv");
            if (file != null)
            {
                final String filename = file.getAbsolutePath();
                _puceFileText.setText(filename);
            }
            else
            {
                _puceFileText.setText(L10n.getString(NO_FILE));
            }
            _updateValidateButtonState();
        });
        
        return importPuceButton;
    }

    private JPanel _createExampleCsvFileButton(String tooltip, Consumer<String> action)
    {
        JPanel panel = new JPanel();
        JLabel hyperlink = new JLabel(
            L10n.getString("equipe_import_dialog.model_label")
        );
        hyperlink.setToolTipText(tooltip);
        hyperlink.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent me) {
                // The chooser returns null when cancelled, in which case nothing is written or
                // opened.
                final File file = GFileChooser.chooseSaveFile(
                    EquipeImportDialog.this.getRootPane(),
                    EquipeImportDialog.this._presenter.getCurrentRaidFolderPath(),
                    L10n.getString("equipe_import_dialog.save_example.title"),
                    L10n.getString(CSV_DESCRIPTION),
                    "csv",
                    false);
                if (file != null)
                {
                    // The presenter writes the template at the chosen path before the file is
                    // opened. If opening fails with an IOException, the failure is ignored and the
                    // written file stays on disk.
                    action.accept(file.getAbsolutePath());
                    try
                    {
                        Desktop.getDesktop().open(file);
                    }
                    catch (IOException ignored)
                    {
                        // nothing to do
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent me) {}

            @Override
            public void mouseExited(MouseEvent me) {}
        });
        panel.add(hyperlink);
        return panel;
    }

    private JTextField _createEquipeFileText()
    {
        _equipeFileText = new JTextField(L10n.getString(NO_FILE));
        _equipeFileText.setBackground(Color.white);
        _equipeFileText.setEditable(false);
        _equipeFileText.setToolTipText(L10n.getString("equipe_import_dialog.help_equipe", L10n.getString("csv_equipe_helper.csv_export_equipe_header")));

        return _equipeFileText;
    }

    private JButton _createImportEquipeButton()
    {
        final JButton importEquipeButton = new JButton(L10n.getString("browse"));
        importEquipeButton.setToolTipText(L10n.getString("equipe_import_dialog.help_equipe", L10n.getString("csv_equipe_helper.csv_export_equipe_header")));
        importEquipeButton.addActionListener(AE ->
        {
            final File file = GFileChooser.chooseOpenFile(
                getRootPane(),
                _presenter.getCurrentRaidFolderPath(),
                L10n.getString("equipe_import_dialog.load_equipes.title"),
                L10n.getString(CSV_DESCRIPTION),
                "csv");
            if (file != null)
            {
                final String filename = file.getAbsolutePath();
                _equipeFileText.setText(filename);
            }
            else
            {
                _equipeFileText.setText(L10n.getString(NO_FILE));
            }
            _updateValidateButtonState();
        });
        return importEquipeButton;
    }

    private JPanel _createButtonPane()
    {
        // Buttons are centered with a 50-pixel horizontal gap between them.
        final JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 50, 0));
        buttonPane.setBorder(new EmptyBorder(8, 0, 5, 0));

        buttonPane.add(_createValidateButton());
        buttonPane.add(_createCancelButton());

        return buttonPane;
    }

    private JButton _createValidateButton()
    {
        _validateButton = new JButton(L10n.getString("validate"));
        // The button starts disabled because every file field starts on the placeholder.
        _validateButton.setEnabled(false);

        _validateButton.addActionListener(ae ->
        {
            try
            {
                // Tab 0 imports the single combined file; any other index uses the team and puce
                // files together with the vacancy map.
                if (_tabs.getSelectedIndex() == 0)
                {
                    _presenter.importEquipesFromEquipeFile(_equipeAndPuceFileText.getText());
                }
                else
                {
                    _presenter.importEquipesFromWithEquipeAndPuceFiles(_equipeFileText.getText(), _puceFileText.getText(), _vacantEquipeVariante);
                }
                // This is reached only if the import returns normally, so any exception leaves the
                // dialog open with its selections intact for a retry.
                dispose();
            }
            catch (BadFileContent | IOException ex)
            {
                // File-level failures, a BadFileContent or an IOException, are reported under
                // ERROR_133 with the exception message.
                ErrorPane.show(
                    rootPane,
                    ErrorCode.ERROR_133, ex.getMessage()
                );
            }
            catch (BadEquipeContent  ex)
            {
                // Team content errors are reported separately under ERROR_152.
                ErrorPane.show(
                    rootPane,
                    ErrorCode.ERROR_152,
                    ex.getMessage()
                );
            }
        });

        return _validateButton;
    }

    private JButton _createCancelButton()
    {
        final JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(AE -> dispose());
        setCancelButton(button);
        return button;
    }

}
