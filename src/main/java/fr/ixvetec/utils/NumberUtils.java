/*
 * Lenient integer parsing that returns a caller-chosen default instead of throwing.
 */
package fr.ixvetec.utils;

public final class NumberUtils {

    /**
     * Parse une chaîne en un nombre entier.
     *
     * @param numberInString  La chaîne à traiter
     * @param defaultIfInvalid La valeur par défaut si le contenu de numberInString ne permet pas le parsing
     * @return le nombre inséré dans la chaîne ou la valeur par défaut s'il n'a pas pu être parsé.
     */

    public static int parseInt(String numberInString, int defaultIfInvalid) {
        try {
            // No trimming is done: "42" gives 42, while " 42", null or the overflowing
            // "2147483648" give the default.
            return Integer.parseInt(numberInString);
        } catch (Exception ignored) {
        }
        return defaultIfInvalid;
    }
}
