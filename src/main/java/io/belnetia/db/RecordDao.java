/*
 * Inserts KeyRecord rows and returns their new row id, deletes them in batches, and streams all of
 * them.
 */
package io.belnetia.db;

import io.belnetia.db.cache.KeyRecord;
import io.reactivex.Flowable;

import java.util.List;

public interface RecordDao {
    long insert(KeyRecord record);

    void deleteAll(List<KeyRecord> records);

    Flowable<List<KeyRecord>> observeAll();
}
