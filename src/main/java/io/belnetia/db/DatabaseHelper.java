/*
 * Creates the database singleton ahead of first use and discards the returned instance.
 */
package io.belnetia.db;

import android.content.Context;

public class DatabaseHelper {

    public static void init(Context context) {
        AppDatabase.getInstance(context);
    }
}
