/*
 * Builds the HTML summary of every parcours in order, with no wrapping element around the whole.
 * For each parcours it writes a localized heading and a localized line about chips per team, then
 * a list of its etapes. Each etape item holds the etape's own description followed by the variante
 * and epreuve content for that etape.
 */
package fr.ixvetec.desktop.raid_summary;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Convert ParcoursVector to HTML.
 */
public class ParcoursHtmlFormatter {
    private ParcoursHtmlFormatter() {}

    /**
     * Convert ParcoursVector to HTML.
     *
     * @return HTML representation.
     */
    public static String toHtml(ParcoursVector parcoursVector) {
        StringBuilder html = new StringBuilder();
        for (Parcours parcours : parcoursVector.getVector()) {
            html.append(_parcoursToHtml(parcours));
        }
        return html.toString();
    }

    /**
     * Convert a Parcours to HTML.
     *
     * @return HTML representation.
     */
    @VisibleForTesting
    static String _parcoursToHtml(Parcours parcours) {
        // The heading text comes from the L10n resource key, with the parcours name passed as its
        // argument.
        StringBuilder html = new StringBuilder(L10n.getString("parcours_vector.html.parcours", parcours.getName())); //$NON-NLS-1$
        int numberOfPucesPerEquipe = parcours.getNumberOfPucesPerEquipe();
        // Zero and one chips per team each use a fixed message. Any other count, including
        // negative values, uses the third message with the count as its argument.
        if (numberOfPucesPerEquipe == 0) {
            html.append(L10n.getString("parcours_vector.html.puces1")); //$NON-NLS-1$
        } else if (numberOfPucesPerEquipe == 1) {
            html.append(L10n.getString("parcours_vector.html.puces2")); //$NON-NLS-1$
        } else {
            html.append(L10n.getString("parcours_vector.html.puces3", numberOfPucesPerEquipe)); //$NON-NLS-1$
        }
        html.append("<ul>"); //$NON-NLS-1$
        for (Etape etape : parcours.getEtapeVector()) {
            html.append("<li>"); //$NON-NLS-1$
            html.append(EtapeHtmlFormatter.toHtml(etape));
            // The whole variante vector is passed in each time, and VarianteHtmlFormatter picks
            // out the variantes that belong to this etape.
            html.append(VarianteHtmlFormatter.toHtml(parcours.getVarianteVector(),etape));
            html.append("</li>"); //$NON-NLS-1$
        }
        html.append("</ul>"); //$NON-NLS-1$
        return html.toString();
    }
}
