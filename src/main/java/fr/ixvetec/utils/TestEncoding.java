package fr.ixvetec.utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Check whether a file/inputstream is created in UTF-8 or in ISO-8859-1.
 */
public class TestEncoding
{
    /**
     * Test if inputStream is opened as UTF-8
     * @param inputStream Stream of assumed-as UTF-8 encoding
     * @return true if inputStream is opened as UTF-8, false otherwise
     */
    public boolean isUTF8(InputStream inputStream)
    {
        DataInputStream input = new DataInputStream(inputStream);
        try {
            int byteActual;
            while (true) {
                byteActual = input.readByte();
                // Bytes below 0x80 are skipped. A byte with the high bit set must start with bits
                // 110, and the byte after it must have bit 6 clear.
                if ((byte) (byteActual | 0x7F) == (byte) 0xFF) {
                    if ((byte) (byteActual | 0x1F) == (byte) 0xDF) {
                        byteActual = input.readByte();
                        if ((byte) (byteActual | 0xBF) != (byte) 0xBF) {
                            return false;
                        }
                    }
                    // Should check here for 3-byte and 4-byte characters...

                    else {
                        // Any other byte with the high bit set makes the result false.
                        return false;
                    }
                }
            }
        }
        catch (EOFException e) {
            // It is UTF-8
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }
}
