/*
 * Removes whitespace characters from a string with one regular expression.
 */
package fr.ixvetec.utils;

public class StringUtils {
    /**
     * Supprime tous les espaces, tabulations, retours à la ligne, etc.
     *
     * @param text Le texte en entrée
     * @return Le même texte privé des espaces
     */
    public static String deleteWhitespace(String text) {
        // \s covers only ASCII whitespace, so a non-breaking space is kept.
        return text.replaceAll("\\s+", "");
    }
}
