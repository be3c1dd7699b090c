/*
 * Writes the epreuves of one etape for a parcours, using the variantes the VarianteVector returns
 * for that etape. When there are several, each appears in a nested list under a coloured
 * "Variante" heading before its epreuves. Otherwise the epreuves are written directly, with no
 * heading.
 */
package fr.ixvetec.desktop.raid_summary;

import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.parcours.VarianteVector;

import java.util.List;

/**
 * Variante to HTML formatter
 */
public class VarianteHtmlFormatter {

    private VarianteHtmlFormatter() {

    }

    /**
     * Convert a variante to a string
     * @param varianteVector
     * @param etape
     * @return corresponding string
     */
    static String toHtml(VarianteVector varianteVector, Etape etape) {
        StringBuilder html = new StringBuilder();
        List<Variante> varianteOfEtape = varianteVector.getVarianteFromEtape(etape);

        // The nested list is used only when more than one variante applies. With exactly one, its
        // epreuves appear without a name. With none, the result is an empty string.
        boolean hasVariantes = varianteOfEtape.size() > 1;
        if (hasVariantes) {
            html.append("<ul>");
            for (Variante variante : varianteOfEtape) {
                html.append("<li><p style='color:#8A0194;font-weight:bold;'>Variante : ").append(variante.getName())
                        .append("</p>");
                html.append(EpreuveHtmlFormatter._toHtml(variante.getEpreuvesOfEtape(etape)));
                html.append("</li>");
            }
            html.append("</ul>");
        } else {
            for (Variante variante : varianteOfEtape) {
                html.append(EpreuveHtmlFormatter._toHtml(variante.getEpreuvesOfEtape(etape)));
            }
        }

        return html.toString();

    }
}
