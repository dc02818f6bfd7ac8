package io.belnetia.common.util;

import com.common.FilterResult;

public class ArrayCache {

    private static androidx.b.e<String, FilterResult[]> cache = new androidx.b.e<>(30);

    public static void put(String key, FilterResult[] jsonString) {
        cache.a(key, jsonString);
    }

    public static FilterResult[] get(String key) {
        return cache.a(key);
    }

    public static void clear() {
        cache.a();
    }

}
