/*
 * Exposes the rows of an EpreuveResult to a JTable, with headers and tooltips taken from the same
 * result. Cell reads blank out zero scores and zero times, so empty results show as empty cells.
 * Printing builds a five-line header from the raid name, the parcours, the etape, the epreuve and
 * the categorie, then hands the row data to ResultPrintingHelper.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.TableModelWithHeaderTooltips;
import fr.ixvetec.domain.result.epreuve.EpreuveResult;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.List;

/**
 * Model to visualize Epreuve results in a JTable.
 */
final class EpreuveTableModel extends TableModelWithHeaderTooltips implements Printable {
    /**
     * Both fields are marked transient, so they are skipped if the model is serialized.
     */
    private final transient Object[][] _data;
    private final transient EpreuveResult _epreuveResult;

    // Constructor
    EpreuveTableModel(final EpreuveResult epreuveResult) {
        super(epreuveResult.getTableColumnHeaders(), epreuveResult.getTableColumnTooltips());
        _epreuveResult = epreuveResult;
        _data = epreuveResult.getTableRowData();
    }

    /**
     * Return the line number of the result table.
     *
     * @return the line number in result table
     */
    @Override
    public int getRowCount() {
        return _data.length;
    }


    /**
     * Method used to get the value in a cell.
     *
     * @param row the row coordinate
     * @param col the column coordinate
     * @return the cell value, or an empty string for a zero score or time
     */
    @Override
    public Object getValueAt(int row, int col) {
        if (row < this.getRowCount()) {
            // The cell is turned into text before comparing, so an Integer 0, the string "0" and
            // "0:00:00" all display as an empty cell, while "0:00:01" or 5 are returned unchanged.
            if ("0".equals(_data[row][col] + "") || "0:00:00".equals(_data[row][col] + "")) {
                // row with no score or times we only put nothing in the cell (more visually appealing)
                return "";
            } else {
                // row with some time otherwise we put the data
                return _data[row][col];
            }
        } else {
            // Rows past the end read as an empty string; the column index is not checked here.
            return "";
        }
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // Takes the class from row 0. On an empty table, or when row 0 holds a blanked zero, this
        // is String, because getValueAt then returns an empty string.
        return getValueAt(0, c).getClass();
    }

    /**
     * Method used to update data in a cell.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        // Writes straight into the shared row array, then notifies listeners so that the view
        // repaints that cell.
        _data[row][col] = value;
        fireTableCellUpdated(row, col);
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        List<String> header = Arrays.asList(
                _epreuveResult.getRaid().getRaidName(),
                L10n.getString("parcours_semicolon")
                        + " "
                        + _epreuveResult.getRaid().getParcoursFromEpreuve(_epreuveResult.getEpreuve()).getName(),
                L10n.getString("etape_semicolon") + " " + _epreuveResult.getEtape().getName(),
                L10n.getString("epreuve_semicolon") + " " + _epreuveResult.getEpreuve().getName(),
                L10n.getString("categorie_semicolon") + " " + _epreuveResult.getCategorie().getLongName());
        // The helper receives the raw _data, not the blanked values from getValueAt, together with
        // the header lines in the order built above.
        return ResultPrintingHelper.print(graphics, pageFormat, pageIndex, _data, header);
    }
}
