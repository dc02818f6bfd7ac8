/*
 * Holds twelve decoded keywords and reports whether a string contains any of them as a substring.
 */
package io.belnetia.common.util;

import com.StringDecoder;

public class KeywordFilter {

    public static final String[] BLOCKED_KEYWORDS = {
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, "")
    };

    /**
     * Stops at the first match and is case-sensitive; s must not be null, since contains is called
     * on it.
     */
    public static boolean containsBlockedKeyword(String s) {
        for (String k : BLOCKED_KEYWORDS) {
            if (s.contains(k)) {
                return true;
            }
        }

        return false;
    }
}
