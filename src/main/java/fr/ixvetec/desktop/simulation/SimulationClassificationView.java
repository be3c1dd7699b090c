/*
 * Shows simulation classification results in a sortable table, listed either by parcours or by
 * etape and filtered by a categorie combo box. The constructor builds a control bar with two radio
 * buttons and the category filter above a scrolling table. Each of those controls calls the
 * presenter's refreshResultTable on any action. refreshTable rebuilds the table model from
 * presenter results and sizes the columns. The parcours combo box comes from the caller and is
 * only read here: its selection decides whether any rows are shown at all.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.result_panel.EtapeTableModel;
import fr.ixvetec.desktop.result_panel.ParcoursTableModel;
import fr.ixvetec.desktop.result_panel.StringArrayCellRenderer;
import fr.ixvetec.desktop.swing_ext.GTableWithHeaderTooltips;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.result.StringArrayTableCell;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@ExcludeFromJacocoGeneratedReport
final class SimulationClassificationView
        extends JPanel
{
    /**
     * Marked transient, so the presenter is skipped when this serializable Swing panel is
     * serialized.
     */
    private final transient SimulationPresenter _presenter;
    private final JComboBox<Parcours> _parcoursComboBox;
    /**
     * Starts empty and is filled on the first refreshTable that finds a parcours selected; its
     * first entry is built from two localized strings rather than taken from the presenter.
     */
    private final JComboBox<Categorie> _categorieComboBox = new JComboBox<>();
    /**
     * Assigned while the UI is built, so this field and the radio buttons cannot be final.
     */
    private JTable _resultTable;
    private JRadioButton _etapeRadioButton;
    private JRadioButton _parcoursRadioButton;

    SimulationClassificationView(
            SimulationPresenter presenter,
            JComboBox<Parcours> parcoursComboBox)
    {
        super(new BorderLayout());
        _presenter = presenter;
        _parcoursComboBox = parcoursComboBox;
        // Both fields must be set before this call, because the listeners it installs call the
        // presenter.
        _initializeUI();
    }

    void refreshTable()
    {
        // An index of -1 means no parcours is chosen, and the table is cleared instead of showing
        // stale rows.
        if (_parcoursComboBox.getSelectedIndex() >= 0)
        {
            // The categories are loaded only once, so later refreshes keep the user's chosen
            // filter. Filling the box changes its selection, which fires its action listener and
            // so calls refreshResultTable again.
            if (_categorieComboBox.getModel().getSize() <= 0)
            {
                _fillCategoriesComboBox();
            }
            // Etape is the default view because its button is selected when it is created.
            if (_parcoursRadioButton.isSelected())
            {
                // The presenter receives the combo box itself and reads the current filter from
                // it.
                _resultTable.setModel(new ParcoursTableModel(_presenter.createParcoursResult(_categorieComboBox)));
            }
            else
            {
                _resultTable.setModel(new EtapeTableModel(_presenter.createEtapeResult(_categorieComboBox)));
            }
            // This must run after setModel, because a new model rebuilds the column model and
            // drops the renderers and widths set earlier.
            _updateTableColumnModel();
        }
        else
        {
            _resultTable.setModel(new DefaultTableModel());
        }
    }

    private void _initializeUI()
    {
        setLayout(new BorderLayout());
        add(_createControlPanel(), BorderLayout.NORTH);
        add(_createResultsPanel(), BorderLayout.CENTER);
    }

    private JPanel _createControlPanel()
    {
        FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
        // Baseline alignment lines up the two titled toolbars along their text.
        layout.setAlignOnBaseline(true);
        JPanel panel = new JPanel(layout);
        panel.add(_createTypeToolbar());
        panel.add(_createFilterToolbar());
        return panel;
    }

    private JComponent _createResultsPanel()
    {
        JTable table = _createDetailedResultsTable();
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return scrollPane;
    }

    private void _fillCategoriesComboBox()
    {
        // Clearing first keeps a repeat fill from duplicating entries.
        _categorieComboBox.removeAllItems();
        _categorieComboBox.addItem(new Categorie(L10n.getString("result_view.detailed_result.categorie.label1"),
                                                 L10n.getString("result_view.detailed_result.categorie.label2")));
        CategorieVector categorieVector = _presenter.getCategorieVector();
        for (Categorie categorie : categorieVector)
        {
            _categorieComboBox.addItem(categorie);
        }
        // Index 0 selects the localized entry added first, not a real category from the vector.
        _categorieComboBox.setSelectedIndex(0);
    }

    @SuppressWarnings("Duplicates")
    private void _updateTableColumnModel()
    {
        DefaultTableCellRenderer centerCellRender = new DefaultTableCellRenderer();
        centerCellRender.setHorizontalAlignment(SwingConstants.CENTER);
        TableColumnModel columnModel = _resultTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {
            // Column 3 keeps the renderer chosen from its column class, and every other column is
            // centered.
            if (i != 3)
            {
                columnModel.getColumn(i).setCellRenderer(centerCellRender);
            }
        }

        // Each column starts from its current preferred width and grows to fit its widest rendered
        // cell plus the intercell spacing. The scan stops early once the maximum width is reached.
        for (int i = 0; i < _resultTable.getColumnCount(); i++)
        {
            TableColumn tableColumn = _resultTable.getColumnModel().getColumn(i);
            int preferredWidth = tableColumn.getPreferredWidth();
            int maxWidth = tableColumn.getMaxWidth();

            for (int row = 0; row < _resultTable.getRowCount(); row++)
            {
                TableCellRenderer cellRenderer = _resultTable.getCellRenderer(row, i);
                Component c = _resultTable.prepareRenderer(cellRenderer, row, i);
                int width = c.getPreferredSize().width + _resultTable.getIntercellSpacing().width;
                preferredWidth = Math.max(preferredWidth, width);

                //  We've exceeded the maximum width, no need to check other rows
                if (preferredWidth >= maxWidth)
                {
                    preferredWidth = maxWidth;
                    break;
                }
            }
            // The result is widened by 20%, so a widest cell of 100 pixels gives 120. A capped
            // value may exceed the maximum after scaling, and setPreferredWidth then clamps it
            // back.
            tableColumn.setPreferredWidth((int) (preferredWidth * 1.2));
        }
    }

    private JTable _createDetailedResultsTable()
    {
        // The table is stored in the field because refreshTable and the column sizing read it
        // later.
        _resultTable = new GTableWithHeaderTooltips();
        _resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        _resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _resultTable.getTableHeader().setReorderingAllowed(false);
        _resultTable.getTableHeader().setBackground(Color.BLACK);
        _resultTable.getTableHeader().setForeground(Color.WHITE);
        _resultTable.setFocusable(true);
        // setModel replaces the sorter too, so the sort order resets on every refresh.
        _resultTable.setAutoCreateRowSorter(true);
        // Cells of type StringArrayTableCell get their own renderer in every column.
        _resultTable.setDefaultRenderer(StringArrayTableCell.class, new StringArrayCellRenderer());
        Font font = _resultTable.getTableHeader().getFont();
        _resultTable.getTableHeader().setFont(font.deriveFont(12f));
        return _resultTable;
    }

    private JRadioButton _createEtapeRadioButton()
    {
        _etapeRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type.choice2"));
        _etapeRadioButton.addActionListener(event -> _presenter.refreshResultTable());
        // setSelected fires no action event, so this default triggers no refresh while the panel
        // is being built.
        _etapeRadioButton.setSelected(true);
        return _etapeRadioButton;
    }

    private JRadioButton _createParcoursButton()
    {
        _parcoursRadioButton = new JRadioButton(L10n.getString("result_view.detailed_result.type.choice3"));
        _parcoursRadioButton.addActionListener(event -> _presenter.refreshResultTable());
        return _parcoursRadioButton;
    }

    @SuppressWarnings("Duplicates")
    private JPanel _createTypeToolbar()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.type.title"),
                                         TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createParcoursButton());
        panel.add(_createEtapeRadioButton());
        // The group makes the two buttons mutually exclusive. It can only be built here, after
        // both create calls above have assigned the fields.
        ButtonGroup group = new ButtonGroup();
        group.add(_etapeRadioButton);
        group.add(_parcoursRadioButton);
        Dimension preferredSize = panel.getPreferredSize();
        // A fixed height of 90 matches the filter toolbar, so both boxes line up in the flow
        // layout.
        preferredSize.height = 90;
        panel.setPreferredSize(preferredSize);
        return panel;
    }

    @SuppressWarnings("DuplicatedCode")
    private JPanel _createFilterToolbar()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 2));
        panel.setBorder(new TitledBorder(null, L10n.getString("result_view.detailed_result.filter.title"),
                                         TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(new JLabel(L10n.getString("result_view.detailed_result.filter.label1")));
        panel.add(_createCategorieComboBox());
        Dimension preferredSize = panel.getPreferredSize();
        preferredSize.height = 90;
        panel.setPreferredSize(preferredSize);
        return panel;
    }

    private JComboBox<Categorie> _createCategorieComboBox()
    {
        Dimension preferredSize = _categorieComboBox.getPreferredSize();
        // Only the width is fixed at 100; the height keeps the combo box's own preferred value.
        preferredSize.width = 100;
        _categorieComboBox.setPreferredSize(preferredSize);
        // A change of filter refreshes through the presenter, just as the radio buttons do.
        _categorieComboBox.addActionListener(event -> _presenter.refreshResultTable());
        return _categorieComboBox;
    }


}
