/*
 * Builds the team panel: a counter badge and a row of icon buttons above a scrollable,
 * multi-selection list of Equipe objects. User actions go to an EquipePanelPresenter created in
 * the constructor. The list comes from the caller and is shared with that presenter, so the
 * selection read here is the same one the presenter works on. The presenter drives the view back
 * through the interface methods: update enables buttons from the desktop state, updateEquipeTotal
 * refreshes the badge, and the changeStateTo methods swap the chip-reader button's icon and
 * tooltip. Mouse clicks and the delete and search shortcuts on the list reuse the same presenter
 * paths as the buttons.
 */
package fr.ixvetec.desktop.equipe_panel;

import com.formdev.flatlaf.ui.FlatLineBorder;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.utils.FileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

@ExcludeFromJacocoGeneratedReport
public final class EquipePanelViewImpl extends JPanel implements IEquipePanelView {

    /**
     * Holds the panel's logic. It is built once with this view, the desktop presenter, the parent
     * view and the shared list, and it is never replaced.
     */
    private final transient EquipePanelPresenter _presenter;
    private final JList<Equipe> _equipeList;
    /**
     * A single popup is reused for every right-click, and _createPopupMenu rebuilds its items each
     * time.
     */
    private final JPopupMenu _popupMenu = new JPopupMenu();

    /**
     * The button and label fields are assigned only while _initializeUI builds the toolbar, so
     * update, updateEquipeTotal and the changeStateTo methods work only once the constructor has
     * returned.
     */
    private JButton _sportIdentReaderButton;
    private JLabel _equipeCounterLabel;
    private JButton _addEquipeButton;
    private JButton _editEquipeButton;
    private JButton _deleteEquipeButton;
    private JButton _exportEquipesAsCsvButton;
    private JButton _importEquipesButton;
    private JButton _moveEquipesButton;
    private JButton _sortEquipesButton;
    private JButton _renumberDossardsButton;
    private JButton _searchEquipeButton;

    public EquipePanelViewImpl(IDesktopView parent, DesktopPresenter presenter, JList<Equipe> equipeList) {
        super(new BorderLayout());
        _equipeList = equipeList;
        // The presenter is created before the widgets because _initializeUI wires listeners that
        // call it.
        _presenter = new EquipePanelPresenter(this, presenter, parent, equipeList);
        _initializeUI(parent, equipeList);
    }

    @Override
    public void update(DesktopPresenter presenter) {
        // Add needs a parcours and a usable variante, meaning either one is selected or the combo
        // holds exactly one. Example: three variantes with none selected give index -1 and size 3,
        // so add is disabled; a single unselected variante gives size 1, so it is enabled.
        boolean hasParcours = presenter.hasParcours();
        int numberOfVariantes = presenter.getVarianteComboBox().getModel().getSize();
        boolean isVarianteSelected = presenter.getVarianteComboBox().getSelectedItemIndex() > -1;
        _addEquipeButton.setEnabled(hasParcours && (isVarianteSelected || numberOfVariantes == 1));
        // Every button except add and import also needs at least one team; import only needs a
        // parcours.
        boolean hasEquipe = _presenter.hasEquipes();
        _editEquipeButton.setEnabled(hasParcours && hasEquipe);
        _deleteEquipeButton.setEnabled(hasParcours && hasEquipe);
        _exportEquipesAsCsvButton.setEnabled(hasParcours && hasEquipe);
        _importEquipesButton.setEnabled(hasParcours);
        _moveEquipesButton.setEnabled(hasParcours && hasEquipe);
        _sortEquipesButton.setEnabled(hasParcours && hasEquipe);
        _searchEquipeButton.setEnabled(hasParcours && hasEquipe);
        _renumberDossardsButton.setEnabled(hasParcours && hasEquipe);
        // This overwrites whatever setEnabledPuceReaderButton set last.
        _sportIdentReaderButton.setEnabled(hasParcours && hasEquipe);
    }

    /**
     * Lets callers toggle the chip-reader button outside the rule in update, until the next update
     * call resets it.
     */
    public void setEnabledPuceReaderButton(boolean value) {
        _sportIdentReaderButton.setEnabled(value);
    }

    public void activateSportIdentReader() {
        _presenter.activateSportIdentReader();
    }

    public boolean isSportIdentReaderRunning() {
        return _presenter.isSportIdentReaderRunning();
    }

    @Override
    public void updateEquipeTotal(int number) {
        // The count is passed to L10n as the format argument. Any value above 1 uses the plural
        // key, while 1, 0 and negatives use the singular key, so 0 teams shows the singular text.
        if (number > 1) {
            _equipeCounterLabel.setText(String.format(L10n.getString("equipe_panel.equipe_count_plural", number)));
        } else {
            _equipeCounterLabel.setText(String.format(L10n.getString("equipe_panel.equipe_count_singular", number)));
        }
    }

    @Override
    public void changeStateToStart() {
        _sportIdentReaderButton.setIcon(_getIcon("usb-play-24.png"));
        _sportIdentReaderButton.setToolTipText(L10n.getString("equipe_panel.puce_reader.tooltip1"));
    }

    /**
     * The stop and wait states share the second tooltip, so only the icon tells them apart.
     */
    public void changeStateToStop() {
        _sportIdentReaderButton.setIcon(_getIcon("usb-stop-24.png"));
        _sportIdentReaderButton.setToolTipText(L10n.getString("equipe_panel.puce_reader.tooltip2"));
    }

    @Override
    public void changeStateToWait() {
        _sportIdentReaderButton.setIcon(_getIcon("wait-24.png"));
        _sportIdentReaderButton.setToolTipText(L10n.getString("equipe_panel.puce_reader.tooltip2"));
    }

    public void editEquipe(final Equipe equipe) {
        _presenter.editEquipe(equipe);
    }

    public void searchEquipe() {
        _presenter.searchEquipe();
    }

    /*
     * Implementation
     */

    private ImageIcon _getIcon(String iconName) {
        // The icon name is resolved against the classpath root under fr/ixvetec/icon/.
        return new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/" + iconName));
    }

    /**
     * The toolbar goes north, and the list, wrapped in a scroll pane, fills the center of the
     * BorderLayout.
     */
    private void _initializeUI(final IDesktopView parent, final JList<Equipe> equipeList) {
        setBorder(new TitledBorder(null, L10n.getString("equipe_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));
        setMinimumSize(new Dimension(450, 100));
        add(_createButtonPanel(), BorderLayout.NORTH);
        add(_createTable(parent, equipeList), BorderLayout.CENTER);
    }

    /**
     * The on-screen order of the toolbar follows this order of adds, with the counter badge first.
     */
    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createEquipeCounterPanel());
        panel.add(_createAddEquipeButton());
        panel.add(_createEditEquipeButton());
        panel.add(_createDeleteEquipeButton());
        panel.add(_createSearchButton());
        panel.add(_createMoveEquipesButton());
        panel.add(_createRenumberDossardsButton());
        panel.add(_createSortEquipesButton());
        panel.add(_createImportEquipesButton());
        panel.add(_createExportEquipesAsCsvButton());
        panel.add(_createSportIdentChipReaderButton());
        return panel;
    }

    private JButton _createImportEquipesButton() {
        _importEquipesButton = new GIconButton("import-csv-24.png");
        _importEquipesButton.setToolTipText(L10n.getString("equipe_panel.import_csv.tooltip"));
        _importEquipesButton.addActionListener(e -> _presenter.importEquipesFromCSV());
        return _importEquipesButton;
    }

    private JButton _createExportEquipesAsCsvButton() {
        _exportEquipesAsCsvButton = new GIconButton("export-csv-24.png");
        _exportEquipesAsCsvButton.setToolTipText(L10n.getString("equipe_panel.export_csv.tooltip"));
        _exportEquipesAsCsvButton.addActionListener(e -> {
            // Export does nothing on an empty list. A cancelled chooser returns null and also ends
            // the action without calling the presenter.
            if (_equipeList.getModel().getSize() > 0) {
                File file = GFileChooser.chooseSaveFile(getRootPane(), _presenter.getCurrentRaidFolderPath(),
                        L10n.getString("equipe_panel.export_csv.tooltip"), L10n.getString("csv_file.description"), "csv", false);
                if (file != null) {
                    // The presenter receives the absolute path after FileUtils has applied the
                    // .csv extension to it.
                    final String filename = FileUtils.ensureExtension(file.getAbsolutePath(), ".csv");
                    _presenter.exportEquipesAsCsv(filename);
                }
            }
        });
        return _exportEquipesAsCsvButton;
    }

    private JButton _createSearchButton() {
        _searchEquipeButton = new GIconButton("search-24.png");
        _searchEquipeButton.setToolTipText(L10n.getString("equipe_panel.search.tooltip"));
        _searchEquipeButton.addActionListener(e -> _presenter.searchEquipe());
        return _searchEquipeButton;
    }

    private JButton _createSportIdentChipReaderButton() {
        _sportIdentReaderButton = new GIconButton("usb-play-24.png");
        _sportIdentReaderButton.setToolTipText(L10n.getString("equipe_panel.puce_reader.tooltip1"));
        _sportIdentReaderButton.addActionListener(e -> _presenter.activateSportIdentReader());
        return _sportIdentReaderButton;
    }

    private JButton _createRenumberDossardsButton() {
        _renumberDossardsButton = new GIconButton("numerical-sorting-24.png");
        _renumberDossardsButton.setToolTipText(L10n.getString("equipe_panel.dossard_numbering.tooltip"));
        _renumberDossardsButton.addActionListener(e -> {
            // Renumbering, and sorting below, are skipped when the list model is empty, whatever
            // the button state.
            if (_equipeList.getModel().getSize() > 0) {
                _presenter.renumberAllDossards();
            }
        });
        return _renumberDossardsButton;
    }

    private JButton _createSortEquipesButton() {
        _sortEquipesButton = new GIconButton("sorting-24.png");
        _sortEquipesButton.addActionListener(e -> {
            if (_equipeList.getModel().getSize() > 0) {
                _presenter.sortEquipes();
            }
        });
        _sortEquipesButton.setToolTipText(L10n.getString("equipe_panel.sort.tooltip"));
        return _sortEquipesButton;
    }

    private JButton _createMoveEquipesButton() {
        _moveEquipesButton = new GIconButton("move-24.png");
        _moveEquipesButton.setToolTipText(L10n.getString("equipe_panel.move.tooltip"));
        _moveEquipesButton.addActionListener(e -> {
            // All selected teams are passed as one list, in increasing row order.
            final List<Equipe> equipes = _equipeList.getSelectedValuesList();
            _presenter.moveEquipesToAnotherParcours(equipes);
        });
        return _moveEquipesButton;
    }

    private JComponent _createEquipeCounterPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(LookAndFeelTheme.ACCENT_COLOR);
        panel.setBorder(new FlatLineBorder(new Insets(0, 0, 0, 0), LookAndFeelTheme.ACCENT_COLOR, 0, 15));
        _equipeCounterLabel = new JLabel();
        _equipeCounterLabel.setForeground(Color.WHITE);
        // The label gets text before the panel is measured, so the preferred height reflects real
        // text. The width is then pinned to 100 pixels so the badge keeps its preferred width as
        // the count changes.
        updateEquipeTotal(0);
        panel.add(_equipeCounterLabel);
        Dimension preferredSize = panel.getPreferredSize();
        preferredSize.width = 100;
        panel.setPreferredSize(preferredSize);
        return panel;
    }

    private JButton _createAddEquipeButton() {
        _addEquipeButton = new GIconButton("add-24.png");
        _addEquipeButton.setToolTipText(L10n.getString("equipe_panel.add.tooltip"));
        _addEquipeButton.addActionListener(e -> {
            _presenter.addEquipe();
            // Focus goes back to the list after each add, edit or delete action.
            _equipeList.requestFocusInWindow();
        });
        return _addEquipeButton;
    }

    private JButton _createEditEquipeButton() {
        _editEquipeButton = new GIconButton("edit-24.png");
        _editEquipeButton.setToolTipText(L10n.getString("equipe_panel.modify.tooltip"));
        _editEquipeButton.addActionListener(e -> {
            if (_equipeList.getSelectedIndex() != -1) {
                // getSelectedIndex returns the lowest selected row, so setting it again collapses
                // a multi-selection to that single team before editing. Example: with rows 2 and 5
                // selected, only row 2 stays selected and is edited.
                _equipeList.setSelectedIndex(_equipeList.getSelectedIndex());
                _presenter.editEquipe(_equipeList.getSelectedValue());
                _equipeList.requestFocusInWindow();
            }
        });
        return _editEquipeButton;
    }

    private JButton _createDeleteEquipeButton() {
        _deleteEquipeButton = new GIconButton("delete-24.png");
        _deleteEquipeButton.setToolTipText(L10n.getString("equipe_panel.delete.tooltip"));
        _deleteEquipeButton.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The delete button and the delete shortcut both go through _deleteEquipes, so
                // they share the same guard.
                _deleteEquipes();
                _equipeList.requestFocusInWindow();
            }
        });
        return _deleteEquipeButton;
    }

    /*
     * Implementation
     */

    private void _deleteEquipes() {
        // Needs a non-empty model and at least one selected row. All selected teams are then
        // handed to the presenter together.
        if (_equipeList.getModel().getSize() > 0 && _equipeList.getSelectedIndex() > -1) {
            final List<Equipe> equipes = _equipeList.getSelectedValuesList();
            _presenter.deleteCurrentSelectedEquipes(equipes);
        }
    }

    private JScrollPane _createTable(final IDesktopView parent, final JList<Equipe> equipeList) {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(_createEquipeList(parent, equipeList));
        return scrollPane;
    }

    private void _createPopupMenu(final Equipe equipe) {
        // Clears the item left by the previous right-click, whose listener captured a different
        // team, so the menu holds one item for the current team.
        if (_popupMenu.getComponentCount() > 0) {
            _popupMenu.removeAll();
        }
        JMenuItem menuItem = new JMenuItem(L10n.getString("result_view.popup_menu_label3"));
        menuItem.addActionListener(e -> {
            // The menu is hidden before the presenter shows the chip results.
            _popupMenu.setVisible(false);
            _presenter.displaySportIdentPuceResults(equipe);
        });
        _popupMenu.add(menuItem);
    }

    private JList<Equipe> _createEquipeList(final IDesktopView parent, final JList<Equipe> equipeList) {
        equipeList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Any click first hides an open popup.
                _popupMenu.setVisible(false);
                // The double-click test comes first, so a double right-click edits the selection
                // instead of opening the popup.
                if (e.getClickCount() > 1) {
                    final Equipe equipe = _equipeList.getSelectedValue();
                    _presenter.editEquipe(equipe);
                } else if (SwingUtilities.isRightMouseButton(e)) {
                    // A right-click moves the selection to the row under the pointer before
                    // reading it. locationToIndex returns the nearest row, or -1 when the list is
                    // empty.
                    _equipeList.setSelectedIndex(_equipeList.locationToIndex(e.getPoint()));
                    final Equipe equipe = _equipeList.getSelectedValue();
                    // The popup appears only when the presenter reports results for that team, and
                    // it is placed at the click's screen coordinates.
                    if (_presenter.hasResult(equipe)) {
                        _createPopupMenu(equipe);
                        _popupMenu.setLocation(e.getXOnScreen(), e.getYOnScreen());
                        _popupMenu.setVisible(true);
                        equipeList.requestFocusInWindow();
                        equipeList.requestFocus();
                    }
                }
            }
        });
        // The delete and search shortcuts on the list run the same code as the delete and search
        // buttons.
        SwingUtils.addDeleteShortcut(equipeList, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                _deleteEquipes();
            }
        });
        SwingUtils.addSearchShortcut(equipeList, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                searchEquipe();
            }
        });
        equipeList.setMinimumSize(new Dimension(450, 0));
        // Multiple-interval selection lets delete and move act on several teams at once, while
        // edit narrows the selection to one.
        equipeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        equipeList.setCellRenderer(new EquipeListCellRenderer(parent));
        equipeList.setFocusable(true);
        // Losing focus hides the popup so it does not stay open after the user moves elsewhere.
        equipeList.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                _popupMenu.setVisible(false);
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });
        return equipeList;
    }
}
