/*
 * Table model that keeps a tooltip text array alongside the column headers it hands to
 * DataTableModel.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.desktop.result_panel.DataTableModel;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

/**
 * A data model for the tables with the headers tooltips functionality
 */
@ExcludeFromJacocoGeneratedReport
public abstract class TableModelWithHeaderTooltips extends DataTableModel
{
    private final String[] _tableColumnTooltips;

    protected TableModelWithHeaderTooltips(final String[] tableColumnHeaders,
                                           final String[] tableColumnTooltips)
    {
        super(tableColumnHeaders);
        // The array is kept and returned as the same object, not a copy, so changes the caller
        // makes to it show through.
        _tableColumnTooltips = tableColumnTooltips;
    }

    /**
     * @return - the columns tooltip texts
     */
    public String[] getColumnTooltips()
    {
        return _tableColumnTooltips;
    }
}
