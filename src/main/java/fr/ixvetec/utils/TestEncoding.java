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
                // 110, 1110 or 11110, followed by one, two or three bytes starting with bits 10.
                if ((byte) (byteActual | 0x7F) == (byte) 0xFF) {
                    if ((byte) (byteActual | 0x1F) == (byte) 0xDF) {
                        if (!_followedByContinuationBytes(input, 1)) {
                            return false;
                        }
                    }
                    // 3-byte and 4-byte characters
                    else if ((byte) (byteActual | 0x0F) == (byte) 0xEF) {
                        if (!_followedByContinuationBytes(input, 2)) {
                            return false;
                        }
                    }
                    else if ((byte) (byteActual | 0x07) == (byte) 0xF7) {
                        if (!_followedByContinuationBytes(input, 3)) {
                            return false;
                        }
                    }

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

    private boolean _followedByContinuationBytes(DataInputStream input, int count) throws IOException
    {
        for (int i = 0; i < count; i++) {
            // A sequence cut off by the end of the stream is not UTF-8.
            final int next = input.read();
            if (next < 0 || (next & 0xC0) != 0x80) {
                return false;
            }
        }
        return true;
    }
}
