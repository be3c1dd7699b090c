/*
 * Checks that DocumentRenderer draws a JEditorPane's content on a page and tells where the
 * document ends: page 0 exists and carries ink, a page past the end does not exist, and a long
 * document goes on over several pages.
 */
package fr.ixvetec.desktop.sportident_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

/**
 * Each test draws into an in-memory image sized from a default PageFormat, so no printer is
 * needed.
 */
class DocumentRendererTest {

    @Test
    void printsPageZeroAndNoPagePastTheEnd() {
        // A heading and one paragraph fit on page 0, so page 1 is the first index past the end.
        final DocumentRenderer renderer = new DocumentRenderer(_createPane("<h1>Puce 12345</h1><p>Arrivée 10:42:00</p>"));
        // Both tests use the same scale of 0.66, so the page counts they expect hold at this
        // scale.
        renderer.setScale(0.66);
        final PageFormat pageFormat = new PageFormat();
        final BufferedImage page = _createPage(pageFormat);

        final Graphics2D graphics = page.createGraphics();
        assertEquals(Printable.PAGE_EXISTS, renderer.print(graphics, pageFormat, 0));
        graphics.dispose();
        // The check runs after dispose, on the image itself: any pixel that is not white shows
        // that print drew something.
        assertTrue(_hasInk(page));

        // A fresh white page, so that page index 1 is asked for on its own graphics.
        final Graphics2D nextGraphics = _createPage(pageFormat).createGraphics();
        assertEquals(Printable.NO_SUCH_PAGE, renderer.print(nextGraphics, pageFormat, 1));
        nextGraphics.dispose();
    }

    @Test
    void longDocumentGoesOnOverSeveralPages() {
        final StringBuilder html = new StringBuilder();
        // Three hundred short paragraphs: the test expects them to reach page 1 but not page 100.
        for (int ii = 1; ii <= 300; ii++) {
            html.append("<p>Balise ").append(ii).append("</p>");
        }
        final DocumentRenderer renderer = new DocumentRenderer(_createPane(html.toString()));
        renderer.setScale(0.66);
        final PageFormat pageFormat = new PageFormat();

        final Graphics2D graphics = _createPage(pageFormat).createGraphics();
        // The same graphics serve both calls, since only the return values are checked and not
        // what is drawn.
        assertEquals(Printable.PAGE_EXISTS, renderer.print(graphics, pageFormat, 1));
        assertEquals(Printable.NO_SUCH_PAGE, renderer.print(graphics, pageFormat, 100));
        graphics.dispose();
    }

    private static JEditorPane _createPane(String body) {
        final JEditorPane pane = new JEditorPane();
        // The content type makes the pane parse the text as HTML, so the tags become headings and
        // paragraphs instead of literal text.
        pane.setContentType("text/html; charset=UTF-8");
        pane.setText("<html><body>" + body + "</body></html>");
        return pane;
    }

    /**
     * A white page of the paper size, one pixel a point.
     */
    private static BufferedImage _createPage(PageFormat pageFormat) {
        // PageFormat sizes are in points and the cast truncates them; a default Paper is 612 × 792
        // points, which gives a 612 × 792 pixel image.
        final BufferedImage page = new BufferedImage((int)pageFormat.getWidth(), (int)pageFormat.getHeight(), BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = page.createGraphics();
        graphics.setColor(Color.WHITE);
        // Filling with white matters because a new TYPE_INT_RGB image starts black, and _hasInk
        // would count black as ink.
        graphics.fillRect(0, 0, page.getWidth(), page.getHeight());
        graphics.dispose();
        return page;
    }

    private static boolean _hasInk(BufferedImage page) {
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // getRGB returns the pixel with its alpha byte set, and the mask keeps only red,
                // green and blue, so opaque white 0xFFFFFFFF compares equal to 0xFFFFFF.
                if ((page.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    return true;
                }
            }
        }
        // A page that is white everywhere means nothing was drawn.
        return false;
    }
}
