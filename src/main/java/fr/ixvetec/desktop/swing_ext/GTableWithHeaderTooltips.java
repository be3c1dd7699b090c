/*
 * Table whose column headers show, as tooltips, the texts that a TableModelWithHeaderTooltips
 * model gives for its columns. With any other model the header keeps its default tooltip.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

@ExcludeFromJacocoGeneratedReport
public final class GTableWithHeaderTooltips extends JTable
{
    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        return new JTableHeader(columnModel)
        {
            @Override
            public String getToolTipText(final MouseEvent event)
            {
                // The tooltips are indexed like the model columns, so the view column under the
                // pointer is turned into its model index first.
                final int column = columnAtPoint(event.getPoint());
                if ((column >= 0) && (GTableWithHeaderTooltips.this.getModel() instanceof TableModelWithHeaderTooltips model))
                {
                    return model.getColumnTooltips()[GTableWithHeaderTooltips.this.convertColumnIndexToModel(column)];
                }
                return super.getToolTipText(event);
            }
        };
    }
}
