/*
 * Stores and deletes TaskRecord rows, streams them up to a limit, and finds a single one by url.
 */
package io.belnetia.db;

import io.belnetia.db.cache.TaskRecord;
import io.reactivex.Flowable;

import java.util.List;

public interface LinkDao {
    void insert(TaskRecord record);

    void delete(TaskRecord... records);

    Flowable<List<TaskRecord>> loadPages(int limit);

    TaskRecord findPage(String url);
}
