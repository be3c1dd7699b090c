/*
 * Draws one page of a results ranking as plain text lines, in the form a Printable callback
 * expects. The caller passes the page index and gets back PAGE_EXISTS or NO_SUCH_PAGE, which tells
 * it whether more pages remain. The first page begins with the header lines; every page then draws
 * fixed-width rows built from data columns 0 (rank), 1 (bib), 3 (a StringArrayTableCell with the
 * equipe name), 5 (points) and 6 (time), and ends with a page-number footer.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.domain.result.StringArrayTableCell;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;

public class ResultPrintingHelper
{
	public static int print( final Graphics graphics, final PageFormat pageFormat, final int pageIndex, final Object[][] data, final List<String> header )
	{
		final int xMargin = (int)pageFormat.getImageableX(); // Marge gauche
		final int yMargin = (int)pageFormat.getImageableY(); // Marge supérieure
		// The bottom 8 points are kept free for the page-number footer, which is drawn at
		// pageHeight + 5.
		final int pageHeight = ( (int)pageFormat.getImageableHeight() - 8 );
		final int fontSize = 10; // Taille de la police
		// Each line is 10 points high, the same as fontSize. For example, an imageable height of
		// 728 gives pageHeight 720 and 72 lines per page.
		final int maxLinesPerPage = pageHeight / 10; // Nombre de lignes par page
		// The first page gives the header lines and the blank line after them; every later page
		// holds maxLinesPerPage - 3 rows. With 72 lines per page and a 2-line header, page 0 prints
		// rows 0..68 and page 1 rows 69..137; with a 5-line header, page 0 prints rows 0..65.
		final int rowsPerPage = maxLinesPerPage - 3;
		final int firstPageRows = maxLinesPerPage - header.size() - 1;
		final int totalNumberOfPages = data.length <= firstPageRows ? 1 : 1 + ( data.length - firstPageRows + rowsPerPage - 1 ) / rowsPerPage; // Total des pages nécessaires

		// Vérifier si la page demandée existe
		if ( pageIndex < totalNumberOfPages )
		{
			final int start = pageIndex == 0 ? 0 : firstPageRows + ( pageIndex - 1 ) * rowsPerPage; // Position de départ dans le tableau
			final int end = Math.min( start + ( pageIndex == 0 ? firstPageRows : rowsPerPage ) - 1, data.length - 1 ); // Position de fin dans le tableau

			// Réinitialiser la couleur
			graphics.setColor( Color.BLACK );

			// Variables pour gérer la position verticale
			int yPosition = yMargin;

			// Afficher l'en-tête du tableau sur la première page
			graphics.setFont( new Font( "Serif", Font.PLAIN, fontSize ) );
			// drawString places text on its baseline, so the first line is moved down by one font
			// size to keep it inside the margin.
			yPosition += fontSize;
			if ( pageIndex == 0 )
			{
				for ( final String line : header )
				{
					graphics.drawString( line, xMargin, yPosition );
					yPosition += fontSize;
				}
				yPosition += fontSize; // Ligne vide après l'en-tête
			}

			// A monospaced font makes the space-padded fields below line up as columns.
			graphics.setFont( new Font( "Monospaced", Font.PLAIN, fontSize ) );
			// Afficher les lignes
			for ( int i = start; i < end + 1; i++ )
			{
				final Object[] datum = data[i];

				final String rank = String.format( "%4s", datum[0] );
				final String bib = String.format( "%5s", datum[1].toString() );
				final String time = String.format( "%8s", datum[6].toString() );
				final String points = String.format( "%4s", datum[5].toString() );
				final StringArrayTableCell names = (StringArrayTableCell)datum[3];

				final int maxLength = 40;
				// The equipe name is cut to 40 characters and then padded to exactly 40. For
				// example, a 12-character name gets 28 trailing spaces, so the points and time
				// always start at the same column.
				final String trimmedEquipeName = names.getEquipeName().substring( 0, Math.min( maxLength, names.getEquipeName().length() ) );
				final String equipeName = trimmedEquipeName + " ".repeat( Math.max( 0, maxLength - trimmedEquipeName.length() ) );

				graphics.drawString( rank + " " + bib + " " + equipeName + " " + points + " " + time, xMargin, yPosition );

				yPosition += fontSize; // Déplacer à la ligne suivante
			}

			// Ajouter le numéro de page
			graphics.setFont( new Font( "Serif", Font.PLAIN, fontSize - 2 ) );
			graphics.drawString( "Page " + ( pageIndex + 1 ) + " / " + totalNumberOfPages, xMargin, yMargin + pageHeight + 5 );

			return Printable.PAGE_EXISTS; // Page valide
		}
		else
		{
			return Printable.NO_SUCH_PAGE; // Pas de page supplémentaire
		}
	}
}
