/*
 * String helpers for file names: adding a missing extension, extracting a base name, guessing a
 * CSV delimiter and turning arbitrary text into a portable file name. Each method works only on
 * the given strings and never touches the file system.
 */
package fr.ixvetec.utils;

import java.io.File;
import java.util.regex.Matcher;

public final class FileUtils {

    /**
     * Ajoute une extension à un nom de fichier si ce dernier ne la possède pas déjà
     *
     * @param filename  Le nom du fichier
     * @param extension L'extension à ajouter
     * @return Le nom du fichier avec son extension
     */
    public static String ensureExtension(String filename, String extension) {
        var filenameWithExtension = new StringBuilder();

        // The comparison ignores case and the extension is appended as given, so it should include
        // its dot: ("report", ".csv") gives "report.csv" while ("report.CSV", ".csv") is returned
        // unchanged.
        if (!filename.toLowerCase().endsWith(extension.toLowerCase())) {
            filenameWithExtension.append(filename);
            filenameWithExtension.append(extension);
        } else filenameWithExtension.append(filename);

        return filenameWithExtension.toString();
    }

    /**
     * Renvoie le nom de base d'un fichier, sans son chemin ni son extension
     *
     * @param filename Le nom du fichier
     * @return Le nom de base du fichier
     */
    public static String getFileBasename(String filename) {
        // Trouve l'indice de début du nom de fichier
        int indexDebut = filename.lastIndexOf(File.separatorChar);
        // Only the platform separator is recognised, so on Linux a backslash stays part of the
        // name; "/tmp/archive.tar.gz" gives "archive.tar", and a leading dot as in ".bashrc" is
        // not treated as the start of an extension.
        String name = indexDebut >= 0 ? filename.substring(indexDebut + 1) : filename;

        // Trouve l'indice du dernier point dans le nom du fichier
        int indexFin = name.lastIndexOf('.');

        // Si le point est trouvé et n'est pas au début, retourne le nom sans l'extension
        // Sinon, retourne le nom complet (ce qui inclut les fichiers sans extension)
        return indexFin > 0 ? name.substring(0, indexFin) : name;
    }

    /**
     * Extrait le délimiteur d'une ligne d'un fichier comma separated value (.csv)
     *
     * @param line La ligne qui a été lue dans le fichier csv
     * @return `;` si la ligne est nulle ou en contient le plus, `,` sinon
     */
    public static String extractDelimiterFromCsvHeader(String line) {
        if (line == null)
            return ";";

        // The delimiter producing more fields wins and a tie goes to ','; e.g. "a;b;c" splits into
        // 3 versus 1, giving ';'. Trailing empty fields are dropped by split and not counted.
        var lineSplittedBySemicolon = line.split(";");
        var lineSplittedByComma = line.split(",");
        if (lineSplittedBySemicolon.length > lineSplittedByComma.length)
            return ";";
        else
            return ",";
    }

    /**
     * Nettoie la chaîne pour qu'elle soit valide en tant que nom de fichier.
     * Cette méthode remplace tous les caractères non valides par un caractère de remplacement,
     * supprime les espaces inutiles, gère les extensions de fichier,
     * et vérifie que le nom de fichier ne correspond pas à un nom réservé.
     * Si c'est le cas, elle préfixe le nom par le caractère de remplacement.
     *
     * @param originalName Le nom de fichier original à nettoyer.
     * @param replacement  Le caractère à utiliser pour remplacer les caractères non valides.
     * @return Le nom de fichier nettoyé et valide.
     */
    public static String sanitizeFilename(String originalName, String replacement) {
        // Vérifiez si la chaîne est nulle ou vide
        if (originalName == null || originalName.trim().isEmpty()) {
            // Null or whitespace-only input gives an empty result before any replacement takes
            // place.
            return ""; // Retourner une chaîne vide si l'argument est nul ou vide
        }

        // Caractères non valides dans les noms de fichier (Windows/Linux)
        String forbiddenCharacters = "[\\\\/:*?\"<>|%\\x00-\\x1F]";  // Ajout des caractères de contrôle

        // Remplacer tous les caractères non valides par le caractère de remplacement spécifié
        String cleanFilename = originalName.replaceAll(forbiddenCharacters, Matcher.quoteReplacement(replacement));

        // Supprimer les espaces inutiles au début et à la fin
        cleanFilename = cleanFilename.trim();

        // Cas spécial: vérifier si le nom de fichier se termine par un point
        if (cleanFilename.endsWith(".")) {
            // Exactly one dot is stripped at each end, so "..name.." becomes ".name." after this
            // step and the next.
            cleanFilename = cleanFilename.substring(0, cleanFilename.length() - 1);
        }

        // Cas spécial: vérifier si le nom de fichier commence par un point (répandu sous Linux)
        if (cleanFilename.startsWith(".")) {
            cleanFilename = cleanFilename.substring(1);
        }

        // Vérifier si le nom de fichier correspond à un nom réservé (Windows)
        String nameWithoutExt = cleanFilename.contains(".") ? cleanFilename.substring(0, cleanFilename.lastIndexOf('.')) : cleanFilename;
        // The reserved-name test uses the part before the last dot and ignores case, so "con.txt"
        // or "LPT1" match while "console" does not.
        if (nameWithoutExt.matches("(?i)^(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])$")) {
            // Prefixing keeps the rest intact: with "_" as the replacement, "con.txt" becomes
            // "_con.txt".
            cleanFilename = replacement + cleanFilename;
        }

        return cleanFilename.isEmpty() ? "" : cleanFilename;
    }
}
