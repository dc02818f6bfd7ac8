/*
 * Picks a MediaSource for an input by asking each registered source, in list order, whether the
 * input starts with its prefix.
 */
package com.naming.resolve;

import com.net.media.MediaSource;
import com.net.source.PrimarySource;
import com.net.source.SecondarySource;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the media sources and picks the one that takes an input.
 */
public class NameResolver {
    private static final List<MediaSource> SOURCES = Arrays.asList(new PrimarySource(), new SecondarySource());

    /**
     * Order settles overlaps: an input matching both prefixes goes to PrimarySource. Returns null
     * when no source matches.
     */
    public static ResolvedName resolve(String input) {
        for (MediaSource source : SOURCES) {
            if (source.startsWithPrefix(input)) {
                return source;
            }
        }
        return null;
    }
}
