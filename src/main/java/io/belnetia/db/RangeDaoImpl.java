/*
 * Stores and looks up Range rows made of start, end and size through Room for the PageDao
 * interface. insert and delete use Room's entity adapters, updateRange runs a reusable shared
 * statement with two bound longs, and findRange queries by size and maps the first row back to a
 * Range. Each write runs in its own transaction, which commits only when the statement completes
 * without throwing.
 */
package io.belnetia.db;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.StringDecoder;

import io.belnetia.db.cache.Range;

@SuppressWarnings("unchecked")
public final class RangeDaoImpl implements PageDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final SharedSQLiteStatement updateStatement;

    public RangeDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Range>(database) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Range value) {
                stmt.bindLong(1, value.start);
                stmt.bindLong(2, value.end);
                stmt.bindLong(3, value.size);
            }
        };
        // Binds start, end and size as parameters 1 to 3 and start again as parameter 4, so the
        // statement's query has four placeholders.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Range>(database) {
            @Override
            public String createQuery() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Range value) {
                stmt.bindLong(1, value.start);
                stmt.bindLong(2, value.end);
                stmt.bindLong(3, value.size);
                stmt.bindLong(4, value.start);
            }
        };
        // SharedSQLiteStatement compiles its query once and lends that statement to callers, so
        // each acquire has to be paired with a release.
        this.updateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                StringDecoder.decode(new byte[]{}, "");
                final String _query = StringDecoder.decode(new byte[]{}, "");
                return _query;
            }
        };
    }


    @Override
    public long insert(Range range) {
        database.beginTransaction();
        try {
            // insertAndReturnId returns the row id that SQLite reports for the inserted row.
            final long _result = insertAdapter.insertAndReturnId(range);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int delete(Range range) {
        database.beginTransaction();
        try {
            // handle returns the number of rows the statement changed, which is 0 when nothing
            // matched.
            final int _total = deleteAdapter.handle(range);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateRange(long start, long end) {
        // The statement is acquired before the transaction begins and released only after
        // endTransaction, so it goes back to the shared slot even when execution throws.
        final SupportSQLiteStatement _stmt = updateStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.bindLong(1, start);
            _stmt.bindLong(2, end);
            // start and end fill parameters 1 and 2; executeUpdateDelete returns the count of rows
            // changed.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateStatement.release(_stmt);
        }
    }

    @Override
    public Range findRange(long size) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // size fills the only parameter slot of the query.
        _statement.bindLong(1, size);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final Range _result;
            // Only the first row is mapped into a Range; with no rows the method returns null. The
            // cursor and statement are released in finally either way.
            if (_cursor.moveToFirst()) {
                final Range _item;
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _item = new Range(_tmpStart, _tmpEnd, _tmpSize);
                _result = _item;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

}
