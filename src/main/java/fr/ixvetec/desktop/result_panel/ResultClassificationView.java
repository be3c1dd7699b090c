/*
 * Swing panel that shows the classification results of a raid in a sortable table and holds the
 * controls that choose, filter, print, export and publish them. The Parcours, Etape and Epreuve
 * radio buttons pick the result level; refreshResultTable reads them together with the categorie,
 * visualization-level and check-box settings, builds the matching result object and table model,
 * sizes the columns and then runs update to enable the buttons for the new row count. Most button
 * and menu actions are handed to the ResultPanelPresenter or the IDesktopView. The parcours, etape
 * and categorie combo boxes and the epreuve list come from the caller, so their selections are
 * shared with the rest of the desktop. A _modified flag is set each time a parcours-based model
 * replaces the table and cleared after a successful save-and-publish, and it decides whether
 * saveAndPublishResultsOfAllParcours does any work.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.sportident_panel.DocumentRenderer;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.GTableWithHeaderTooltips;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.result.EpreuveVisualizationLevel;
import fr.ixvetec.domain.result.EtapeVisualizationLevel;
import fr.ixvetec.domain.result.IVisualization;
import fr.ixvetec.domain.result.ParcoursVisualizationLevel;
import fr.ixvetec.domain.result.StringArrayTableCell;
import fr.ixvetec.domain.result.epreuve.EpreuveResult;
import fr.ixvetec.domain.result.etape.EtapeResult;
import fr.ixvetec.domain.result.parcours.ParcoursResult;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Implements StatefulComponent through update(DesktopPresenter), which ignores its argument and
 * reads only this panel's own widgets, so it can also be called with null, as
 * _updateTableColumnModel does.
 */
@ExcludeFromJacocoGeneratedReport
final class ResultClassificationView extends JPanel implements StatefulComponent {
    /**
     * Background color for the arrival-state button when no equipe is still pending, used in the
     * style string built by _setTextInCourseStateButton.
     */
    public static final String SUCCESS_COLOR = "#49B748";
    /**
     * Background and border color for the arrival-state button when one or more equipes have not
     * arrived.
     */
    public static final String FAILURE_COLOR = "#FF4B33";
    /**
     * Column index holding the puce value passed to the reduced, complete and SPORTident result
     * views; column 1 holds the dossard. Because header reordering is disabled, this view column
     * index always equals the model column index.
     */
    public static final int PUCE_COLUMN = 2;
    /**
     * Fixed preferred height given to the type, filter, visualization, tools and podium toolbars
     * so that they line up in the flow layout; the result-export toolbar keeps its natural height.
     */
    private static final int SUB_PANEL_HEIGHT = 90;
    /**
     * Marked transient so that the desktop view and presenter are left out if the Swing panel is
     * serialized.
     */
    private final transient IDesktopView _desktopView;
    private final transient ResultPanelPresenter _presenter;
    private final JComboBox<Categorie> _categoriesComboBox;
    private final JComboBox<Etape> _etapesComboBox;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JList<Epreuve> _epreuvesList;
    private final JPopupMenu _popupMenu;
    private final JComboBox<IVisualization> _typeVisualisationComboBox;
    /**
     * A button used as a status badge for equipes not yet arrived; it is hidden whenever there is
     * no status to show.
     */
    private final JButton _equipeArrivalStateLabel;
    /**
     * Assigned once by _createClassificationTable during construction; only its model is replaced
     * afterwards.
     */
    private GTableWithHeaderTooltips _resultTable;
    private JRadioButton _epreuveRadioButton;
    private JSpinner _podiumSizeSpinner;
    private JButton _exportHtmlButton;
    private JSpinner _autoExportSpinnerSeconds;
    private JRadioButton _etapeRadioButton;
    private JRadioButton _parcoursRadioButton;
    private JCheckBox _worstPucePerEquipeCheckBox;
    private JCheckBox _cumulativePenalitesCheckBox;
    private JCheckBox _publicationOnWebSiteCheckBox;
    private JButton _podiumButton;
    private JButton _printButton;
    private JButton _searchEquipeButton;
    private JButton _exportCsvButton;
    private JButton _automaticPublicationButton;
    /**
     * True after a parcours-based model replaces the table or after cleanTable, and false again
     * once the results have been saved and published.
     */
    private boolean _modified = false;
    private JCheckBox _registeredEquipeCheckbox;

    /**
     * Stores the shared widgets before building the interface, since the toolbars add the caller's
     * categorie combo box and the listeners read the parcours, etape and epreuve selections when
     * they fire.
     */
    ResultClassificationView(IDesktopView parent, JButton equipeArrivalStateLabel,
                             ResultPanelPresenter presenter,
                             JComboBox<Parcours> parcoursComboBox,
                             JList<Epreuve> epreuvesList,
                             JComboBox<Etape> etapesComboBox,
                             JComboBox<Categorie> categoriesComboBox) {
        super(new BorderLayout());

        _desktopView = parent;
        _equipeArrivalStateLabel = equipeArrivalStateLabel;
        _presenter = presenter;
        _parcoursComboBox = parcoursComboBox;
        _epreuvesList = epreuvesList;
        _etapesComboBox = etapesComboBox;
        _categoriesComboBox = categoriesComboBox;
        // The popup is built before the table, whose mouse and focus listeners show and hide it;
        // its menu items read _resultTable only when clicked, so the table need not exist yet.
        _popupMenu = _createPopupMenu();
        // Must be created before _initializeUI, because _createVisualizationTypeComboBox sizes it
        // and adds it to the filter toolbar.
        _typeVisualisationComboBox = new JComboBox<>();

        _initializeUI();
    }

    @Override
    public void update(DesktopPresenter presenter) {
        // The HTML export and automatic publication need only a selected parcours, while podium,
        // print, search and CSV export need rows in the current table. Example: after
        // refreshResultTable puts an empty DefaultTableModel in place, the last four are disabled.
        boolean hasParcours = _parcoursComboBox.getSelectedIndex() >= 0;
        _exportHtmlButton.setEnabled(hasParcours);
        _automaticPublicationButton.setEnabled(hasParcours);

        // Counts rows of the model, not of the view; the table has no row filter, so both counts
        // are the same here.
        boolean hasData = _resultTable.getModel().getRowCount() > 0;
        _podiumButton.setEnabled(hasData);
        _printButton.setEnabled(hasData);
        _searchEquipeButton.setEnabled(hasData);
        _exportCsvButton.setEnabled(hasData);

        // The arrival message is only computed with a selected parcours, because
        // _updateEquipeInCourseStatusMessage asserts that the parcours is not null.
        if (hasParcours) {
            _updateEquipeInCourseStatusMessage((Etape) _etapesComboBox.getSelectedItem());
        } else {
            _setTextInCourseStateButton(null, false);
        }
    }

    /**
     * Expects a valid model row such as getIndexOfEquipe returns for an equipe present in the
     * table; callers must handle the -1 it returns for an absent equipe before calling.
     */
    void selectRow(int modelIndex) {
        // The index comes from getDossards, in model order; once sorted, the view row differs.
        int index = _resultTable.convertRowIndexToView(modelIndex);
        // The table uses single selection, so the interval is the one row.
        _resultTable.setRowSelectionInterval(index, index);
        // Scrolls the first cell of the row, spacing included, into the visible part of the scroll
        // pane.
        _resultTable.scrollRectToVisible(_resultTable.getCellRect(index, 0, true));
        // Gives keyboard focus to the table so the selection can be moved with the arrow keys
        // right away.
        _resultTable.requestFocusInWindow();
    }

    boolean isPublicationSelected() {
        return _publicationOnWebSiteCheckBox.isSelected();
    }

    /**
     * The cast holds because the spinner model is built from int values; the value lies between 10
     * and 3600 seconds.
     */
    int getPublishingFrequencyInS() {
        return (Integer) _autoExportSpinnerSeconds.getValue();
    }

    void cleanTable() {
        // Replaces the table with an etape model over a result that has the raid but null for
        // every selection and false for every option, so no parcours, etape or categorie is
        // applied.
        _resultTable.setModel(new EtapeTableModel(
                new EtapeResult(
                        _presenter.getRaid(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        false,
                        false
                )
        ));
        // Marks the table as modified, but isModified still answers false while the new model has
        // no rows.
        _modified = true;
    }

    /**
     * @return the model row of the first line of the equipe, found by its dossard in column 1, or
     * -1 when the equipe is not in the table
     */
    int getIndexOfEquipe(Equipe equipe) {
        return getDossards().indexOf(equipe.getDossard());
    }

    /**
     * Reads column 1 of the model row by row, so each list index is a model row index, which is
     * what getIndexOfEquipe and selectRow rely on. Example: model rows with dossards "12", "7" and
     * "30" give ["12", "7", "30"], and the equipe with dossard "7" is at index 1 whatever the sort
     * order.
     */
    List<String> getDossards() {
        List<String> dossards = new ArrayList<>();
        TableModel model = _resultTable.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            String dossard = (String) model.getValueAt(i, 1);
            dossards.add(dossard);
        }
        return dossards;
    }

    void refreshResultTable() {
        // With no parcours selected the table is emptied; otherwise the selected radio button
        // decides which result and model are built.
        if (_parcoursComboBox.getSelectedIndex() >= 0) {
            if (_isParcoursRadioButtonSelected()) {
                // The visualization combo box must currently hold ParcoursVisualizationLevel
                // values for this cast to hold; fillCategoriesComboBox loads the enum that matches
                // the selected radio button.
                _resultTable.setModel(new ParcoursTableModel(new ParcoursResult(
                                                                     _presenter.getRaid(),
                                                                     (Parcours) _parcoursComboBox.getSelectedItem(),
                                                                     (Categorie) _categoriesComboBox.getSelectedItem(),
                                                                     (ParcoursVisualizationLevel) _typeVisualisationComboBox.getSelectedItem(),
                                                                     _isRegisteredEquipeCheckBoxSelected(),
                                                                     _isWorstPuceParEquipeCheckBoxSelected(),
                                                                     isCumulativePenalitesCheckBoxSelected()
                                                             )
                ));
                _updateEquipeInCourseStatusMessage((Etape) _etapesComboBox.getSelectedItem());

            } else if (_isRadiobuttonEtapeSelected()) {
                // The etape result takes its parcours from the desktop view's own combo box and
                // also receives the selected variante, while the parcours branch uses the combo
                // box passed to this view.
                _resultTable.setModel(new EtapeTableModel(new EtapeResult(
                        _presenter.getRaid(),
                        (Etape) _etapesComboBox.getSelectedItem(),
                        (Parcours) _desktopView.getParcoursComboBox().getSelectedItem(),
                        _desktopView.getSelectedVariante(),
                        (Categorie) _categoriesComboBox.getSelectedItem(),
                        (EtapeVisualizationLevel) _typeVisualisationComboBox.getSelectedItem(),
                        _isRegisteredEquipeCheckBoxSelected(),
                        _isWorstPuceParEquipeCheckBoxSelected(),
                        isCumulativePenalitesCheckBoxSelected()
                )));
                _updateEquipeInCourseStatusMessage((Etape) _etapesComboBox.getSelectedItem());

            } else if (_isRadiobuttonEpreuveSelected()) {
                // The epreuve result receives the selected epreuve of the shared list and the
                // etape, but no parcours; getSelectedValue gives null when no epreuve is selected.
                _resultTable.setModel(new EpreuveTableModel(new EpreuveResult(
                        _presenter.getRaid(),
                        _epreuvesList.getSelectedValue(),
                        (Etape) _etapesComboBox.getSelectedItem(),
                        _desktopView.getSelectedVariante(),
                        (Categorie) _categoriesComboBox.getSelectedItem(),
                        (EpreuveVisualizationLevel) _typeVisualisationComboBox.getSelectedItem(),
                        _isRegisteredEquipeCheckBoxSelected(),
                        _isWorstPuceParEquipeCheckBoxSelected(),
                        isCumulativePenalitesCheckBoxSelected()
                )));
                _updateEquipeInCourseStatusMessage((Etape) _etapesComboBox.getSelectedItem());
            }

            // Resizes the columns for the new content and then refreshes the buttons and arrival
            // message through update.
            _updateTableColumnModel();
            // Set after each of the three branches; the button group keeps exactly one radio
            // button selected, so one of them has always replaced the model.
            _modified = true;

        } else {
            // An empty model with no columns; _modified is left unchanged and the buttons are not
            // refreshed in this branch.
            _resultTable.setModel(new DefaultTableModel());
        }
    }

    void fillCategoriesComboBox() {
        // Detaches the listeners so that clearing, refilling, selecting and replacing the models
        // below do not call updateResultTable at each step. The check looks at the categories
        // combo box alone and expects the visualization combo box to have a listener at index 0
        // too, since both get one together at the end of this method.
        if (_categoriesComboBox.getActionListeners().length > 0) {
            _categoriesComboBox.removeActionListener(_categoriesComboBox.getActionListeners()[0]);
            _typeVisualisationComboBox.removeActionListener(_typeVisualisationComboBox.getActionListeners()[0]);
        }
        _categoriesComboBox.removeAllItems();
        _typeVisualisationComboBox.removeAllItems();
        // The first entry is a categorie built from two localized labels; it is selected by
        // default and passed to the result constructors like any other categorie.
        _categoriesComboBox.addItem(new Categorie(
                L10n.getString("result_view.detailed_result.categorie.label1"),
                L10n.getString("result_view.detailed_result.categorie.label2"))
        );
        // The remaining entries follow the order of the raid's categorie vector.
        CategorieVector categorieVector = _presenter.getRaid().getCategorieVector();
        for (Categorie categorie : categorieVector) {
            _categoriesComboBox.addItem(categorie);
        }
        _categoriesComboBox.setSelectedIndex(0);
        // Loads the visualization levels that match the chosen result type, which is what the
        // casts in refreshResultTable require; the epreuve levels are the fallback when neither
        // etape nor parcours is selected.
        if (_isRadiobuttonEtapeSelected()) {
            _typeVisualisationComboBox.setModel(new DefaultComboBoxModel<>(EtapeVisualizationLevel.values()));
        } else if (_isParcoursRadioButtonSelected()) {
            _typeVisualisationComboBox.setModel(new DefaultComboBoxModel<>(ParcoursVisualizationLevel.values()));
        } else {
            _typeVisualisationComboBox.setModel(new DefaultComboBoxModel<>(EpreuveVisualizationLevel.values()));
        }
        // Reattached only after the combo boxes are fully rebuilt, so later user choices refresh
        // the table once per change.
        _typeVisualisationComboBox.addActionListener(e -> _desktopView.updateResultTable());
        _categoriesComboBox.addActionListener(e -> _desktopView.updateResultTable());
    }

    void setExportSuccess() {
        // Shows the success icon on the HTML export button; the icon is loaded as a class-path
        // resource through the class loader of IDesktopView.
        _exportHtmlButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader()
                        .getResource("fr/ixvetec/icon/success-24.png")));
    }

    void setExportFailure() {
        // Shows the error icon on the HTML export button, loaded the same way as the success icon.
        _exportHtmlButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader()
                        .getResource("fr/ixvetec/icon/error-24.png")));
    }

    void setExportNormal() {
        // Puts back the regular HTML icon, loaded the same way as the other export icons.
        _exportHtmlButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader()
                 .getResource("fr/ixvetec/icon/html-24.png")));
    }

    boolean isModified() {
        // Both conditions are needed: after cleanTable gives an empty result, _modified is true
        // but there are 0 rows, so nothing is treated as modified and nothing is saved.
        return _resultTable.getRowCount() != 0 && _modified;
    }

    boolean saveAndPublishResultsOfAllParcours() {
        // Returns true when there is nothing to save. When the presenter's silent save fails, it
        // returns false and leaves _modified set, so a later call tries again.
        if (isModified()) {
            if (_presenter.saveAndPublishParcoursResultsSilently(
                    isPublicationSelected(),
                    _isRegisteredEquipeCheckBoxSelected()
            )) {
                _modified = false;
                return true;
            }
            return false;
        }
        return true;
    }

    boolean isCumulativePenalitesCheckBoxSelected() {
        return _cumulativePenalitesCheckBox.isSelected();
    }

    private boolean _isParcoursRadioButtonSelected() {
        return _parcoursRadioButton.isSelected();
    }

    private boolean _isRadiobuttonEtapeSelected() {
        return _etapeRadioButton.isSelected();
    }

    private boolean _isRadiobuttonEpreuveSelected() {
        return _epreuveRadioButton.isSelected();
    }

    private boolean _isWorstPuceParEquipeCheckBoxSelected() {
        return _worstPucePerEquipeCheckBox.isSelected();
    }

    private boolean _isRegisteredEquipeCheckBoxSelected() {
        return _registeredEquipeCheckbox.isSelected();
    }

    private void _updateTableColumnModel() {
        // For each column, starts from the current preferred width and measures every rendered
        // cell plus the intercell spacing, stopping early once the maximum width is reached. The
        // result is then enlarged by 20%; TableColumn.setPreferredWidth clamps it to the column's
        // minimum and maximum. Example: a widest cell of 100 pixels with 1 pixel spacing gives
        // 101, then (int) 121.2 = 121. Headers are not measured, and AUTO_RESIZE_ALL_COLUMNS then
        // spreads these widths over the viewport width.
        for (int i = 0; i < _resultTable.getColumnCount(); i++) {
            TableColumn tableColumn = _resultTable.getColumnModel().getColumn(i);
            int preferredWidth = tableColumn.getPreferredWidth();
            int maxWidth = tableColumn.getMaxWidth();
            // Rows and columns here are view indices, which is what getCellRenderer and
            // prepareRenderer take.
            for (int row = 0; row < _resultTable.getRowCount(); row++) {
                TableCellRenderer cellRenderer = _resultTable.getCellRenderer(row, i);
                Component c = _resultTable.prepareRenderer(cellRenderer, row, i);
                int width = c.getPreferredSize().width + _resultTable.getIntercellSpacing().width;
                preferredWidth = Math.max(preferredWidth, width);
                if (preferredWidth >= maxWidth) {
                    preferredWidth = maxWidth;
                    break;
                }
            }
            tableColumn.setPreferredWidth((int) (preferredWidth * 1.2));
        }
        // The cast picks the StatefulComponent overload; a bare null would be ambiguous with
        // JComponent.update(Graphics).
        this.update((DesktopPresenter) null);
    }

    /**
     * A null text hides the badge. The enabled flag does not enable or disable the button; it only
     * picks the style: false gives the success style with no tooltip, true gives the failure style
     * with a border, its own hover color and a tooltip. The style string goes to the FlatLaf look
     * and feel through the "FlatLaf.style" client property.
     */
    private void _setTextInCourseStateButton(String text, boolean enabled) {
        if (text == null) {
            _equipeArrivalStateLabel.setVisible(false);
        } else if (!enabled) {
            _equipeArrivalStateLabel.putClientProperty("FlatLaf.style", "arc:15;" +
                                                                        "borderWidth:0;" +
                                                                        "hoverBackground:" + SUCCESS_COLOR + ";" +
                                                                        "background:" + SUCCESS_COLOR + ";" +
                                                                        "pressedBackground:" + SUCCESS_COLOR + ";" +
                                                                        "selectedBackground:" + SUCCESS_COLOR + ";" +
                                                                        "focusedBackground:" + SUCCESS_COLOR + ";");
            _equipeArrivalStateLabel.setToolTipText(null);
            _equipeArrivalStateLabel.setText(text);
            _equipeArrivalStateLabel.setVisible(true);
        } else {
            _equipeArrivalStateLabel.putClientProperty("FlatLaf.style", "arc:15;" +
                                                                        "borderWidth:1;" +
                                                                        "borderColor:" + FAILURE_COLOR + ";" +
                                                                        "hoverBackground:#ff0000;" +
                                                                        "background:" + FAILURE_COLOR + ";" +
                                                                        "pressedBackground:" + FAILURE_COLOR + ";" +
                                                                        "selectedBackground:" + FAILURE_COLOR + ";" +
                                                                        "focusedBackground:" + FAILURE_COLOR + ";");
            _equipeArrivalStateLabel.setToolTipText(L10n.getString("result_view.non_arrivals_button.label"));
            _equipeArrivalStateLabel.setText(text);
            _equipeArrivalStateLabel.setVisible(true);
        }
    }

    private void _updateEquipeInCourseStatusMessage(Etape etape) {
        Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        // Only checked when assertions are enabled; update and refreshResultTable call this method
        // only when a parcours is selected.
        assert parcours != null;
        // No etape or no equipe in the parcours hides the badge instead of reporting zero pending
        // equipes.
        if (etape == null || parcours.getEquipeVector().isEmpty()) {
            _setTextInCourseStateButton(null, false);
        } else {
            // Counts the equipes of the parcours not yet arrived at the given etape.
            int numberOfPendingEquipes = parcours.getEquipeVector().getNotArrivedEquipesCount(
                    parcours,
                    etape
            );
            // Zero or fewer gives the success message, exactly one the singular message and more
            // the message formatted with the count. Example: 3 pending equipes show message3
            // filled with 3, in the failure style.
            if (numberOfPendingEquipes <= 0) {
                _setTextInCourseStateButton(L10n.getString("result_view.detailed_result.status" +
                                                                   ".message1"), false);
            } else if (numberOfPendingEquipes == 1) {
                _setTextInCourseStateButton(L10n.getString("result_view.detailed_result.status" +
                        ".message2"), true);
            } else {
                _setTextInCourseStateButton(
                        L10n.getString("result_view.detailed_result.status.message3",
                                numberOfPendingEquipes
                        ),
                        true
                );
            }
        }
    }

    /**
     * Builds the right-click menu of the result table: reduced results, complete results and the
     * equipe dialog, each acting on the selected row.
     */
    private JPopupMenu _createPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(createReducedMenuItem());
        popupMenu.add(createCompleteMenuItem());
        popupMenu.add(createEquipeMenuItem());

        return popupMenu;
    }

    /**
     * Asks the presenter for the reduced results of the puce in the selected row, for the selected
     * parcours and etape; the mouse listener selects the clicked row before showing the menu.
     */
    private JMenuItem createReducedMenuItem() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("result_view.popup_menu_label1"));
        menuItem.addActionListener(e -> {
            _popupMenu.setVisible(false);
            // JTable.getValueAt takes view indices and converts them, so the value comes from the
            // row the user sees even when the table is sorted.
            int row = _resultTable.getSelectedRow();
            _presenter.displayReduceResults(
                    (Parcours) _parcoursComboBox.getSelectedItem(),
                    (Etape) _etapesComboBox.getSelectedItem(),
                    (String) _resultTable.getValueAt(row, PUCE_COLUMN)
            );
        });
        return menuItem;
    }

    /**
     * Same as the reduced item, but asks for the complete results of the puce.
     */
    private JMenuItem createCompleteMenuItem() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("result_view.popup_menu_label2"));
        menuItem.setEnabled(true);
        menuItem.addActionListener(e -> {
            _popupMenu.setVisible(false);
            int row = _resultTable.getSelectedRow();
            _presenter.displayCompleteResults(
                    (Parcours) _parcoursComboBox.getSelectedItem(),
                    (Etape) _etapesComboBox.getSelectedItem(),
                    (String) _resultTable.getValueAt(row, PUCE_COLUMN)
            );
        });
        return menuItem;
    }

    /**
     * Opens the equipe dialog for the dossard of the selected row, read from column 1 of the view.
     */
    private JMenuItem createEquipeMenuItem() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("result_view.popup_menu_label4"));
        menuItem.setEnabled(true);
        menuItem.addActionListener(e -> {
            _popupMenu.setVisible(false);
            int row = _resultTable.getSelectedRow();
            String dossard = (String) _resultTable.getValueAt(row, 1);
            _presenter.openEquipeDialogFor(dossard);
        });
        return menuItem;
    }

    /**
     * Places the control toolbars above the result table, which takes the remaining space.
     */
    private void _initializeUI() {
        // Layout
        this.setLayout(new BorderLayout());
        this.add(this._createClassificationControlPanel(), BorderLayout.NORTH);
        this.add(this._createClassificationDataPanel(), BorderLayout.CENTER);
    }

    private JPanel _createClassificationControlPanel() {
        // Left alignment keeps the toolbar row at the left edge instead of centered.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(this._createClassificationControlSubPanel());
        return panel;
    }

    private JPanel _createClassificationControlSubPanel() {
        // Toolbars are laid out left to right in this order, wrapping when the panel is too
        // narrow; aligning on the baseline keeps their titled borders level.
        FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
        layout.setAlignOnBaseline(true);
        JPanel panel = new JPanel(layout);
        panel.add(this._createTypeToolbar());
        panel.add(this._createFilterToolbar());
        panel.add(this._createVisualizationToolbar());
        panel.add(this._createToolsToolbar());
        panel.add(this._createResultHtmlToolbar());
        panel.add(this._createPodiumHtmlToolbar());
        return panel;
    }

    private JComponent _createClassificationDataPanel() {
        // Puts the result table into a scroll pane and registers, through
        // SwingUtils.addSearchShortcut, an action that asks the presenter to search for an equipe
        // by dossard, the same as the search button.
        JTable table = _createClassificationTable();
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        SwingUtils.addSearchShortcut(table, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _presenter.searchEquipeFromDossard();
            }
        });
        return scrollPane;
    }

    private JTable _createClassificationTable() {
        _resultTable = new GTableWithHeaderTooltips();
        // Columns are stretched to fill the viewport, and the preferred widths set by
        // _updateTableColumnModel act as the starting sizes for that spreading.
        _resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        _resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _resultTable.setAutoscrolls(true);
        // Header reordering stays off so that view column indices equal model column indices,
        // which PUCE_COLUMN and the reads of column 1 rely on.
        _resultTable.getTableHeader().setReorderingAllowed(false);
        _resultTable.getTableHeader().setBackground(Color.BLACK);
        _resultTable.getTableHeader().setForeground(Color.WHITE);
        // JTable creates a new row sorter each time setModel is called, so the user can sort by
        // clicking headers and the sort order starts over after every refresh.
        _resultTable.setAutoCreateRowSorter(true);
        _resultTable.setFocusable(true);
        Font font = _resultTable.getTableHeader().getFont();
        _resultTable.getTableHeader().setFont(font.deriveFont(12f));
        // Cells are rendered by column class: string-array cells, plain strings and integers each
        // get their own renderer.
        _resultTable.setDefaultRenderer(StringArrayTableCell.class, new StringArrayCellRenderer());
        _resultTable.setDefaultRenderer(String.class, new StringCellRenderer());
        _resultTable.setDefaultRenderer(Integer.class, new ResultIntegerCellRenderer());
        _resultTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Every click hides a menu still shown and selects the row under the pointer
                // before acting on it.
                _popupMenu.setVisible(false);
                int row = _resultTable.rowAtPoint(event.getPoint());
                _resultTable.setRowSelectionInterval(row, row);
                _resultTable.requestFocusInWindow();
                if (SwingUtilities.isRightMouseButton(event)) {
                    // The menu is placed at screen coordinates and shown directly; it is hidden
                    // again on the next click on the table, when the table loses focus or when one
                    // of its items is chosen.
                    _popupMenu.setLocation(event.getXOnScreen(), event.getYOnScreen());
                    _popupMenu.setVisible(true);
                } else if (event.getClickCount() > 1) {
                    _presenter.displaySPORTIdentResults(
                            (Parcours) _parcoursComboBox.getSelectedItem(),
                            (Etape) _etapesComboBox.getSelectedItem(),
                            _resultTable.getValueAt(row, PUCE_COLUMN).toString()
                    );
                }
            }
        });
        // Only losing focus matters: it hides the menu so it does not stay on screen over other
        // parts of the window.
        _resultTable.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }
            @Override
            public void focusLost(FocusEvent e) {
                _popupMenu.setVisible(false);
            }
        });
        return _resultTable;
    }

    /**
     * Changing the result type asks the presenter to refill the categories, which reloads the
     * visualization levels for the new type.
     */
    private JRadioButton _createEpreuveRadioButton() {
        _epreuveRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type" +
                ".choice1"));
        _epreuveRadioButton.addActionListener(e -> _presenter.fillCategoriesComboBox());
        return _epreuveRadioButton;
    }

    /**
     * Same listener as the epreuve button, so that the visualization levels fit the etape result.
     */
    private JRadioButton _createEtapeRadioButton() {
        _etapeRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type" +
                ".choice2"));
        _etapeRadioButton.addActionListener(e -> _presenter.fillCategoriesComboBox());
        return _etapeRadioButton;
    }

    /**
     * Same listener as the other two buttons, for the parcours result.
     */
    private JRadioButton _createParcoursButton() {
        _parcoursRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type" +
                ".choice3"));
        _parcoursRadioButton.addActionListener(e -> _presenter.fillCategoriesComboBox());
        return _parcoursRadioButton;
    }

    private JPanel _createTypeToolbar() {
        // Holds the three result-type radio buttons stacked vertically under a titled border.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.type" +
                ".title"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createParcoursButton());
        panel.add(_createEtapeRadioButton());
        panel.add(_createEpreuveRadioButton());
        // The group makes the three buttons mutually exclusive; once one is selected, one stays
        // selected.
        ButtonGroup group = new ButtonGroup();
        group.add(_parcoursRadioButton);
        group.add(_etapeRadioButton);
        group.add(_epreuveRadioButton);
        // Etape is the initial type. setSelected does not fire ActionListeners, so building the
        // panel does not call fillCategoriesComboBox.
        _etapeRadioButton.setSelected(true);

        // Keeps the natural width and forces the shared toolbar height.
        Dimension preferredSize = panel.getPreferredSize();
        preferredSize.height = SUB_PANEL_HEIGHT;
        panel.setPreferredSize(preferredSize);
        return panel;
    }


    private JPanel _createFilterToolbar() {
        JPanel panel = new JPanel();
        // Three rows of label and control pairs: categorie, visualization level and the
        // registered-equipe filter.
        panel.setLayout(new GridLayout(3, 2));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.filter" +
                ".title"), TitledBorder.LEADING, TitledBorder.TOP));

        panel.add(new JLabel(L10n.getString("result_view.detailed_result.filter.label1")));
        panel.add(this._createCategorieComboBox());
        panel.add(new JLabel(L10n.getString("result_view.detailed_result.filter.label2")));
        panel.add(this._createVisualizationTypeComboBox());
        JLabel label = new JLabel(L10n.getString("result_view.detailed_result.filter.label3"));
        label.setToolTipText(L10n.getString("result_view.detailed_result.filter.tooltip"));
        panel.add(label);
        panel.add(_createRegisteredCheckbox());

        Dimension preferredSize = panel.getPreferredSize();
        preferredSize.height = SUB_PANEL_HEIGHT;
        panel.setPreferredSize(preferredSize);
        return panel;
    }

    private JPanel _createVisualizationToolbar() {
        // Holds the three display-option check boxes stacked vertically.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result" +
                ".visualization.title"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(this._createPuceParEquipeCheckbox());
        panel.add(this._createDisplayParticipantsNamesCheckbox());
        panel.add(this._createCumulativeTeammatePenalitesCheckbox());

        Dimension preferredSize = panel.getPreferredSize();
        preferredSize.height = SUB_PANEL_HEIGHT;
        panel.setPreferredSize(preferredSize);

        return panel;
    }

    private JComboBox<Categorie> _createCategorieComboBox() {
        // Clears any selection in the shared combo box until fillCategoriesComboBox fills and
        // selects it.
        _categoriesComboBox.setSelectedIndex(-1);
        Dimension preferredSize = _categoriesComboBox.getPreferredSize();
        // Fixes the width at 150 pixels and keeps the natural height.
        preferredSize.width = 150;
        _categoriesComboBox.setPreferredSize(preferredSize);

        return _categoriesComboBox;
    }

    private JComboBox<IVisualization> _createVisualizationTypeComboBox() {
        // Same fixed width as the categorie combo box, so the filter grid columns line up.
        Dimension preferredSize = _typeVisualisationComboBox.getPreferredSize();
        preferredSize.width = 150;
        _typeVisualisationComboBox.setPreferredSize(preferredSize);

        return _typeVisualisationComboBox;
    }

    private JComponent _createRegisteredCheckbox() {
        // Toggling the registered-equipe filter rebuilds the table; its state is also passed to
        // the HTML export, podium and silent save.
        _registeredEquipeCheckbox = new JCheckBox();
        _registeredEquipeCheckbox.addActionListener(e -> _desktopView.updateResultTable());
        return _registeredEquipeCheckbox;
    }

    private JPanel _createToolsToolbar() {
        // One row of icon buttons, in grid columns 0 to 3: reload, search, print and CSV export.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.tools" +
                ".title"), TitledBorder.LEADING, TitledBorder.TOP));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        panel.add(this._createReloadButton(), c);
        c.gridx = 1;
        panel.add(this._createSearchButton(), c);
        c.gridx = 2;
        panel.add(this._createPrintButton(), c);
        c.gridx = 3;
        panel.add(this._createExportButton(), c);

        Dimension preferredSize = panel.getPreferredSize();
        preferredSize.height = SUB_PANEL_HEIGHT;
        panel.setPreferredSize(preferredSize);

        return panel;
    }


    /**
     * Reload rebuilds the table through the desktop view with the current selections.
     */
    private JButton _createReloadButton() {
        JButton button = new GIconButton("reload-24.png");
        button.setToolTipText(L10n.getString("result_view.detailed_result.tools.button1"));
        button.addActionListener(e -> {
                _desktopView.updateResultTable();
        });
        return button;
    }

    private JButton _createSearchButton() {
        _searchEquipeButton = new GIconButton("search-24.png");
        _searchEquipeButton.setToolTipText(L10n.getString("result_view.detailed_result.tools" +
                ".button4"));
        // Same action as the table's search shortcut.
        _searchEquipeButton.addActionListener(e -> _presenter.searchEquipeFromDossard());
        return _searchEquipeButton;
    }

    private JButton _createPrintButton() {
        _printButton = new GIconButton("printer-24.png");
        _printButton.setToolTipText(L10n.getString("result_view.detailed_result.tools.button2"));
        _printButton.addActionListener(e -> {
            // Printing needs a parcours, a categorie and an etape selected; the epreuve may be
            // null. A PrinterException is reported to the user with error 137 instead of being
            // thrown.
            try {
                if (_parcoursComboBox.getSelectedItem() != null &&
                    _categoriesComboBox.getSelectedItem() != null &&
                    _etapesComboBox.getSelectedItem() != null)
                {
                    _presenter.printResults(
                            _resultTable,
                            _getVisualizationType(),
                            (Parcours) _parcoursComboBox.getSelectedItem(),
                            (Categorie) _categoriesComboBox.getSelectedItem(),
                            (Etape) _etapesComboBox.getSelectedItem(),
                            _epreuvesList.getSelectedValue()
                    );
                }
            } catch (PrinterException ex) {
                _desktopView.showErrorMessage(ErrorCode.ERROR_137, ex.getMessage());
            }
        });
        return _printButton;
    }

    private JButton _createExportButton() {
        _exportCsvButton = new GIconButton("export-csv-24.png");
        _exportCsvButton.setToolTipText(L10n.getString("result_view.detailed_result.tools.button3"));
        // The file chooser opens in the current raid folder with a csv filter; a null file means
        // the user cancelled, and nothing is exported.
        _exportCsvButton.addActionListener(e -> {
            File file = GFileChooser.chooseSaveFile(
                    this,
                    _presenter.getCurrentRaidFolderPath(),
                    L10n.getString("result_view.detailed_result.tools.button3"),
                    L10n.getString("csv_file.description"),
                    "csv",
                    false
            );
            if (file != null) {
                _presenter.exportResultAsCSV(
                        file,
                        _resultTable,
                        _getVisualizationType(),
                        _presenter.getRaid().isDisplayedWithEquipiers()
                );
            }
        });
        return _exportCsvButton;
    }

    private JPanel _createResultHtmlToolbar() {
        // Row 0 holds the export button, a vertical separator, the seconds spinner, its unit label
        // and the start/stop button; row 1 holds the publish check box across all five columns.
        // The left inset of 5 applies to every cell, row 1 included.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result" +
                ".result_export.title"), TitledBorder.LEADING, TitledBorder.TOP));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 5, 0, 0);
        panel.add(_createButtonExportResultAsHTML(), c);
        c.gridx = 1;
        JSeparator separator1 = new JSeparator(JSeparator.VERTICAL);
        separator1.setPreferredSize(new Dimension(5, 45));
        panel.add(separator1, c);
        c.gridx = 2;
        panel.add(_createExportAutoSpinnerSec(), c);
        c.gridx = 3;
        panel.add(new JLabel(L10n.getString("second_abbreviation")), c);
        c.gridx = 4;
        panel.add(_createExportAutoButton(), c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 5;
        panel.add(_createPublishCheckBox(), c);

        return panel;
    }


    private JPanel _createPodiumHtmlToolbar() {
        // The podium button spans both columns of row 0; row 1 holds the size spinner and its
        // label.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result" +
                ".podium_export.title"), TitledBorder.LEADING, TitledBorder.TOP));
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridwidth = 2;
        c.gridy = 0;
        panel.add(_createPodiumButton(), c);

        c.gridx = 0;
        c.gridy = 1;
        // The extra internal width applies to the spinner only and stays set for the label.
        c.ipadx = 5;
        c.gridwidth = 1;
        panel.add(_createPodiumSpinner(), c);

        c.gridx = 1;
        c.insets = new Insets(0, 10, 0, 0);
        panel.add(new JLabel(L10n.getString("result_view.detailed_result.podium_export.places")), c);

        Dimension preferredSize = panel.getPreferredSize();
        preferredSize.height = SUB_PANEL_HEIGHT;
        panel.setPreferredSize(preferredSize);

        return panel;
    }

    private JSpinner _createExportAutoSpinnerSec() {
        // Auto-export period in seconds, starting at 60 and limited to 10 through 3600 in steps of
        // 1.
        _autoExportSpinnerSeconds = new JSpinner();
        _autoExportSpinnerSeconds.setModel(new SpinnerNumberModel(60, 10, 3600, 1));
        // Narrows the spinner's text field to three character columns.
        JFormattedTextField textField = ((JSpinner.DefaultEditor) _autoExportSpinnerSeconds.getEditor()).getTextField();
        textField.setColumns(3);
        return _autoExportSpinnerSeconds;
    }

    private JButton _createExportAutoButton() {
        _automaticPublicationButton = new GIconButton("play-2-24.png");
        // The presenter starts or stops the automatic HTML export and returns whether it is now
        // running: true shows the stop icon and its tooltip, false puts back the play icon and
        // tooltip.
        _automaticPublicationButton.addActionListener(e -> {
            if (!_presenter.runOrStopAutomaticExportResultsAsHtml()) {
                _automaticPublicationButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader()
                        .getResource("fr/ixvetec/icon/play-2-24.png")));
                _automaticPublicationButton.setToolTipText(L10n.getString("result_view.detailed_result.export.tooltip2"));
            } else {
                _automaticPublicationButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader()
                                .getResource("fr/ixvetec/icon/stop-24.png")));
                _automaticPublicationButton.setToolTipText(L10n.getString("result_view.detailed_result" +
                        ".export.tooltip5"));
            }
        });
        // The initial tooltip matches the stopped state shown by the play icon.
        _automaticPublicationButton.setToolTipText(L10n.getString("result_view.detailed_result.export.tooltip2"));
        _automaticPublicationButton.setSize(new Dimension(30, 30));
        return _automaticPublicationButton;
    }

    private JCheckBox _createPuceParEquipeCheckbox() {
        // Toggling the worst-puce-per-equipe option rebuilds the table.
        _worstPucePerEquipeCheckBox = new JCheckBox(L10n.getString("result_view.detailed_result" +
                ".visualization.checkbox1"));
        _worstPucePerEquipeCheckBox.setToolTipText(L10n.getString("result_view.detailed_result" +
                ".visualization.tooltip1"));
        _worstPucePerEquipeCheckBox.addActionListener(e -> _desktopView.updateResultTable());
        return _worstPucePerEquipeCheckBox;
    }

    private JCheckBox _createDisplayParticipantsNamesCheckbox() {
        // Not kept in a field; its state goes only to the presenter through
        // setEnabledDisplayTeammate on each toggle, and the table is not rebuilt here.
        JCheckBox checkbox = new JCheckBox(L10n.getString("result_view.detailed_result" +
                ".visualization.checkbox2"));
        checkbox.setToolTipText(L10n.getString("result_view.detailed_result.visualization" +
                ".tooltip2"));
        checkbox.addActionListener(e -> _presenter.setEnabledDisplayTeammate(checkbox.isSelected()));
        return checkbox;
    }

    private JCheckBox _createCumulativeTeammatePenalitesCheckbox() {
        // Toggling cumulative penalties rebuilds the table; the option is also read by
        // refreshResultTable.
        _cumulativePenalitesCheckBox = new JCheckBox(L10n.getString("result_view.detailed_result" +
                ".visualization.checkbox3"));
        _cumulativePenalitesCheckBox.setToolTipText(L10n.getString("result_view.detailed_result" +
                ".visualization.tooltip3"));
        _cumulativePenalitesCheckBox.addActionListener(e -> _desktopView.updateResultTable());
        return _cumulativePenalitesCheckBox;
    }

    private JButton _createButtonExportResultAsHTML() {
        _exportHtmlButton = new GIconButton("html-24.png");
        _exportHtmlButton.setToolTipText(L10n.getString("result_view.detailed_result.export.tooltip1"));
        // On a successful save and publish, _modified is cleared so that
        // saveAndPublishResultsOfAllParcours skips the work until the table is rebuilt.
        _exportHtmlButton.addActionListener(e -> {
            if (_presenter.saveAndPublishParcoursResults(
                    this.isPublicationSelected(),
                    _isRegisteredEquipeCheckBoxSelected()
            )) {
                _modified = false;
            }
        });
        return _exportHtmlButton;
    }

    private JCheckBox _createPublishCheckBox() {
        _publicationOnWebSiteCheckBox = new JCheckBox(L10n.getString("result_view" +
                                                                              ".detailed_result" +
                                                                              ".publish" +
                                                                              ".checkbox"));
        _publicationOnWebSiteCheckBox.setToolTipText(L10n.getString("result_view.detailed_result" +
                                                                            ".publish.tooltip"));
        // Checking the box asks the presenter to configure publication; if that returns false, the
        // box is unchecked again. Unchecking does not call the presenter.
        _publicationOnWebSiteCheckBox.addActionListener(e -> {
            if (_publicationOnWebSiteCheckBox.isSelected() && !_presenter.configureResultPublications()) {
                _publicationOnWebSiteCheckBox.setSelected(false);
            }
        });
        return _publicationOnWebSiteCheckBox;
    }

    private JButton _createPodiumButton() {
        _podiumButton = new GIconButton("podium-24.png");
        _podiumButton.setToolTipText(L10n.getString("result_view.detailed_result.export.tooltip3"));
        _podiumButton.addActionListener(e -> {
            // The presenter builds the podium HTML for the number of places in the spinner and the
            // registered-equipe filter; setLocationRelativeTo(null) centers the dialog on the
            // screen.
            String htmlCode = _presenter.exportPodiumAsHtml(
                    (Integer) _podiumSizeSpinner.getValue(),
                    _isRegisteredEquipeCheckBoxSelected()
            );
            JDialog dialog = _createHtmlViewer(_desktopView, htmlCode);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        });
        return _podiumButton;
    }

    private JSpinner _createPodiumSpinner() {
        _podiumSizeSpinner = new JSpinner();
        // Podium size starts at 3 places, at least 1 and with no upper limit.
        _podiumSizeSpinner.setModel(new SpinnerNumberModel(3, 1, null, 1));
        return _podiumSizeSpinner;
    }

    private GDialog _createHtmlViewer(IDesktopView desktopView, String htmlCode) {
        // Builds a dialog that shows the podium HTML in a read-only editor pane, with print and
        // close buttons below it.
        GDialog dialog = new GDialog(
                desktopView.getContainer(),
                L10n.getString("result_view.detailed_result.podium_export.title"),
                true
        );

        Container container = dialog.getContentPane();
        container.setLayout(new BorderLayout());

        // Create a Swing component to display the HTML content
        JEditorPane editorPane = new JEditorPane("text/html", htmlCode);
        editorPane.setEditable(false);
        // Not opaque, so the dialog background shows through the rendered HTML.
        editorPane.setOpaque(false);

        container.add(new JScrollPane(editorPane), BorderLayout.CENTER);

        JPanel buttonContainer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Add print button
        JButton printButton = new JButton(L10n.getString("sportident_puce_result_dialog.print" +
                                                                 ".button"));
        buttonContainer.add(printButton);
        printButton.addActionListener(e -> {
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            PageFormat pageFormat = printerJob.defaultPage();
            // Prints the rendered editor pane through DocumentRenderer, scaled by 0.66, on the
            // printer's default page format.
            DocumentRenderer documentRenderer = new DocumentRenderer(editorPane);
            documentRenderer.setScale(0.66);
            printerJob.setPrintable(
                    documentRenderer,
                    pageFormat
            );
            try {
                // Prints only when the user confirms the print dialog. A PrinterException during
                // printing is reported to the user.
                if (printerJob.printDialog()) {
                    printerJob.print();
                }
            } catch (PrinterException printException) {
                _desktopView.showErrorMessage(ErrorCode.ERROR_137, printException.getMessage());
            }
        });

        JButton closeButton = new JButton(L10n.getString("close"));
        // Closing disposes the dialog; the same button is given to the dialog as its cancel
        // button.
        closeButton.addActionListener(e -> dialog.dispose());
        dialog.setCancelButton(closeButton);
        buttonContainer.add(closeButton);
        container.add(buttonContainer, BorderLayout.SOUTH);

        dialog.setContentPane(container);
        // Sizes the dialog to the preferred sizes of the HTML view and the button row.
        dialog.pack();
        return dialog;
    }

    /**
     * Maps the selected radio button to the type passed to printing and CSV export; epreuve is the
     * fallback when neither etape nor parcours is selected.
     */
    private VisualizationType _getVisualizationType() {
        if (_etapeRadioButton.isSelected()) {
            return VisualizationType.ETAPE;
        } else if (_parcoursRadioButton.isSelected()) {
            return VisualizationType.PARCOURS;
        } else{
            return VisualizationType.EPREUVE;
        }
    }

}
