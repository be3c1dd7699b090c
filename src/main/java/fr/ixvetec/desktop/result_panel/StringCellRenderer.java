/*
 * Renders table cells as centred text, wrapping values in columns 2 and 4 in HTML spans: small
 * monospace text for column 2 and semi-bold, fixed-colour text for column 4.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

@ExcludeFromJacocoGeneratedReport
public final class StringCellRenderer
        extends DefaultTableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        // The superclass call sets colours, border and the default text; setValue below only
        // replaces that text.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setHorizontalAlignment(SwingConstants.CENTER);
        // column is the view index, so the styling follows the displayed position of a column.
        if (column == 2)
        {
            // A null value is concatenated as the text null inside the span.
            setValue("<html><span style='font-family:monospace;font-size:0.9em;color'>" + value + "</span></html>");
        }
        else if (column == 4)
        {
            setValue("<html><span style='font-weight:600;color:#fe7e00;'>" + value + "</span></html>");
        }
        return this;
    }
}
