/*
 * Implements RecordDao over a RoomDatabase. Writes run through prepared insert and delete adapters
 * inside explicit transactions. observeAll wraps one acquired query in a Flowable that Room
 * re-runs whenever the observed table changes, and each run turns the cursor into fresh KeyRecord
 * objects.
 */
package io.belnetia.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.StringDecoder;
import io.belnetia.db.cache.KeyRecord;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecordDaoImpl implements RecordDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  public RecordDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<KeyRecord>(database) {
      @Override
      public String createQuery() {
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        return _sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyRecord value) {
        // Positional order is rowId, key, createdAt; the SQL from createQuery must place its three
        // placeholders in that order, and a null key is written as NULL.
        stmt.bindLong(1, value.rowId);
        if (value.key == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.key);
        }
        stmt.bindLong(3, value.createdAt);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<KeyRecord>(database) {
      @Override
      public String createQuery() {
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        return _sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyRecord value) {
        // Deletion matches on rowId only, so the key and createdAt of the passed records play no
        // part.
        stmt.bindLong(1, value.rowId);
      }
    };
  }

  @Override
  public long insert(final KeyRecord record) {
    database.beginTransaction();
    try {
      // Returns the row id SQLite assigns to the inserted row; the commit mark is set only after
      // the insert succeeds, so an exception leaves endTransaction to roll the write back.
      final long _result = insertAdapter.insertAndReturnId(record);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<KeyRecord> records) {
    database.beginTransaction();
    try {
      // Each record is bound and executed in turn within one transaction, so either all listed
      // rows are deleted or none are; an empty list runs no statement.
      deleteAdapter.handleMultiple(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<KeyRecord>> observeAll() {
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    // Acquired once with no arguments and reused on every re-run; it is released only in the
    // Callable's finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<KeyRecord>>() {
      @Override
      public List<KeyRecord> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          // Column indexes are looked up once per cursor, and getColumnIndexOrThrow fails fast if
          // the result lacks a column.
          final List<KeyRecord> _result = new ArrayList<KeyRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final KeyRecord _item = new KeyRecord();
            _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
            _item.key = _cursor.getString(_cursorIndexOfKey);
            _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
