/*
 * Stores PageRecord rows, streams the whole set as it changes, and runs searches by title with a
 * result limit.
 */
package io.belnetia.db;

import io.belnetia.db.cache.PageRecord;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface ImageDao {
    void insert(PageRecord page);

    void deleteAll(List<PageRecord> pages);

    Flowable<List<PageRecord>> observeAll();

    Single<List<PageRecord>> search(String title, int limit);
}
