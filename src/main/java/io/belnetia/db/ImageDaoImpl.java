/*
 * Implements ImageDao over a RoomDatabase for PageRecord rows. Inserts and batch deletes go
 * through prepared adapters inside explicit transactions. observeAll and search each wrap one
 * acquired query: observeAll uses a Flowable that re-runs when the table changes, and search uses
 * a Single that runs on subscription. Both hand the cursor to readPages, which builds PageRecords
 * and turns stored blobs back into bitmaps through the shared BitmapConverter.
 */
package io.belnetia.db;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.StringDecoder;
import io.belnetia.db.cache.BitmapConverter;
import io.belnetia.db.cache.PageRecord;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ImageDaoImpl implements ImageDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Shared by the insert binding and readPages, so a thumbnail's PNG bytes are written and read
   * back by the same converter.
   */
  private final BitmapConverter bitmapConverter = new BitmapConverter();

  public ImageDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<PageRecord>(database) {
      @Override
      public String createQuery() {
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        return _sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageRecord value) {
        // Positional order is id, title, path, thumbnail; the SQL from createQuery must list its
        // four placeholders in that order.
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.path == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.path);
        }
        // A null thumbnail converts to null bytes and is stored as NULL; any other bitmap is
        // stored as PNG bytes.
        final byte[] _tmp = bitmapConverter.toBytes(value.thumbnail);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, _tmp);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<PageRecord>(database) {
      @Override
      public String createQuery() {
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        return _sql;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageRecord value) {
        // Deletion matches on id alone, so the other fields of each passed record are ignored.
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insert(final PageRecord page) {
    database.beginTransaction();
    try {
      // The commit mark is set only if the insert returns, so an exception reaches endTransaction
      // unmarked and the write is rolled back.
      insertAdapter.insert(page);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<PageRecord> pages) {
    database.beginTransaction();
    try {
      // Every page is bound and executed within one transaction, so either all listed rows are
      // deleted or none are; an empty list runs nothing.
      deleteAdapter.handleMultiple(pages);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<List<PageRecord>> observeAll() {
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    // One statement serves every re-run of the Flowable and is released only when its Callable is
    // finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<PageRecord>>() {
      @Override
      public List<PageRecord> call() throws Exception {
        return readPages(database.query(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<PageRecord>> search(final String title, final int limit) {
    final String _sql = StringDecoder.decode(new byte[]{}, "");
    // Three arguments: title fills both the first and the second placeholder, and limit fills the
    // third; a null title binds NULL to both.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (title == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, title);
    }
    if (title == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, title);
    }
    _statement.bindLong(3, limit);
    return Single.fromCallable(new Callable<List<PageRecord>>() {
      @Override
      public List<PageRecord> call() throws Exception {
        return readPages(database.query(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<PageRecord> readPages(final Cursor _cursor) {
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
      // getColumnIndexOrThrow fails fast if a column is missing, and the finally block closes the
      // cursor whether the mapping succeeds or throws.
      final List<PageRecord> _result = new ArrayList<PageRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final Bitmap _tmpThumbnail = bitmapConverter.toBitmap(_cursor.getBlob(_cursorIndexOfThumbnail));
        final PageRecord _item = new PageRecord(_tmpTitle, _tmpPath, _tmpThumbnail);
        // The constructor takes no id, so the id is set afterwards from the row.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
