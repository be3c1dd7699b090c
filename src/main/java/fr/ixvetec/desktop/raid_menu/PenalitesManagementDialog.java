/*
 * Runs a document-modal dialog for managing the penalties of one raid, one parcours and étape at a
 * time. The parcours combo rebuilds the étape combo, and an étape change rebuilds the table
 * through _refreshTable. The table's first three columns describe each row, with column 2 holding
 * the puce ids, and each penalty category takes two further columns. The buttons, double-click and
 * Delete key open editors, delete entries or move CSV files, and every change ends with a table
 * refresh and marks the desktop as modified. The constructor must build the UI before loading
 * data, because the listeners and _updateButtons read the combo, table and button fields.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@ExcludeFromJacocoGeneratedReport
final class PenalitesManagementDialog extends GDialog {

    /**
     * Marked transient so the presenters are left out when the Serializable dialog is serialized.
     */
    private final transient DesktopPresenter _desktopPresenter;
    private final transient RaidMenuPresenter _raidMenuPresenter;

    private JTable _table;

    private JComboBox<Parcours> _parcoursComboBox;
    private JComboBox<Etape> _etapesComboBox;

    /**
     * Edits individual penalties (individual panel); not to be confused with _editPenaltyButton
     * below, which edits a whole penalty category from the global panel.
     */
    private JButton _editPenaliteButton;
    private JButton _addPenaltyButton;
    private JButton _editPenaltyButton;
    private JButton _deletePenaliteButton;
    private JButton _exportPenalitesButton;

    PenalitesManagementDialog(final JFrame parent, final RaidMenuPresenter raidMenuPresenter, final DesktopPresenter desktopPresenter) {
        super(parent);
        _desktopPresenter = desktopPresenter;
        _raidMenuPresenter = raidMenuPresenter;

        // Order matters: data loading fires combo listeners that call _refreshTable, which needs
        // _table and the buttons to exist, and the final _updateButtons covers the case where no
        // data was loaded.
        _initializeUI();
        _initialiseData();
        _updateButtons();
    }


    private void _initializeUI() {
        // Document modality blocks input to the parent window while this dialog is open, without
        // blocking unrelated top-level windows.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setIconImage(Toolkit.getDefaultToolkit().getImage(PenalitesManagementDialog.class.getClassLoader().getResource("fr/ixvetec/icon/logo32.png")));

        setTitle(L10n.getString("penalty_management_dialog.title"));
        setMinimumSize(new Dimension(900, 400));

        final JPanel contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));


        /* cadre "global" */
        contentPane.add(_createGlobalPanel());

        /* cadre "pénalité individuelle" */
        contentPane.add(_createPenaliteIndividualButtonPanel());

        /* liste des équipes */
        contentPane.add(_createTeamListPanel());

        setContentPane(contentPane);

        _addEscapeListener();

        pack();
    }

    private void _addEscapeListener() {
        // Escape only hides the dialog; it does not dispose it.
        final ActionListener escListener = e -> setVisible(false);
        getRootPane().registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private JPanel _createGlobalPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("penalty_management_dialog.global_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));

        /* libelle parcours */
        panel.add(new JLabel(L10n.getString("penalty_management_dialog.global_panel.label1")));

        /* liste déroulante des parcours */
        panel.add(_createParcoursComboBox());
        /* libelle étape */
        panel.add(new JLabel(L10n.getString("penalty_management_dialog.global_panel.label2")));
        /* liste déroulante des étapes */
        panel.add(_createEtapesComboBox());

        /* boutton ajouter pénalité */
        panel.add(_createAddPenaliteButton());

        /* boutton modifier pénalité */
        panel.add(_createEditPenaliteButton());

        /* boutton supprimer pénalité */
        panel.add(_createDeletePenaliteButton());

        /* boutton importer pénalité */
        panel.add(_createImportPenaltyButton());

        /* boutton exporter pénalité */
        panel.add(_createExportPenalitesButton());

        return panel;
    }

    private JButton _createAddPenaliteButton() {
        _addPenaltyButton = new GIconButton("add-24.png");
        _addPenaltyButton.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.button_add"));
        _addPenaltyButton.addActionListener(event -> {
            // Ignored unless an étape is selected, since the new penalty must be attached to a
            // parcours and an étape.
            if (_etapesComboBox.getSelectedIndex() > -1) {
                final Penalite penalty = new Penalite();
                penalty.setParcours((Parcours) _parcoursComboBox.getSelectedItem());
                penalty.setEtape((Etape) _etapesComboBox.getSelectedItem());
                // The callback runs when the editor reports a change; only then is the table
                // rebuilt and the raid marked as modified.
                final PenaltyEditor editor = new PenaltyEditor(this, _raidMenuPresenter, penalty, () -> {
                    _refreshTable();
                    _desktopPresenter.setModified(true);
                }, true);
                editor.setLocationRelativeTo(null);
                editor.setVisible(true);
            }
        });

        return _addPenaltyButton;
    }

    private JButton _createEditPenaliteButton() {
        _editPenaltyButton = new GIconButton("edit-24.png");
        _editPenaltyButton.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.button_edit"));
        _editPenaltyButton.addActionListener(event -> {
            // Columns 0 to 2 are descriptive, so a penalty category can only be identified from a
            // column above 2.
            if (_table.getSelectedColumn() > 2) {
                final int cat = _getSelectedColumnIndex();
                // The category comes from the selected column (for example column 5 or 6 gives
                // category 1), looked up within the currently selected étape.
                final Penalite penalty = _desktopPresenter.getRaid().getPenalite((Etape) _etapesComboBox.getSelectedItem(), cat);
                final PenaltyEditor editor = new PenaltyEditor(this, _raidMenuPresenter, penalty, () -> {
                    _refreshTable();
                    _desktopPresenter.setModified(true);
                }, false);
                // As for add, the modified flag is set only when the editor reports a change.
                editor.setLocationRelativeTo(null);
                editor.setVisible(true);
            }
        });

        return _editPenaltyButton;
    }

    private JButton _createDeletePenaliteButton() {
        _deletePenaliteButton = new GIconButton("delete-24.png");
        _deletePenaliteButton.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.button_delete"));
        _deletePenaliteButton.addActionListener(event -> _deleteCategoriePenalite());

        return _deletePenaliteButton;
    }

    private void _deleteCategoriePenalite() {
        // Removes the whole penalty category for the selected étape, after a confirmation that
        // names it; a null lookup does nothing.
        if (_table.getSelectedColumn() > 2) {
            final int cat = _getSelectedColumnIndex();
            final Penalite penalite = _desktopPresenter.getRaid().getPenalite((Etape) _etapesComboBox.getSelectedItem(), cat);
            if (penalite != null) {
                final int answer = JOptionPane.showConfirmDialog(rootPane, L10n.getString("penalty_management_dialog.global_panel.delete.message", penalite.getName()), L10n.getString("penalty_management_dialog.global_panel.delete.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    // Removing it from the raid's vector drops the category and everything it
                    // holds, so the table must be rebuilt to lose its columns.
                    _desktopPresenter.getRaid().getPenaliteVector().remove(penalite);
                    _refreshTable();
                    _desktopPresenter.setModified(true);
                }
            }
        }
    }

    /**
     * Triggered by the Delete shortcut; removes the individual penalty of each selected row in the
     * selected category, keyed by the puce ids in column 2.
     */
    private void _deleteCurrentPenalite() {
        if (_table.getSelectedColumn() > 2) {
            // The row count only picks the singular or plural confirmation message.
            final int selectedCount = _table.getSelectedRows().length;
            final int answer = JOptionPane.showConfirmDialog(rootPane,
                        L10n.getString(selectedCount > 1 ? "penalty_management_dialog.penalite.delete.message_plural" : "penalty_management_dialog.penalite.delete.message_singular"),
                        L10n.getString("penalty_management_dialog.global_panel.delete.title"),  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                final int[] selectedRowIndexes = _table.getSelectedRows();
                // The table model is not replaced until after the loop, so the selected row
                // indexes stay valid while deleting.
                for (final int selectedRowIndex : selectedRowIndexes) {
                    _desktopPresenter.getRaid().deletePenaliteIndividuelle((Etape) _etapesComboBox.getSelectedItem(), _getSelectedColumnIndex(), (String) _table.getValueAt(selectedRowIndex, 2));
                }
                _refreshTable();
                _desktopPresenter.setModified(true);
            }
        }
    }

    private JButton _createImportPenaltyButton() {
        final JButton button = new GIconButton("import-csv-24.png");
        button.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.tooltip_import_penalty"));
        button.addActionListener(event -> {
            // Import needs a selected étape because the CSV content is attached to the current
            // parcours and étape.
            if (_etapesComboBox.getSelectedIndex() > -1) {
                final File file = GFileChooser.chooseOpenFile(this, _desktopPresenter.getCurrentRaidFolder(), L10n.getString("penalty_management_dialog.import_penalites.title"), L10n.getString("csv_file.description"), "csv");
                if (file != null) {
                    final String filename = file.getAbsolutePath();
                    try {
                        CsvPenaltyService.importFromCsv(_raidMenuPresenter,
                                (Parcours) _parcoursComboBox.getSelectedItem(),
                                (Etape) _etapesComboBox.getSelectedItem(),
                                filename);
                        _refreshTable();
                        _desktopPresenter.setModified(true);
                    }
                    catch (final IOException e) {
                        SwingGui.beep();
                        ErrorPane.show(SwingGui.getRootFrame(), ErrorCode.ERROR_116, e.getClass().getName(), e.getMessage());
                    }
                }
            }
        });
        return button;
    }

    private JButton _createExportPenalitesButton() {
        _exportPenalitesButton = new GIconButton("export-csv-24.png");
        _exportPenalitesButton.setToolTipText(L10n.getString("penalty_management_dialog.global_panel.tooltip_export_penalty"));
        _exportPenalitesButton.addActionListener(event -> {

            //Creation d'un fichier CSV
            final File file = GFileChooser.chooseSaveFile(getRootPane(), _desktopPresenter.getCurrentRaidFolder(), L10n.getString("penalty_management_dialog.export_penalites.title"), L10n.getString("csv_file.description"), "csv", true);

            if (file != null) {
                final String filename = file.getAbsolutePath();
                try {
                    // Exports the table model as currently displayed, so the file holds exactly
                    // the selected parcours and étape.
                    CsvPenaltyService.exportPenalties((PenaliteTableModel) _table.getModel(), filename);
                } catch (final Exception e) {
                    SwingGui.beep();
                    ErrorPane.show(SwingGui.getRootFrame(), ErrorCode.ERROR_149, e.getClass().getName(), e.getMessage());
                }
            }
        });
        return _exportPenalitesButton;
    }

    private JComboBox<Etape> _createEtapesComboBox() {
        _etapesComboBox = new JComboBox<>();
        // Any item event (deselect or select) rebuilds the table for the newly selected étape.
        _etapesComboBox.addItemListener(event -> _refreshTable());

        return _etapesComboBox;
    }

    private JComboBox<Parcours> _createParcoursComboBox() {
        _parcoursComboBox = new JComboBox<>();
        _parcoursComboBox.addItemListener(event -> {
            // An index of -1 means no parcours is selected, so the étape list is emptied instead
            // of rebuilt.
            if (_parcoursComboBox.getSelectedIndex() != -1) {
                assert _parcoursComboBox.getSelectedItem() != null;
                // The étape combo gets a fresh model built from the chosen parcours' étapes.
                _etapesComboBox.setModel(new DefaultComboBoxModel<>(((Parcours) _parcoursComboBox.getSelectedItem()).getEtapeVector()));
                _etapesComboBox.repaint();
                // Selects the first étape when there is one, so the table shows data right away;
                // an empty parcours leaves no étape selected.
                if (_etapesComboBox.getItemCount() > 0) {
                    _etapesComboBox.setSelectedIndex(0);
                } else {
                    _etapesComboBox.setSelectedIndex(-1);
                }
            } else {
                _etapesComboBox.removeAllItems();
                _etapesComboBox.repaint();
                _etapesComboBox.setSelectedIndex(-1);
            }
            // Runs in both branches so the table always matches the new parcours, even when there
            // is no étape.
            _refreshTable();
        });

        return _parcoursComboBox;
    }

    private JPanel _createPenaliteIndividualButtonPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("penalty_management_dialog.individual_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));
        _editPenaliteButton = new GIconButton("edit-24.png");
        _editPenaliteButton.setToolTipText(L10n.getString("penalty_management_dialog.individual_panel.edit.tooltip"));
        // Shares _openIndividualPenaltyEditor with the table's double-click.
        _editPenaliteButton.addActionListener(event -> _openIndividualPenaltyEditor());

        panel.add(_editPenaliteButton);

        return panel;
    }

    private JPanel _createTeamListPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        final JScrollPane scrollPane = new JScrollPane();

        // Render horizontal scrollbar only when necessary
        _table = new JTable() {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                // Stretches the table to the viewport only while its preferred width fits; wider
                // tables keep their width, so the horizontal scrollbar appears.
                return super.getScrollableTracksViewportWidth() &&
                        getPreferredSize().width < getParent().getWidth();
            }

            @Override
            public void changeSelection(final int rowIndex, final int columnIndex, final boolean toggle, final boolean extend) {
                // Clicks on columns 0 to 2 never change the selection, which keeps the "selected
                // column > 2" checks used everywhere else meaningful.
                if (columnIndex > 2) {
                    super.changeSelection(rowIndex, columnIndex, toggle, extend);
                }
            }
        };

        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Button states depend on the selected cell, so they are refreshed on every click
                // before a possible double-click action.
                _updateButtons();
                // Only a left double-click on a penalty column opens the individual editor.
                if (e.getClickCount() > 1 && _table.columnAtPoint(e.getPoint()) > 2 && e.getButton() == MouseEvent.BUTTON1) {
                    _openIndividualPenaltyEditor();
                }
            }
        });

        _table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _table.getTableHeader().setBackground(Color.BLACK);
        _table.getTableHeader().setForeground(Color.WHITE);

        final Font font = _table.getTableHeader().getFont();
        _table.getTableHeader().setFont(font.deriveFont(12f));

        // Cell selection lets the user pick one category column across several rows, which is what
        // the individual editor and delete work on.
        _table.setCellSelectionEnabled(true);
        _table.setFocusable(true);
        _table.getTableHeader().setReorderingAllowed(false);

        // The Delete key removes individual penalties, not the whole category.
        SwingUtils.addDeleteShortcut(_table, new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                _deleteCurrentPenalite();
            }
        });

        scrollPane.setViewportView(_table);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }

    private void _openIndividualPenaltyEditor() {
        // Requires a penalty column and non-empty puce ids in column 2 of the lead selected row;
        // rows without puce ids cannot hold individual penalties.
        if (_table.getSelectedColumn() > 2 && !((String) _table.getValueAt(_table.getSelectedRow(), 2)).isEmpty()) {
            // An empty cell in the selected category means no penalty exists yet for that row, so
            // the editor is opened in creation mode.
            final boolean isACreation = ((String) _table.getValueAt(_table.getSelectedRow(), _table.getSelectedColumn())).isEmpty();
            // The editor receives new objects built from the selection; the callback adds what it
            // returns to the category's penalty.
            final IndividualPenaltyEditor editor = new IndividualPenaltyEditor(this, _getSelectedIndividualPenalties(), (individualPenalties) -> {
                _addIndividualPenalties(individualPenalties);
                _refreshTable();
                _desktopPresenter.setModified(true);
            }, isACreation);
            editor.setLocationRelativeTo(null);
            editor.setVisible(true);
        }
    }

    private void _initialiseData() {
        // With no parcours in the raid the combos stay empty and the table is not built here.
        if (_desktopPresenter.getRaid().getParcoursVector().isNotEmpty()) {
            // Starts on the parcours and étape already selected in the main window.
            final Parcours currentParcours = (Parcours) _desktopPresenter.getParcoursComboBox().getSelectedItem();

            assert currentParcours != null;

            _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_desktopPresenter.getRaid().getParcoursVector().getVector()));
            // Selecting the parcours fires its listener, which picks the first étape; the explicit
            // étape model and selection below then replace that with the main window's étape.
            _parcoursComboBox.setSelectedItem(currentParcours);

            final Etape currentEtape = _desktopPresenter.getSelectedEtape();
            _etapesComboBox.setModel(new DefaultComboBoxModel<>(currentParcours.getEtapeVector()));
            _etapesComboBox.repaint();
            _etapesComboBox.setSelectedItem(currentEtape);
            _refreshTable();
        }
    }

    private void _updateButtons() {
        // Add needs only a selected étape; edit and delete need a selected penalty column; export
        // needs at least one row.
        _addPenaltyButton.setEnabled(_etapesComboBox.getSelectedIndex() > -1);

        final boolean isPenaltyColumnSelected = _table.getSelectedColumn() > 2;

        _editPenaltyButton.setEnabled(isPenaltyColumnSelected);
        _deletePenaliteButton.setEnabled(isPenaltyColumnSelected);
        _exportPenalitesButton.setEnabled(_table.getModel().getRowCount() > 0);

        // Individual editing also requires puce ids in column 2; the && skips reading the row when
        // no penalty column is selected.
        final boolean isAPenaltySelected = isPenaltyColumnSelected && !((String) _table.getValueAt(_table.getSelectedRow(), 2)).isEmpty();

        _editPenaliteButton.setEnabled(isAPenaltySelected);
    }

    private void _addIndividualPenalties(final List<PenaliteIndividuelle> individualPenalties) {
        final Raid raid = _desktopPresenter.getRaid();
        for (final PenaliteIndividuelle p : individualPenalties) {
            // The category is looked up for every entry; if it does not exist, the entries are
            // dropped without notice.
            final Penalite penalite = raid.getPenalite((Etape) _etapesComboBox.getSelectedItem(), _getSelectedColumnIndex());
            if (penalite != null) {
                penalite.addPenaliteIndividuelle(p);
            }
        }
    }

    private void _refreshTable() {
        // A new model replaces the old one each time, which clears the selection and recreates the
        // columns, so renderers, widths and button states must be reapplied.
        _table.setModel(new PenaliteTableModel(_desktopPresenter.getRaid(), (Parcours) _parcoursComboBox.getSelectedItem(), (Etape) _etapesComboBox.getSelectedItem()));
        _updateTableColumnModel();
        _updateButtons();
    }

    /**
     * Maps a table column to a category index: subtract the three descriptive columns, then halve,
     * since each category takes two columns.
     */
    private int _getSelectedColumnIndex() {
        int cat = _table.getSelectedColumn() - 3;
        // Example: column 3 gives 0, column 4 gives (1-1)/2 = 0, column 5 gives 2/2 = 1, column 6
        // gives (3-1)/2 = 1. Callers check that the column is above 2 first.
        if (cat % 2 == 1) {
            cat = (cat - 1) / 2;
        } else {
            cat = cat / 2;
        }
        return cat;
    }

    private PenaliteIndividuelle[] _getSelectedIndividualPenalties() {
        // Builds one new entry per selected row with its puce ids, so the editor works on new
        // objects rather than the raid's own.
        final PenaliteIndividuelle[] selected = new PenaliteIndividuelle[_table.getSelectedRowCount()];
        final int[] selectedRowIndexes = _table.getSelectedRows();
        for (int i = 0; i < selectedRowIndexes.length; ++i) {
            final PenaliteIndividuelle penalty = new PenaliteIndividuelle();
            penalty.setPuceIds((String) _table.getValueAt(selectedRowIndexes[i], 2));
            final PenaliteIndividuelle selectedPenalty = _desktopPresenter.getRaid().getPenaliteIndividuelle((Etape) _etapesComboBox.getSelectedItem(), _getSelectedColumnIndex(), (String) _table.getValueAt(selectedRowIndexes[i], 2));
            // Points and time are copied only when a penalty already exists for that row and
            // category; otherwise the new entry keeps its initial values.
            if (selectedPenalty != null) {
                penalty.setPoints(selectedPenalty.getPoints());
                penalty.setTimeInS(selectedPenalty.getTimeInS());
            }
            selected[i] = penalty;
        }
        return selected;
    }

    private void _updateTableColumnModel() {
        // centrage du texte
        final DefaultTableCellRenderer centerCellRender = new DefaultTableCellRenderer();
        centerCellRender.setHorizontalAlignment(SwingConstants.CENTER);
        final TableColumnModel columnModel = _table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            // Columns 1 and 2 keep the default left-aligned renderer; all the others are centered.
            if (i != 2 && i != 1) {
                columnModel.getColumn(i).setCellRenderer(centerCellRender);
            }
        }

        // calcul largeur optimale
        for (int i = 0; i < _table.getColumnCount(); i++) {
            final TableColumn tableColumn = _table.getColumnModel().getColumn(i);
            // Starts from the current preferred width and widens it to the widest rendered cell
            // plus the intercell spacing.
            int preferredWidth = tableColumn.getPreferredWidth();
            final int maxWidth = tableColumn.getMaxWidth();

            for (int row = 0; row < _table.getRowCount(); row++) {
                final TableCellRenderer cellRenderer = _table.getCellRenderer(row, i);
                final Component c = _table.prepareRenderer(cellRenderer, row, i);
                final int width = c.getPreferredSize().width + _table.getIntercellSpacing().width;
                preferredWidth = Math.max(preferredWidth, width);
                // Once the maximum is reached, the remaining rows cannot change the result.
                if (preferredWidth >= maxWidth) {
                    // We've exceeded the maximum width, no need to check other rows
                    preferredWidth = maxWidth;
                    break;
                }
            }
            // Adds 20% margin; for example, a widest cell of 100 plus spacing 1 gives 101 and a
            // preferred width of 121. TableColumn clamps this value to its minimum and maximum
            // widths.
            tableColumn.setPreferredWidth((int) (preferredWidth * 1.2));
        }

    }
}
