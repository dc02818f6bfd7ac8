/*
 * Stores image records (a title, a path and a bitmap) in a Room database and reads them back as
 * RxJava streams. The insert, update and delete adapters each bind one record's fields into a
 * statement, and the bitmap is turned into a byte blob by the shared BitmapConverter. Each read
 * binds its arguments into a pooled RoomSQLiteQuery, then wraps the cursor-to-record mapping in a
 * Callable. observePage returns a Flowable that RxRoom re-runs when the named table changes;
 * search and observeLatest return a Single that queries once per subscription.
 */
package io.belnetia.db;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.StringDecoder;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.belnetia.db.cache.BitmapConverter;
import io.belnetia.db.cache.ImageRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RoomImageDao implements ItemDao {
	private final androidx.room.RoomDatabase database;
	private final androidx.room.EntityInsertionAdapter insertionAdapter;
	/**
	 * Binds only the id in slot 1, so deletion matches records by id alone.
	 */
	private final androidx.room.EntityDeletionOrUpdateAdapter deletionAdapter;
	/**
	 * Binds five slots: the four columns in order and then the id again.
	 */
	private final androidx.room.EntityDeletionOrUpdateAdapter updateAdapter;
	/**
	 * One converter is shared by the adapters (bitmap to bytes) and every read (bytes to bitmap),
	 * so both directions use the same format.
	 */
	private final BitmapConverter bitmapConverter = new BitmapConverter();

	public RoomImageDao(androidx.room.RoomDatabase database) {
		this.database = database;
		this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ImageRecord>(database) {
			@Override
			public String createQuery() {
				return StringDecoder.decode(new byte[] {}, "");
			}

			// Slot order is id, title, path, blob. Null strings are bound as SQL NULL because
			// bindString does not take null.
			@Override
			public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ImageRecord value) {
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

				// When the converter yields no bytes, the blob column is stored as NULL.
				byte[] _tmp = RoomImageDao.this.bitmapConverter.toBytes(value.bitmap);
				if (_tmp == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindBlob(4, _tmp);
				}

			}
		};
		this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<ImageRecord>(database) {
			@Override
			public String createQuery() {
				return StringDecoder.decode(new byte[] {}, "");
			}

			@Override
			public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ImageRecord value) {
				stmt.bindLong(1, value.id);
			}
		};
		this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<ImageRecord>(database) {
			@Override
			public String createQuery() {
				return StringDecoder.decode(new byte[] {}, "");
			}

			@Override
			public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ImageRecord value) {
				// For a record with id 7, slot 1 and slot 5 both get 7.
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

				byte[] _tmp = RoomImageDao.this.bitmapConverter.toBytes(value.bitmap);
				if (_tmp == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindBlob(4, _tmp);
				}

				// the id again, for the WHERE clause
				stmt.bindLong(5, value.id);
			}
		};
	}

	@Override
	public void insert(final ImageRecord image) {
		// setTransactionSuccessful is reached only if the insert does not throw, so endTransaction
		// in the finally block commits on success and rolls back on failure.
		this.database.beginTransaction();

		try {
			this.insertionAdapter.insert(image);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}

	}

	// runs the given records through the deletion adapter
	@Override
	public void deleteAll(final List<ImageRecord> images) {
		this.database.beginTransaction();

		try {
			// handleMultiple binds and runs the delete statement once per record, and the shared
			// transaction makes the whole batch commit or roll back together.
			this.deletionAdapter.handleMultiple(images);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}

	}

	@Override
	public Flowable<List<ImageRecord>> observePage(int page, int pageSize) {
		// result is not used
		StringDecoder.decode(new byte[] {}, "");
		// The second argument is the number of parameter slots, so page and pageSize fill slots 1
		// and 2.
		final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(StringDecoder.decode(new byte[] {}, ""), 2);
		_statement.bindLong(1, page);
		_statement.bindLong(2, pageSize);
		// RxRoom emits the mapped list on subscription and queries again whenever the listed table
		// is invalidated, so every emission reuses the same bound statement.
		return androidx.room.RxRoom.createFlowable(this.database, new String[] {StringDecoder.decode(new byte[] {}, "")}, new Callable() {
			@Override
			public Object call() {
				return queryRecords();
			}

			public List<ImageRecord> queryRecords() {
				Cursor _cursor = RoomImageDao.this.database.query(_statement);

				List<ImageRecord> records;
				try {
					// Column indexes are resolved once before the loop, and getColumnIndexOrThrow
					// throws if a column is missing from the result.
					int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					int _cursorIndexOfOriginalUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					// The list is presized to the cursor's row count, so an empty result yields an
					// empty list rather than null.
					ArrayList<ImageRecord> _result = new ArrayList<>(_cursor.getCount());

					while(_cursor.moveToNext()) {
						String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
						String _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
						byte[] _tmpPhoto = _cursor.getBlob(_cursorIndexOfPhoto);
						// A NULL blob is passed to the converter as null, and the record gets
						// whatever bitmap it returns.
						Bitmap _tmpPhoto1 = RoomImageDao.this.bitmapConverter.toBitmap(_tmpPhoto);
						ImageRecord _item = new ImageRecord(_tmpTitle, _tmpOriginalUrl, _tmpPhoto1);
						// The id is not a constructor argument, so it is assigned after
						// construction.
						_item.id = _cursor.getInt(_cursorIndexOfId);
						_result.add(_item);
					}

					records = _result;
				} finally {
					// Closing in finally frees the cursor even when a column lookup or conversion
					// throws.
					_cursor.close();
				}

				return records;
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	@Override
	public Single<List<ImageRecord>> search(final String title, final int limit) {
		// result is not used
		StringDecoder.decode(new byte[] {}, "");
		final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(StringDecoder.decode(new byte[] {}, ""), 3);
		// The title fills both slot 1 and slot 2. For title "cat" and limit 10, the slots are
		// "cat", "cat" and 10, and a null title makes both first slots NULL.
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
		// fromCallable runs the query on each subscription, on whatever scheduler the caller
		// subscribes on.
		return Single.fromCallable(new Callable() {
			@Override
			public Object call() {
				return queryRecords();
			}

			public List<ImageRecord> queryRecords() {
				Cursor _cursor = RoomImageDao.this.database.query(_statement);

				List<ImageRecord> records;
				try {
					int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					int _cursorIndexOfOriginalUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					ArrayList<ImageRecord> _result = new ArrayList<>(_cursor.getCount());

					while(_cursor.moveToNext()) {
						String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
						String _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
						byte[] _tmpPhoto = _cursor.getBlob(_cursorIndexOfPhoto);
						Bitmap _tmpPhoto1 = RoomImageDao.this.bitmapConverter.toBitmap(_tmpPhoto);
						ImageRecord _item = new ImageRecord(_tmpTitle, _tmpOriginalUrl, _tmpPhoto1);
						_item.id = _cursor.getInt(_cursorIndexOfId);
						_result.add(_item);
					}

					records = _result;
				} finally {
					_cursor.close();
				}

				return records;
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}

	@Override
	public Single<List<ImageRecord>> observeLatest(int recordCount) {
		// result is not used
		StringDecoder.decode(new byte[] {}, "");
		// Both slots take recordCount. For recordCount 5, slot 1 and slot 2 are each bound to 5.
		final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(StringDecoder.decode(new byte[] {}, ""), 2);
		_statement.bindLong(1, recordCount);
		_statement.bindLong(2, recordCount);
		// The mapping is the same as in observePage and search, but here the result is returned
		// once as a Single and is not updated when the table changes.
		return Single.fromCallable(new Callable() {
			@Override
			public Object call() {
				return queryRecords();
			}

			public List<ImageRecord> queryRecords() {
				Cursor _cursor = RoomImageDao.this.database.query(_statement);

				List<ImageRecord> records;
				try {
					int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					int _cursorIndexOfOriginalUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					int _cursorIndexOfPhoto = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[] {}, ""));
					ArrayList<ImageRecord> _result = new ArrayList<>(_cursor.getCount());

					while(_cursor.moveToNext()) {
						String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
						String _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
						byte[] _tmpPhoto = _cursor.getBlob(_cursorIndexOfPhoto);
						Bitmap _tmpPhoto1 = RoomImageDao.this.bitmapConverter.toBitmap(_tmpPhoto);
						ImageRecord _item = new ImageRecord(_tmpTitle, _tmpOriginalUrl, _tmpPhoto1);
						_item.id = _cursor.getInt(_cursorIndexOfId);
						_result.add(_item);
					}

					records = _result;
				} finally {
					_cursor.close();
				}

				return records;
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}
}
