/*
 * Prints the content of a JEditorPane, scaled, over as many pages as it needs. At each call the
 * document is laid out in a copy of the pane, on the printable width divided by the scale, so the
 * pane on screen is left as it is. The pages are slices of the printable height divided by the
 * scale, each cut moved up to the top of the first text line it would split.
 */
package fr.ixvetec.desktop.sportident_panel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;
import javax.swing.text.View;

/**
 * Impression du contenu d'un {@link JEditorPane}, à l'échelle voulue, sur autant de pages que nécessaire
 */
public final class DocumentRenderer implements Printable
{
    private final JEditorPane _pane;
    private double _scale = 1.0;

    /**
     * @param pane Le panneau dont le contenu est à imprimer
     */
    public DocumentRenderer(final JEditorPane pane)
    {
        _pane = pane;
    }

    /**
     * @param scale Le facteur d'échelle de l'impression (0.5 : moitié de la taille à l'écran)
     */
    public void setScale(final double scale)
    {
        _scale = scale;
    }

    @Override
    public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex)
    {
        // Unscaled size of the printable area: at scale 0.5, 450 points of paper hold 900 of
        // document.
        final int width = (int)(pageFormat.getImageableWidth() / _scale);
        final int pageHeight = (int)(pageFormat.getImageableHeight() / _scale);

        // The copy shares the document but has its own views, laid out for the paper width.
        final JEditorPane printPane = new JEditorPane();
        printPane.setEditorKit((EditorKit)_pane.getEditorKit().clone());
        printPane.setDocument(_pane.getDocument());
        try
        {
            // With a very tall size, the preferred height is the document height at this width.
            printPane.setSize(width, Short.MAX_VALUE);
            printPane.setSize(width, printPane.getPreferredSize().height);
            final Insets insets = printPane.getInsets();
            final Rectangle allocation = new Rectangle(insets.left, insets.top,
                    width - insets.left - insets.right, printPane.getHeight() - insets.top - insets.bottom);
            final View rootView = printPane.getUI().getRootView(printPane);
            rootView.setSize(allocation.width, allocation.height);

            final List<Integer> pageTops = _getPageTops(rootView, allocation, printPane.getHeight(), pageHeight);
            if (pageIndex >= pageTops.size())
            {
                return NO_SUCH_PAGE;
            }
            final int top = pageTops.get(pageIndex);
            final int bottom = (pageIndex + 1 < pageTops.size()) ? pageTops.get(pageIndex + 1) : printPane.getHeight();

            final Graphics2D g2d = (Graphics2D)graphics.create();
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            g2d.scale(_scale, _scale);
            g2d.clipRect(0, 0, width, bottom - top);
            g2d.translate(0, -top);
            rootView.paint(g2d, allocation);
            g2d.dispose();
            return PAGE_EXISTS;
        }
        finally
        {
            // Detaches the copy, so the shared document keeps no listener of it.
            printPane.setDocument(printPane.getEditorKit().createDefaultDocument());
        }
    }

    /**
     * Calcule le haut de chaque page, sans couper de ligne sauf si une ligne est plus haute qu'une page
     */
    private static List<Integer> _getPageTops(final View rootView, final Rectangle allocation, final int documentHeight, final int pageHeight)
    {
        final List<Integer> pageTops = new ArrayList<>();
        int top = 0;
        do
        {
            pageTops.add(top);
            final int end = top + pageHeight;
            final int cut = _getCutBefore(rootView, allocation, end);
            top = (cut > top) ? cut : end;
        }
        while (top < documentHeight);
        return pageTops;
    }

    /**
     * @return Le haut de la plus haute feuille de la vue coupée par la hauteur {@code end}, ou {@code end} si aucune
     */
    private static int _getCutBefore(final View view, final Shape allocation, final int end)
    {
        final Rectangle bounds = allocation.getBounds();
        if (bounds.y >= end || bounds.y + bounds.height <= end)
        {
            return end;
        }
        if (view.getViewCount() == 0)
        {
            return bounds.y;
        }
        int cut = end;
        for (int ii = 0; ii < view.getViewCount(); ii++)
        {
            final Shape childAllocation = view.getChildAllocation(ii, allocation);
            if (childAllocation != null)
            {
                cut = Math.min(cut, _getCutBefore(view.getView(ii), childAllocation, end));
            }
        }
        return cut;
    }
}
