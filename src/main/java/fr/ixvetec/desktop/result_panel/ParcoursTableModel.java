/*
 * Adapts a ParcoursResult's row array, column headers and tooltips to a Swing table, and prints
 * the same rows under a header naming the parcours and categorie. Zero numbers and zero durations
 * are shown as blank cells.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.TableModelWithHeaderTooltips;
import fr.ixvetec.domain.result.parcours.ParcoursResult;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.List;

/**
 * Table Model of the parcours table
 */
public final class ParcoursTableModel extends TableModelWithHeaderTooltips implements Printable {
    private final transient Object[][] _data;
    private final transient ParcoursResult _parcoursResult;

    /**
     * Constructor.
     *
     * @param parcoursResult Result of a given parcours
     */
    public ParcoursTableModel(final ParcoursResult parcoursResult) {
        super(parcoursResult.getTableColumnHeaders(), parcoursResult.getTableColumnTooltips());
        _parcoursResult = parcoursResult;
        _data = parcoursResult.getTableRowData();
    }

    @Override
    public int getRowCount() {
        return _data.length;
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        // Rows past the data, such as row 0 of an empty table, read as an empty string.
        if (row < getRowCount()) {
            // Compares the string form, so both an Integer 0 and a "0:00:00" time show as an empty
            // string.
            if ("0".equals("" + _data[row][col]) || "0:00:00".equals("" + _data[row][col])) {
                return "";
            }
            return _data[row][col];
        }
        return "";
    }

    @Override
    public Class<?> getColumnClass(final int c) {
        // Derived from row 0, so an empty table, or a blanked zero in row 0, makes the column's
        // class String.
        return getValueAt(0, c).getClass();
    }

    @Override
    public void setValueAt(final Object value, final int row, final int col) {
        _data[row][col] = value;
        this.fireTableCellUpdated(row, col);
    }

    @Override
    public int print(
        final Graphics graphics,
        final PageFormat pageFormat,
        final int pageIndex
    ) {
        List<String> header = Arrays.asList(
            L10n.getString("parcours_semicolon") + " " + _parcoursResult.getParcours().getName(),
            L10n.getString("categorie_semicolon") + " " + _parcoursResult.getCategorie().getLongName());

        // Prints the raw _data, not the blanked values returned by getValueAt.
        return ResultPrintingHelper.print(graphics, pageFormat, pageIndex, _data, header);
    }
}
