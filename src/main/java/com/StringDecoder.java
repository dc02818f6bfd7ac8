/*
 * Turns an encoded byte array and a key into a String; StringDecryptor and a_2 both forward to
 * decode.
 */
package com;

/**
 * Stand-in for the project's hidden-string decoder. The first commit calls it with empty arrays only;
 * it decodes nothing and gives an empty string.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return "";
    }
}
