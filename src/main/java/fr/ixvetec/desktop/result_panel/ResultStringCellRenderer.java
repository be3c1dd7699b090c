/*
 * Renders result table cells centred, and for columns 2 and 4 wraps the cell text in HTML so the
 * label shows it in a smaller monospace font or in bold orange.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@ExcludeFromJacocoGeneratedReport
public final class ResultStringCellRenderer
        extends DefaultTableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column
    )
    {
        // The superclass call sets selection colours, font and text first; the setValue calls
        // below then replace only the text.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        setHorizontalAlignment(JLabel.CENTER);
        if (column == 2) {
            setValue("<html><span style='font-family:monospace;font-size:0.9em;color'>" + value + "</span></html>");
        }
        else if (column == 4) {
            setValue("<html><span style='font-weight:600;color:#fe7e00;'>" + value + "</span></html>");
        }

        return this;
    }
}
