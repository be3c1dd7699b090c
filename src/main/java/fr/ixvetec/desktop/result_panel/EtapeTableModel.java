/*
 * Exposes a stage result's row array to a Swing table and also prints it as a plain text list. The
 * array is read once from the EtapeResult; later edits through setValueAt change it in place and
 * notify the table. For display, cells whose string form is "0" or "0:00:00" are shown blank.
 * Printing splits the rows over pages of 10-unit lines. Page one carries a five-line header, and
 * each row prints as column 0 followed by the team name held in column 3.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.TableModelWithHeaderTooltips;
import fr.ixvetec.domain.result.StringArrayTableCell;
import fr.ixvetec.domain.result.etape.EtapeResult;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public final class EtapeTableModel extends TableModelWithHeaderTooltips implements Printable {
    private final transient Object[][] _data;
    private final transient EtapeResult _etapeResult;

    public EtapeTableModel(EtapeResult etapeResult) {
        super(etapeResult.getTableColumnHeaders(), etapeResult.getTableColumnTooltips());
        _etapeResult = etapeResult;
        _data = _etapeResult.getTableRowData();
    }

    @Override
    public int getRowCount() {
        return _data.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (row < getRowCount()) {
            // The comparison uses string concatenation, so an Integer 0 or the text "0:00:00" is
            // blanked, while null becomes "null" and is returned as is.
            if ( ("0".equals("" + _data[row][col])) || ("0:00:00".equals("" + _data[row][col]))) {
                return "";
            } else {
                return _data[row][col];
            }
        }
        else {
            return "";
        }
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // The class is taken from row 0. With no rows, or a blanked zero in row 0, this yields
        // String.
        return getValueAt(0,c).getClass();
    }

    @Override
    public void setValueAt(Object value,
                           int row, int col) {
        _data[row][col] = value;
        fireTableCellUpdated(row, col);
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        int xMargin = (int) pageFormat.getImageableX();
        int yMargin = (int) pageFormat.getImageableY();
        int pageHeight = (int) pageFormat.getImageableHeight() - 8;
        int fontSize = 10;
        // The header takes four text lines plus one blank line, and it is counted here even though
        // only page 0 draws it.
        int headerNumberOfLine = 5;
        int totalNumberOfLines = _data.length + headerNumberOfLine;
        int maxLinesPerPage = pageHeight / fontSize;
        // Example: 640 units give 64 lines per page. 100 rows plus 5 header lines make 105, and
        // (105 + 63) / 64 = 2 pages.
        int totalNumberOfPages = (totalNumberOfLines + maxLinesPerPage - 1) / maxLinesPerPage;

        if (pageIndex < totalNumberOfPages) {
            // With 64 lines per page, page 0 holds rows 0 to 58 (64 - 5 - 1). Page 1 starts at row
            // 59 and ends at row 99 when there are 100 rows.
            int start = Math.max(0, pageIndex * maxLinesPerPage - headerNumberOfLine);
            int end = Math.min((pageIndex + 1) * maxLinesPerPage - headerNumberOfLine - 1, _data.length - 1);

            graphics.setColor(Color.BLACK);

            int yPosition = yMargin;
            graphics.setFont(new Font("Serif", Font.PLAIN, 10));
            // Header
            yPosition = yPosition + fontSize;
            // On later pages only the first 10-unit step is applied, so rows start on the first
            // line.
            if (pageIndex == 0) {
                graphics.drawString(_etapeResult.getRaid().getRaidName(), xMargin, yPosition);
                yPosition = yPosition + fontSize;
                graphics.drawString(L10n.getString("parcours_semicolon") + " " + _etapeResult.getRaid().getParcoursFromEtape(_etapeResult.getEtape()).getName(), xMargin, yPosition);
                yPosition = yPosition + fontSize;

                graphics.drawString(L10n.getString("etape_semicolon") + " " + _etapeResult.getEtape().getName(), xMargin, yPosition);
                yPosition = yPosition + fontSize;
                graphics.drawString(L10n.getString("categorie_semicolon") + " " + _etapeResult.getCategorie().getLongName(), xMargin, yPosition);
                yPosition = yPosition + fontSize * 2;
            }
            // Data
            for (int i = start; i < end + 1; i++) {
                Object[] data = _data[i];
                // Column 3 must hold a StringArrayTableCell, or the cast fails while printing.
                StringArrayTableCell names = (StringArrayTableCell) data[3];
                graphics.drawString(data[0] + "  " + names.getEquipeName(), xMargin, yPosition);
                yPosition = yPosition + fontSize;
            }

            graphics.setFont(new Font("Serif", Font.PLAIN, 8));
            graphics.drawString("Page " + (pageIndex + 1) + " / " + totalNumberOfPages, xMargin, yMargin + pageHeight + fontSize / 2);

            return Printable.PAGE_EXISTS;
        } else {
            // Returning NO_SUCH_PAGE past the last computed page is what ends the print job.
            return Printable.NO_SUCH_PAGE;
        }
    }

}
