/*
 * Guesses whether bytes are UTF-8 or ISO-8859-1 by attempting a strict UTF-8 decode and falling
 * back to ISO-8859-1 when it fails. The path-based variant tests only the first line of the file
 * and returns a Charset. The byte-array variant tests the whole array and returns the Encoding
 * enum.
 */
package fr.ixvetec.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Cette classe permet de détecter l'encodage d'un fichier
 */
public class FileEncodingDetector {

    /**
     * Cette fonction retourne l'encodage du fichier passé en paramètre
     *
     * @param filename Nom du fichier
     * @return L'encodage du fichier
     * @throws IOException Si le fichier ne peut pas être lu ou si sa première ligne est trop longue
     */
    public static Charset detectEncoding(String filename) throws IOException {
        Path path = Paths.get(filename);
        try (InputStream in = Files.newInputStream(path)) {
            byte[] buffer = new byte[4096];
            int length = 0;
            int b;
            // Bytes are read one at a time up to the first '\n' or end of file; the newline is not
            // stored, but a preceding '\r' is.
            while ((b = in.read()) != -1 && b != '\n') {
                // The check runs before storing, so a line of exactly 4096 bytes is accepted and
                // only a longer one fails.
                if (length == buffer.length) {
                    throw new IOException("Première ligne trop longue");
                }
                buffer[length++] = (byte) b;
            }
            if (length == 0) {
                // Première ligne vide : on renvoie UTF-8 par défaut
                return StandardCharsets.UTF_8;
            }
            // Basique : on tente de décoder en UTF-8
            if (isValidUTF8(ByteBuffer.wrap(buffer, 0, length))) {
                return StandardCharsets.UTF_8;
            } else {
                return StandardCharsets.ISO_8859_1;
            }
        }
    }
    public static Encoding detectEncoding(byte[] bytes) {
        // Si tout est ASCII, alors UTF-8
        if (isASCII(bytes)) {
            return Encoding.UTF_8;
        }
        // Si valide UTF-8, alors UTF-8
        if (isValidUTF8(ByteBuffer.wrap(bytes))) {
            return Encoding.UTF_8;
        }
        // Sinon, fallback ISO-8859-1
        return Encoding.ISO_8859_1;
    }

    private static boolean isASCII(byte[] bytes) {
        for (byte b : bytes) {
            if ((b & 0x80) != 0) {  // Si le 8e bit est à 1, c'est non-ASCII
                return false;
            }
        }
        return true;
    }

    private static boolean isValidUTF8(ByteBuffer buffer) {
        try {
            // A fresh decoder from newDecoder() reports malformed or unmappable input by throwing,
            // which is turned into false.
            StandardCharsets.UTF_8.newDecoder().decode(buffer);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public enum Encoding {
        UTF_8, ISO_8859_1
    }
}
