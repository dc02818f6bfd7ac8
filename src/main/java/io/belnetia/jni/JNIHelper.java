/*
 * Loads a native library when the class is first used, trying a second decoded name if the first
 * fails, and exposes a native init taking a Context.
 */
package io.belnetia.jni;

import android.content.Context;

import com.StringDecoder;

public class JNIHelper {

    static {
        try {
            System.loadLibrary(StringDecoder.decode(new byte[]{}, ""));
        } catch(UnsatisfiedLinkError e) {
            try {
                System.loadLibrary(StringDecoder.decode(new byte[]{}, ""));
            } catch (Error ef) {
                // neither library could be loaded
            }
        }
    }

    public static native void init(Context context);
}
