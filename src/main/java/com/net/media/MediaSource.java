/*
 * A MediaSource claims inputs by prefix, and as a ResolvedName it reports getSourceId as its name
 * unless it overrides getName.
 */
package com.net.media;

import com.naming.resolve.ResolvedName;

/**
 * A media source that takes the inputs starting with its prefix; its name is its source id.
 */
public interface MediaSource extends ResolvedName {
    boolean startsWithPrefix(String input);

    String getSourceId();

    @Override
    default String getName() {
        return getSourceId();
    }
}
