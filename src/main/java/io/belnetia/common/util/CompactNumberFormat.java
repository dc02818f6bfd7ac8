/*
 * Holds shared constants that are built once when the class loads: a table of strings keyed by
 * powers of one thousand, a date formatter, and a regular expression that sanitize uses to rewrite
 * text. Every value is fixed at class load, so callers share the same instances.
 */
package io.belnetia.common.util;

import com.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class CompactNumberFormat {
    private static final String VALUE_1 =
            StringDecoder.decode(new byte[]{}, "");
    private static final String VALUE_2 =
            StringDecoder.decode(new byte[]{}, "");
    private static final String VALUE_3 =
            StringDecoder.decode(new byte[]{}, "");
    private static final String VALUE_4 =
            StringDecoder.decode(new byte[]{}, "");
    private static final String VALUE_5 =
            StringDecoder.decode(new byte[]{}, "");
    private static final String VALUE_6 =
            StringDecoder.decode(new byte[]{}, "");
    private static final String VALUE_7 =
            StringDecoder.decode(new byte[]{}, "");
    private static final Pattern STRIP_PATTERN =
            Pattern.compile(StringDecoder.decode(new byte[]{}, ""));

    /**
     * The TreeMap keeps its keys in ascending order, from 1,000 up to 10^18. The largest key still
     * fits in a long, whose maximum is about 9.22 × 10^18.
     */
    private static final NavigableMap<Long, String> UNIT_PREFIXES = new TreeMap<>();

    static {
        UNIT_PREFIXES.put(1_000L, StringDecoder.decode(new byte[]{}, ""));
        UNIT_PREFIXES.put(1_000_000L, StringDecoder.decode(new byte[]{}, ""));
        UNIT_PREFIXES.put(1_000_000_000L, StringDecoder.decode(new byte[]{}, ""));
        UNIT_PREFIXES.put(1_000_000_000_000L, StringDecoder.decode(new byte[]{}, ""));
        UNIT_PREFIXES.put(1_000_000_000_000_000L, StringDecoder.decode(new byte[]{}, ""));
        UNIT_PREFIXES.put(1_000_000_000_000_000_000L, StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * The formatter is created once with the default locale at class load. SimpleDateFormat keeps
     * mutable state, so this single shared instance must not be used from several threads at once.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, ""), Locale.getDefault());

    /**
     * Replaces every match of STRIP_PATTERN with the given replacement. Matcher.replaceAll treats
     * '$' and '\' in the replacement specially.
     */
    public static final String sanitize(String source) {
        return STRIP_PATTERN.matcher(source).replaceAll(StringDecoder.decode(new byte[]{}, ""));
    }
}
