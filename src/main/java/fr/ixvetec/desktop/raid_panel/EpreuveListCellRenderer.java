package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * @brief Cell renderer for list selection.
 */
@ExcludeFromJacocoGeneratedReport
final class EpreuveListCellRenderer extends JLabel implements ListCellRenderer<Epreuve>
{
	//region ================================================================================== PUBLIC API
	/**
	 * Constructs a default EpreuveListCellRenderer.
	 */
	public EpreuveListCellRenderer()
	{
		// A JLabel is not opaque by default; without this the selection background would not be
		// painted.
		this.setOpaque(true);
	}

	/**
	 * Configure the component.
	 *
	 * @param list         The JList we're painting.
	 * @param epreuve      The racing value returned by list.getModel().getElementAt(index).
	 * @param index        The cells index.
	 * @param isSelected   True if the specified cell was selected.
	 * @param cellHasFocus True if the specified cell has the focus.
	 *
	 * @return A component whose paint() method will render the specified value.
	 * @see JList
	 */
	@Override
	public Component getListCellRendererComponent(final JList<? extends Epreuve> list,
	                                              final Epreuve epreuve,
	                                              final int index,
	                                              final boolean isSelected,
	                                              final boolean cellHasFocus)
	{
		if (isSelected)
		{
			this.setForeground(this._copyColor(list.getSelectionForeground()));
			this.setBackground(this._copyColor(list.getSelectionBackground()));
		}
		else
		{
			this.setBackground(this._copyColor(list.getBackground()));
			this.setForeground(this._copyColor(list.getForeground()));
		}

		final boolean selectedAndFocused = isSelected && cellHasFocus;
		// The text is HTML so the markup from getSymbol renders. The symbol changes when the cell
		// is both selected and focused.
		var epreuveBuilder = new StringBuilder("<html><meta charset='UTF-8'>" +
		                                       epreuve.getSymbol(selectedAndFocused));

		epreuveBuilder.append(epreuve);
		if (epreuve.isVariante())
			epreuveBuilder.append(" \u2605");
		epreuveBuilder.append("</html>");
		this.setText(epreuveBuilder.toString());
		this.setEnabled(list.isEnabled());
		// The same label is reused for every cell, so each property must be set on every call.
		return this;
	}

	private Color _copyColor(final Color color)
	{
		// Builds a plain opaque Color from the RGB parts, dropping alpha and any Color subclass
		// the list returns.
		return new Color(color.getRed(), color.getGreen(), color.getBlue());
	}
	//endregion
}
