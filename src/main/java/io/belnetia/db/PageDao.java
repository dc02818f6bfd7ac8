/*
 * Inserts, deletes and updates Range rows, and finds one by size.
 */
package io.belnetia.db;

import io.belnetia.db.cache.Range;

public interface PageDao {
    long insert(Range range);

    int delete(Range range);

    int updateRange(long start, long end);

    Range findRange(long size);
}
