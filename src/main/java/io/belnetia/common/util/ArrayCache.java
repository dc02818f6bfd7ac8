/*
 * Process-wide LRU cache of FilterResult arrays keyed by string and shared through static methods.
 * Each entry counts as size one, so it holds at most 30 entries and evicts the least recently used
 * one.
 */
package io.belnetia.common.util;

import com.net.FilterResult;

public class ArrayCache {

    private static androidx.collection.LruCache<String, FilterResult[]> cache = new androidx.collection.LruCache<>(30);

    public static void put(String key, FilterResult[] jsonString) {
        cache.put(key, jsonString);
    }

    public static FilterResult[] get(String key) {
        return cache.get(key);
    }

    public static void clear() {
        cache.evictAll();
    }

}
