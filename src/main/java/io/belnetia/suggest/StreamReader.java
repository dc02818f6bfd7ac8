/*
 * Reads an InputStream to its end in 4096-byte chunks, then decodes the collected bytes with the
 * named charset.
 */
package io.belnetia.suggest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader {

    /**
     * The stream is left open, so the caller still owns it. An unknown charset name throws
     * UnsupportedEncodingException.
     */
    public static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }
}
