/*
 * Renders a StringArrayTableCell as HTML: the equipe name in bold, followed on a second line by
 * the equipier names when the cell has more than one part. It then sets the table row height to
 * the height the rendered content prefers.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.domain.result.StringArrayTableCell;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

@ExcludeFromJacocoGeneratedReport
public final class StringArrayCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column )
	{
		// The superclass call applies the selection colours and the focus border; the text it sets
		// is replaced below.
		super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

		setHorizontalAlignment( SwingConstants.LEFT );

		final var formattedValue = new StringBuilder();
		final StringArrayTableCell equipeNameParts = (StringArrayTableCell)value;

		formattedValue.append( "<b>" ).append( equipeNameParts.getEquipeName() ).append( "</b>" );
		// A size of 1 means the cell holds only the equipe name, so no second line is added.
		if ( equipeNameParts.size() > 1 )
		{
			formattedValue.append( "<br>" ).append( equipeNameParts.getEquipierNames() );
		}

		setValue( "<html>" + formattedValue + "</html>" );

		_adjustRowHeight( table, row, column );

		return this;
	}

	// Adapte la hauteur de la ligne à la hauteur préférée du contenu rendu
	private void _adjustRowHeight( final JTable table, final int row, final int column )
	{
		// This list is created fresh on every call, so the maximum computed below always equals
		// this cell's own preferred height.
		final List<List<Integer>> rowColHeight = new ArrayList<>();

		final int columnWidth = table.getTableHeader().getColumnModel().getColumn( column ).getWidth();

		// Fixing the width to the column width, with a tall height, makes the HTML text wrap at
		// the column edge so the preferred height includes the wrapped lines.
		this.setSize( new Dimension( columnWidth, 1000 ) );

		final int preferredHeight = this.getPreferredSize().height;

		while ( rowColHeight.size() <= row )
		{
			rowColHeight.add( new ArrayList( column ) );
		}

		final List<Integer> colHeight = rowColHeight.get( row );
		while ( colHeight.size() <= column )
		{
			colHeight.add( 0 );
		}

		colHeight.set( column, preferredHeight );

		int maxHeight = preferredHeight;
		for ( final int colHeight2 : colHeight )
		{
			if ( colHeight2 > maxHeight )
			{
				maxHeight = colHeight2;
			}
		}

		// setRowHeight makes the table lay out and repaint again, which renders the cell again.
		// Updating only when the height differs stops that from repeating endlessly.
		if ( table.getRowHeight( row ) != maxHeight )
		{
			table.setRowHeight( row, maxHeight );
		}
	}
}
