package io.belnetia.common.util;

import com.StringDecoder;

import java.io.UnsupportedEncodingException;

/**
 * An implementation of the RC4 stream cipher, used here to decrypt hex encoded data with a symmetric key.
 */
public class Rc4HexDecryptor {

    public static final String DEFAULT_KEY = StringDecoder.decode(new byte[]{}, "");

    /**
     * Decrypt a hex encoded string given a symmetric key using RC4 algorithm.
     *
     * @param data a hex encoded string
     * @param key  the symmetric key used in RC4 algo. Can be any string length, as long both the encryptor and
     *             decryptor use the same key
     * @return the decrypted bytes as a string in the platform's default charset, or null if an argument is null
     */
    public static String decrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return new String(crypt(hexToBytes(data), key));
    }

    private static byte[] createKeyState(String key) {
        byte[] toU = key.getBytes();
        byte[] s = new byte[256];

        for (int i2 = 0; i2 < 256; i2++) {
            s[i2] = (byte) i2;
        }

        if (toU == null || toU.length == 0) {
            return null;
        }

        int keyIndex = 0;
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = ((toU[keyIndex] & 0xFF) + (s[i] & 0xFF) + j) & 0xFF;

            byte swp = s[i];
            s[i] = s[j];
            s[j] = swp;

            keyIndex++;
            keyIndex %= toU.length;
        }

        return s;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];

        byte[] c = null;

        try {
            c = hex.getBytes(StringDecoder.decode(new byte[]{}, ""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < b.length; i++) {
            b[i] = hexPairToByte(c[i * 2], c[i * 2 + 1]);
        }

        return b;
    }

    private static byte hexPairToByte(byte b1, byte b2) {
        return (byte) ((Byte.decode(StringDecoder.decode(new byte[]{}, "") + new String(new byte[]{b1})) << 4) ^
                Byte.decode(StringDecoder.decode(new byte[]{}, "") + new String(new byte[]{b2})));
    }

    /**
     * The main loop of RC4 encryption/decryption logic.
     *
     * @param data the bytes to process
     * @param key  the symmetric key used in RC4 algo. Can be any string length, as long both the encryptor and
     *             decryptor use the same key
     * @return the decrypted bytes raw
     */
    private static byte[] crypt(byte[] data, String key) {
        int x;
        int y;
        x = y = 0;

        byte[] s = createKeyState(key);

        byte[] ciphertext = new byte[data.length];

        for (int i = 0; i < data.length; ++i) {
            x++;
            x &= 0xFF;
            y += s[x] & 0xFF;
            y &= 0xFF;

            byte swp = s[x];
            s[x] = s[y];
            s[y] = swp;

            int smod = (s[x] & 0xFF) + (s[y] & 0xFF);
            smod &= 0xFF;

            byte k = s[smod];
            byte b = data[i];

            b = (byte) (k ^ b);

            ciphertext[i] = b;
        }

        return ciphertext;
    }
}
