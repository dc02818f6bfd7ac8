/*
 * Describes a search engine; getSearchUrl falls back to getUrl unless an implementation overrides
 * it.
 */
package io.belnetia.engine.icon;

public interface SearchEngine {
    String getName();

    String getUrl();

    int getIconRes();

    default String getSearchUrl() {
        return getUrl();
    }
}
