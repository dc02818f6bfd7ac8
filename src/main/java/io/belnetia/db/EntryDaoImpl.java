/*
 * Maps CachedEntry objects to and from rows of a Room-managed SQLite table through an EntryDao
 * implementation. Three adapters built in the constructor supply the insert, delete and update
 * statements and bind an entry's fields by position. The write methods run these adapters inside a
 * transaction on the shared RoomDatabase. The read methods acquire a pooled RoomSQLiteQuery, bind
 * one numeric argument, resolve column positions by name and copy each row into a new CachedEntry.
 * Each binder and row reader follows the same eleven-field order: id, six texts, three numbers,
 * then flag stored as 0 or 1.
 */
package io.belnetia.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.StringDecoder;
import io.belnetia.db.cache.CachedEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class EntryDaoImpl implements EntryDao {
  /**
   * Every adapter is built on this database and every method runs its statements through it, so
   * the transactions opened by the write methods enclose the adapter statements.
   */
  private final RoomDatabase database;

  /**
   * Created once and reused for every insert; its bind fills positions 1 to 11 from one entry.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Binds only the id, so a delete matches rows by key alone and ignores the other fields of the
   * passed entry.
   */
  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Binds the same eleven values as the insert adapter plus the id a second time, twelve positions
   * in all.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public EntryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<CachedEntry>(database) {
      @Override
      public String createQuery() {
        // The SQL text comes from StringDecoder. Whatever it returns must expose placeholders 1 to
        // 11 in the order bind uses, or binding or execution fails.
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        return _sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedEntry value) {
        stmt.bindLong(1, value.id);
        // Null texts go through bindNull because SupportSQLiteStatement.bindString rejects null; a
        // null field is stored as SQL NULL and the readers get it back as null from getString.
        if (value.firstText == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.firstText);
        }
        if (value.secondText == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.secondText);
        }
        if (value.thirdText == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.thirdText);
        }
        if (value.fourthText == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fourthText);
        }
        if (value.fifthText == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.fifthText);
        }
        if (value.sixthText == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.sixthText);
        }
        // The three numbers are bound without null checks, which the primitive long fields allow.
        stmt.bindLong(8, value.firstNumber);
        stmt.bindLong(9, value.secondNumber);
        stmt.bindLong(10, value.thirdNumber);
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0.
        _tmp = value.flag ? 1 : 0;
        stmt.bindLong(11, _tmp);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<CachedEntry>(database) {
      @Override
      public String createQuery() {
        // The delete statement must take exactly one placeholder, which receives the id.
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        return _sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedEntry value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<CachedEntry>(database) {
      @Override
      public String createQuery() {
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        return _sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedEntry value) {
        // Positions 1 to 11 must match the insert binder's order exactly, because the same entry
        // layout is read back by every query method.
        stmt.bindLong(1, value.id);
        if (value.firstText == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.firstText);
        }
        if (value.secondText == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.secondText);
        }
        if (value.thirdText == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.thirdText);
        }
        if (value.fourthText == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fourthText);
        }
        if (value.fifthText == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.fifthText);
        }
        if (value.sixthText == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.sixthText);
        }
        stmt.bindLong(8, value.firstNumber);
        stmt.bindLong(9, value.secondNumber);
        stmt.bindLong(10, value.thirdNumber);
        final int _tmp;
        _tmp = value.flag ? 1 : 0;
        stmt.bindLong(11, _tmp);
        // Position 12 repeats the id, so the statement's last placeholder receives the same key
        // value as position 1.
        stmt.bindLong(12, value.id);
      }
    };
  }

  @Override
  public void insert(final CachedEntry entry) {
    // The transaction makes the insert atomic. setTransactionSuccessful is reached only if the
    // insert returns normally; endTransaction in finally then commits. If the insert throws, it
    // rolls back and the exception propagates to the caller.
    database.beginTransaction();
    try {
      insertAdapter.insert(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final List<CachedEntry> entries) {
    database.beginTransaction();
    try {
      // handleMultiple runs the delete once per entry inside this single transaction, so the batch
      // is all or nothing. For example, with three entries where the second one throws, the first
      // delete is rolled back too. An empty list commits a transaction that changed nothing.
      deleteAdapter.handleMultiple(entries);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<CachedEntry> entries) {
    database.beginTransaction();
    try {
      // Same all-or-nothing batching as delete, applied with the update adapter to each entry in
      // list order.
      updateAdapter.handleMultiple(entries);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final CachedEntry entry) {
    database.beginTransaction();
    try {
      // handle updates one entry. A row whose key matches nothing is not an error here; the
      // adapter's count is discarded.
      updateAdapter.handle(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public CachedEntry findById(final int id) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    // The argument count of 1 sizes the pooled query for the single id bound next. The query must
    // be released, which the finally block does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when a name is absent from the
      // result. A schema mismatch therefore fails before any row is read, and the finally block
      // still closes the cursor.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFirstText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfSecondText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfThirdText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFourthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFifthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfSixthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFirstNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfSecondNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfThirdNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{81, 4, 74, 103, 14, 91, 78, 11}, ""));
      final CachedEntry _result;
      // Only the first row is mapped and any further rows are ignored. When the query returns no
      // row, the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        _result = new CachedEntry();
        // The id is read with getInt, matching the int parameter the lookup binds.
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.firstText = _cursor.getString(_cursorIndexOfFirstText);
        _result.secondText = _cursor.getString(_cursorIndexOfSecondText);
        _result.thirdText = _cursor.getString(_cursorIndexOfThirdText);
        _result.fourthText = _cursor.getString(_cursorIndexOfFourthText);
        _result.fifthText = _cursor.getString(_cursorIndexOfFifthText);
        _result.sixthText = _cursor.getString(_cursorIndexOfSixthText);
        _result.firstNumber = _cursor.getLong(_cursorIndexOfFirstNumber);
        _result.secondNumber = _cursor.getLong(_cursorIndexOfSecondNumber);
        _result.thirdNumber = _cursor.getLong(_cursorIndexOfThirdNumber);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFlag);
        // Any nonzero stored value counts as true, so 1 and 2 both give true and only 0 gives
        // false.
        _result.flag = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to RoomSQLiteQuery's pool, because
      // the query object may be reused by another caller once released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public io.reactivex.Maybe<List<CachedEntry>> observeByKey(final long key) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    // The key is bound once here, when the Maybe is built, not on each subscription, so every
    // subscriber queries the same key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, key);
    // Maybe.fromCallable defers the query until subscription. Because call always returns a
    // non-null list, the Maybe signals success even when no row matches, with an empty list, and
    // never completes empty.
    return io.reactivex.Maybe.fromCallable(new Callable<List<CachedEntry>>() {
      // The query is released only once the callable itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<CachedEntry> call() throws Exception {
        // Each subscription reruns this same bound statement. It is not released inside call, so
        // repeated subscriptions can keep reusing it.
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfFirstText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfSecondText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfThirdText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfFourthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfFifthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfSixthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfFirstNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfSecondNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfThirdNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
          // The list is presized to the cursor's row count, so adding every row never triggers a
          // resize.
          final List<CachedEntry> _result = new ArrayList<CachedEntry>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits every row once; zero rows
          // leave the list empty.
          while(_cursor.moveToNext()) {
            final CachedEntry _item;
            _item = new CachedEntry();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.firstText = _cursor.getString(_cursorIndexOfFirstText);
            _item.secondText = _cursor.getString(_cursorIndexOfSecondText);
            _item.thirdText = _cursor.getString(_cursorIndexOfThirdText);
            _item.fourthText = _cursor.getString(_cursorIndexOfFourthText);
            _item.fifthText = _cursor.getString(_cursorIndexOfFifthText);
            _item.sixthText = _cursor.getString(_cursorIndexOfSixthText);
            _item.firstNumber = _cursor.getLong(_cursorIndexOfFirstNumber);
            _item.secondNumber = _cursor.getLong(_cursorIndexOfSecondNumber);
            _item.thirdNumber = _cursor.getLong(_cursorIndexOfThirdNumber);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFlag);
            _item.flag = _tmp != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. The statement stays bound for later subscriptions.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Returns every row the decoded query yields for the key, in cursor order, and returns an empty
   * list rather than null when nothing matches.
   */
  @Override
  public List<CachedEntry> findAllByKey(final long key) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, key);
    // The query runs synchronously on the calling thread, unlike observeByKey, which defers work
    // to subscription.
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFirstText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfSecondText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfThirdText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFourthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFifthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfSixthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFirstNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfSecondNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfThirdNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      // All eleven column indices are resolved before the loop, so a missing column fails once up
      // front rather than mid-iteration.
      final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final List<CachedEntry> _result = new ArrayList<CachedEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CachedEntry _item;
        _item = new CachedEntry();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.firstText = _cursor.getString(_cursorIndexOfFirstText);
        _item.secondText = _cursor.getString(_cursorIndexOfSecondText);
        _item.thirdText = _cursor.getString(_cursorIndexOfThirdText);
        _item.fourthText = _cursor.getString(_cursorIndexOfFourthText);
        _item.fifthText = _cursor.getString(_cursorIndexOfFifthText);
        _item.sixthText = _cursor.getString(_cursorIndexOfSixthText);
        _item.firstNumber = _cursor.getLong(_cursorIndexOfFirstNumber);
        _item.secondNumber = _cursor.getLong(_cursorIndexOfSecondNumber);
        _item.thirdNumber = _cursor.getLong(_cursorIndexOfThirdNumber);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFlag);
        // The flag uses the same nonzero-is-true rule as the other readers.
        _item.flag = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike observeByKey, this method releases its query as soon as the rows are copied, so the
      // returned list holds no database resources.
      _statement.release();
    }
  }

  /**
   * Maps rows exactly as findAllByKey does, column by column. It differs only in the SQL text that
   * StringDecoder returns.
   */
  @Override
  public List<CachedEntry> findAllByKeyCopy(final long key) {
    StringDecoder.decode(new byte[]{}, "");
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, key);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFirstText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfSecondText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfThirdText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFourthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFifthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfSixthText = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFirstNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfSecondNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfThirdNumber = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      // Presized from getCount like the other list readers; with no matching rows the method
      // returns an empty list.
      final List<CachedEntry> _result = new ArrayList<CachedEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CachedEntry _item;
        _item = new CachedEntry();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.firstText = _cursor.getString(_cursorIndexOfFirstText);
        _item.secondText = _cursor.getString(_cursorIndexOfSecondText);
        _item.thirdText = _cursor.getString(_cursorIndexOfThirdText);
        _item.fourthText = _cursor.getString(_cursorIndexOfFourthText);
        _item.fifthText = _cursor.getString(_cursorIndexOfFifthText);
        _item.sixthText = _cursor.getString(_cursorIndexOfSixthText);
        _item.firstNumber = _cursor.getLong(_cursorIndexOfFirstNumber);
        _item.secondNumber = _cursor.getLong(_cursorIndexOfSecondNumber);
        _item.thirdNumber = _cursor.getLong(_cursorIndexOfThirdNumber);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFlag);
        // Converts the stored integer back to a boolean, matching the 1 or 0 the adapters write.
        _item.flag = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The finally block releases the query even when a column lookup or row read throws.
      _statement.release();
    }
  }
}
