/*
 * Data access for CachedEntry rows: single and batch writes, lookup by id, and reads of all
 * entries that share a long key, either blocking or as a Maybe.
 */
package io.belnetia.db;

import io.belnetia.db.cache.CachedEntry;
import io.reactivex.Maybe;

import java.util.List;

public interface EntryDao {
    void insert(CachedEntry entry);

    void delete(List<CachedEntry> entries);

    void updateAll(List<CachedEntry> entries);

    void update(CachedEntry entry);

    CachedEntry findById(int id);

    Maybe<List<CachedEntry>> observeByKey(long key);

    List<CachedEntry> findAllByKey(long key);

    List<CachedEntry> findAllByKeyCopy(long key);
}
