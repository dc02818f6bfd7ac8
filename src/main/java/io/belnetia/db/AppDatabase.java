/*
 * Holds one process-wide Room database file and hands out its DAOs; every caller goes through
 * getInstance, so all DAOs share the same database object.
 */
package io.belnetia.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "app.db";

    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null check stops two racing threads from building two databases.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract ImageDao imageDao();

    public abstract ItemDao itemDao();

    public abstract EntryDao settingDao();

    public abstract PageDao pageDao();

    public abstract RecordDao recordDao();

    public abstract LinkDao logDao();
}
