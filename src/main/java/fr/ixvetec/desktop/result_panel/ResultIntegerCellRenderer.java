/*
 * Renders the Integer cells of the result table (ranks, points...) centred, like the String cells
 * that StringCellRenderer renders, instead of right-aligned as JTable's default number renderer.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

@ExcludeFromJacocoGeneratedReport
public final class ResultIntegerCellRenderer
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
        // super sets selection colours, focus border and the number as text.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setHorizontalAlignment(SwingConstants.CENTER);
        return this;
    }
}
