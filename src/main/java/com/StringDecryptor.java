/*
 * Exposes StringDecoder.decode as decrypt, passing data and key through unchanged and returning
 * its result.
 */
package com;

/** The hidden-string decoder under a third name: hands on to {@link StringDecoder}. */
public final class StringDecryptor {

    private StringDecryptor() {
    }

    public static String decrypt(byte[] data, String key) {
        return StringDecoder.decode(data, key);
    }
}
