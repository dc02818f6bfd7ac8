/*
 * Exposes StringDecoder.decode through the static method a, passing both arguments straight
 * through.
 */
package com;

/** The hidden-string decoder under its shrunk name: hands on to {@link StringDecoder}. */
public final class a_2 {

    private a_2() {
    }

    public static String a(byte[] data, String key) {
        return StringDecoder.decode(data, key);
    }
}
