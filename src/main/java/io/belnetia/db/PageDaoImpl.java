/*
 * Maps TaskRecord rows to and from a Room database for the LinkDao interface. Writes go through
 * Room's insertion and deletion adapters inside a transaction. Reads run a bound query, map each
 * cursor row back into a TaskRecord, and turn the icon blob into a Bitmap with the shared
 * BitmapConverter. loadPages wraps its query in an RxRoom Flowable, so one bound statement is
 * re-run and re-emitted whenever the observed table changes, while findPage runs once and returns
 * at most one record. The delete adapter binds createdAt as its only parameter.
 */
package io.belnetia.db;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import com.StringDecoder;

import io.reactivex.Flowable;
import io.belnetia.db.cache.BitmapConverter;
import io.belnetia.db.cache.TaskRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PageDaoImpl implements LinkDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * One converter instance is shared by the write adapters and both read methods, turning a
     * Bitmap into a byte array for binding and a blob back into a Bitmap when reading.
     */
    private final BitmapConverter bitmapConverter = new BitmapConverter();

    public PageDaoImpl(RoomDatabase database) {
        this.database = database;
        // Parameters are bound in order 1 to 6 as createdAt, url, filePath, status, priority and
        // icon bytes; a null url or filePath is bound as SQL NULL instead of being passed to
        // bindString.
        this.insertAdapter = new EntityInsertionAdapter<TaskRecord>(database) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TaskRecord value) {
                stmt.bindLong(1, value.createdAt);
                if (value.url == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.url);
                }
                if (value.filePath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.filePath);
                }
                stmt.bindLong(4, value.status);
                stmt.bindLong(5, value.priority);
                // When the converter returns null, parameter 6 is bound as NULL rather than as a
                // blob.
                final byte[] _tmp = bitmapConverter.toBytes(value.icon);
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindBlob(6, _tmp);
                }
            }
        };
        // Only createdAt is bound, as the single parameter, so records that share a createdAt
        // value but differ in other fields are handled alike by this adapter.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<TaskRecord>(database) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TaskRecord value) {
                stmt.bindLong(1, value.createdAt);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<TaskRecord>(database) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TaskRecord value) {
                stmt.bindLong(1, value.createdAt);
                if (value.url == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.url);
                }
                if (value.filePath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.filePath);
                }
                stmt.bindLong(4, value.status);
                stmt.bindLong(5, value.priority);
                final byte[] _tmp = bitmapConverter.toBytes(value.icon);
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindBlob(6, _tmp);
                }
                stmt.bindLong(7, value.createdAt);
            }
        };
    }

    @Override
    public void insert(TaskRecord record) {
        // setTransactionSuccessful is reached only if the insert does not throw; endTransaction in
        // finally then commits, or rolls back after a failure.
        database.beginTransaction();
        try {
            insertAdapter.insert(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(TaskRecord... records) {
        database.beginTransaction();
        try {
            // handleMultiple runs the delete once per record in the array, so an empty array
            // deletes nothing. Because all deletes share one transaction, a failure part way rolls
            // back the earlier ones.
            deleteAdapter.handleMultiple(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<TaskRecord>> loadPages(int limit) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        // The statement is acquired from Room's pool with one argument slot, and the limit is
        // bound once here, outside the Callable, so every re-run of the query uses the same limit.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, limit);
        // RxRoom calls the Callable again after each change to the observed table and emits the
        // new list each time.
        return RxRoom.createFlowable(database, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<TaskRecord>>() {
            @Override
            public List<TaskRecord> call() {
                // Each run opens a fresh cursor and closes it in finally, while the shared
                // statement stays acquired across runs.
                final Cursor _cursor = database.query(_statement);
                try {
                    // Column indexes are looked up once per run, before the row loop;
                    // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a
                    // column.
                    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    // Sizing the list with getCount fits it to the row count; a query with no rows
                    // yields an empty list, not null.
                    final List<TaskRecord> _result = new ArrayList<TaskRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final TaskRecord _item;
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final String _tmpFilePath;
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                        final byte[] _tmpIcon;
                        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
                        final Bitmap _tmpIcon_1;
                        _tmpIcon_1 = bitmapConverter.toBitmap(_tmpIcon);
                        // The constructor takes url, filePath and the converted icon Bitmap.
                        // createdAt, status and priority are then assigned as fields from the row,
                        // replacing any value the constructor set.
                        _item = new TaskRecord(_tmpUrl,_tmpFilePath,_tmpIcon_1);
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _item.createdAt = _tmpCreatedAt;
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        _item.status = _tmpStatus;
                        final int _tmpPriority;
                        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                        _item.priority = _tmpPriority;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The pooled statement is released only when the Callable is garbage collected,
            // because it has to outlive every re-run of the query.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public TaskRecord findPage(String url) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        // The single argument slot holds url; a null url is bound as SQL NULL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final TaskRecord _result;
            // Only the first row is read and any further rows are ignored; an empty result makes
            // the method return null.
            if (_cursor.moveToFirst()) {
                final TaskRecord _item;
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpFilePath;
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                final byte[] _tmpIcon;
                _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
                final Bitmap _tmpIcon_1;
                _tmpIcon_1 = bitmapConverter.toBitmap(_tmpIcon);
                _item = new TaskRecord(_tmpUrl,_tmpFilePath,_tmpIcon_1);
                final long _tmpCreatedAt;
                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.createdAt = _tmpCreatedAt;
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.status = _tmpStatus;
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.priority = _tmpPriority;
                _result = _item;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Unlike loadPages, the statement is released right after this single query, together
            // with the cursor, whether mapping succeeded or threw.
            _cursor.close();
            _statement.release();
        }
    }
}
