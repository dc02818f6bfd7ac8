/*
 * Stores ImageRecord rows, deletes them in batches, and reads them as one page of a given size, as
 * a title search, or as the latest n records.
 */
package io.belnetia.db;

import io.belnetia.db.cache.ImageRecord;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface ItemDao {
    void insert(ImageRecord image);

    void deleteAll(List<ImageRecord> images);

    Flowable<List<ImageRecord>> observePage(int page, int pageSize);

    Single<List<ImageRecord>> search(String title, int limit);

    Single<List<ImageRecord>> observeLatest(int recordCount);
}
