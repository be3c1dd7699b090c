/*
 * Orders dotted version numbers such as "1.10.0" and "1.9.2" part by part, as numbers rather than
 * as text.
 */
package fr.ixvetec.utils;

public final class VersionComparator {

    private VersionComparator() {
    }

    /**
     * Compare deux numéros de version de la forme "majeur.mineur.correctif".
     *
     * @param version1 La première version
     * @param version2 La seconde version
     * @return Une valeur négative si version1 précède version2, positive si elle la suit, 0 si
     * elles sont égales
     */
    public static int compare(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // A missing part counts as 0, so "1.2" equals "1.2.0"; "1.10.0" comes after "1.9.2"
        // because 10 > 9 as numbers.
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (part1 != part2) {
                return Integer.compare(part1, part2);
            }
        }
        return 0;
    }
}
