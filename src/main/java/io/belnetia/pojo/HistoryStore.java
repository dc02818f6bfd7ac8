/*
 * Reads stored URLs from a single newline-joined preference string and filters them by substring.
 */
package io.belnetia.pojo;

import android.content.Context;
import android.text.TextUtils;

import io.belnetia.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryStore {
    private static final String KEY_HISTORY = "history_urls";

    /**
     * Returns null rather than an empty array when nothing is stored, so callers must check it
     * before passing it to getMatches.
     */
    public static String[] getHistory(Context context) {
        String stored = PrefsHelper.getString(context, KEY_HISTORY);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        return stored.split("\n");
    }

    /**
     * Keeps history order and stops after max matches. For example, max 2 with query "a" over a,
     * ab, abc gives a, ab. A max of 0 or below returns an empty list, and a null history throws.
     */
    public static List<String> getMatches(String[] history, String query, int max) {
        List<String> matches = new ArrayList<>();
        for (String url : history) {
            if (matches.size() >= max) {
                break;
            }
            if (url.contains(query)) {
                matches.add(url);
            }
        }
        return matches;
    }
}
