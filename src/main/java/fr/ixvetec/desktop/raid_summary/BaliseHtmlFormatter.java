/*
 * Renders a BaliseVector as an HTML unordered list with one list item per Balise, using each
 * Balise's toString as the item text. The vector method opens the list, appends the item fragment
 * built by the single-Balise method for each element in iteration order, and closes the list. The
 * single-Balise method returns a bare li fragment, so its output only fits inside a list.
 */
package fr.ixvetec.desktop.raid_summary;

import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.balise.BaliseVector;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * {@link BaliseVector} and {@link Balise} to HTML
 *
 */
public final class BaliseHtmlFormatter {
    private BaliseHtmlFormatter() {}

    /**
     * Convert a BaliseVector to HTML
     * @param baliseVector
     * @return HTML representation of the BaliseVector
     */
    public static String _toHtml(BaliseVector baliseVector) {
        // An empty vector still yields an empty ul pair, never an empty string.
        StringBuilder html = new StringBuilder("<ul>");
        for (Balise balise : baliseVector) {
            html.append(_toHtml(balise));
        }
        html.append("</ul>");
        return html.toString();
    }

    /**
     * Convert a Balise to HTML
     * To be used within another HTML element
     * @param balise
     * @return HTML representation of the Balise
     */
    @VisibleForTesting
    static String _toHtml(Balise balise) {
        return "<li>" + balise.toString() + "</li>"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
