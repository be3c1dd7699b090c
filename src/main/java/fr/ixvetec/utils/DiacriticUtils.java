/*
 * Strips accents and other combining marks from a string, so that names typed with or without
 * accents can be compared.
 */
package fr.ixvetec.utils;

import java.text.Normalizer;

public final class DiacriticUtils {

    private DiacriticUtils() {
    }

    /**
     * Supprime les accents d'un texte : "Étape élite" devient "Etape elite".
     *
     * @param text Le texte en entrée
     * @return Le même texte sans ses signes diacritiques
     */
    public static String removeDiacritic(String text) {
        // NFD splits each accented letter into its base letter followed by combining marks, which
        // the \p{M} class then removes; the case is left as it is.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
