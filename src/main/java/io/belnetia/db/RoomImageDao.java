package io.belnetia.db;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.StringDecoder;
import io.c.f_2;
import io.c.s;
import io.belnetia.db.cache.BitmapConverter;
import io.belnetia.db.cache.ImageRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RoomImageDao implements ItemDao {
	private final androidx.room.g database;
	private final androidx.room.d insertionAdapter;
	private final androidx.room.c deletionAdapter;
	private final androidx.room.c updateAdapter;
	private final BitmapConverter bitmapConverter = new BitmapConverter();

	public RoomImageDao(androidx.room.g database) {
		this.database = database;
		this.insertionAdapter = new androidx.room.d<ImageRecord>(database) {
			@Override
			public String a() {
				return StringDecoder.decode(new byte[] {}, "");
			}

			@Override
			public void a(androidx.g.a.f stmt, ImageRecord value) {
				stmt.a(1, value.id);
				if (value.title == null) {
					stmt.a(2);
				} else {
					stmt.a(2, value.title);
				}

				if (value.originalUrl == null) {
					stmt.a(3);
				} else {
					stmt.a(3, value.originalUrl);
				}

				byte[] _tmp = RoomImageDao.this.bitmapConverter.toBytes(value.photo);
				if (_tmp == null) {
					stmt.a(4);
				} else {
					stmt.a(4, _tmp);
				}

			}
		};
		this.deletionAdapter = new androidx.room.c<ImageRecord>(database) {
			@Override
			public String a() {
				return StringDecoder.decode(new byte[] {}, "");
			}

			@Override
			public void a(androidx.g.a.f stmt, ImageRecord value) {
				stmt.a(1, value.id);
			}
		};
		this.updateAdapter = new androidx.room.c<ImageRecord>(database) {
			@Override
			public String a() {
				return StringDecoder.decode(new byte[] {}, "");
			}

			@Override
			public void a(androidx.g.a.f stmt, ImageRecord value) {
				stmt.a(1, value.id);
				if (value.title == null) {
					stmt.a(2);
				} else {
					stmt.a(2, value.title);
				}

				if (value.originalUrl == null) {
					stmt.a(3);
				} else {
					stmt.a(3, value.originalUrl);
				}

				byte[] _tmp = RoomImageDao.this.bitmapConverter.toBytes(value.photo);
				if (_tmp == null) {
					stmt.a(4);
				} else {
					stmt.a(4, _tmp);
				}

				// the id again, for the WHERE clause
				stmt.a(5, value.id);
			}
		};
	}

	@Override
	public void insert(final ImageRecord image) {
		this.database.f();

		try {
			this.insertionAdapter.a(image);
			this.database.i();
		} finally {
			this.database.g();
		}

	}

	// runs the given records through the deletion adapter
	@Override
	public void insertAll(final List<ImageRecord> images) {
		this.database.f();

		try {
			this.deletionAdapter.a(images);
			this.database.i();
		} finally {
			this.database.g();
		}

	}

	@Override
	public f_2<List<ImageRecord>> observePage(int page, int pageSize) {
		// result is not used
		StringDecoder.decode(new byte[] {}, "");
		final androidx.room.j _statement = androidx.room.j.a(StringDecoder.decode(new byte[] {}, ""), 2);
		_statement.a(1, page);
		_statement.a(2, pageSize);
		return androidx.room.k.a(this.database, new String[] {StringDecoder.decode(new byte[] {}, "")}, new Callable() {
			@Override
			public Object call() {
				return queryRecords();
			}

			public List<ImageRecord> queryRecords() {
				Cursor _cursor = RoomImageDao.this.database.a(_statement);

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
				_statement.a();
			}
		});
	}

	@Override
	public s<List<ImageRecord>> search(final String title, final int limit) {
		// result is not used
		StringDecoder.decode(new byte[] {}, "");
		final androidx.room.j _statement = androidx.room.j.a(StringDecoder.decode(new byte[] {}, ""), 3);
		if (title == null) {
			_statement.a(1);
		} else {
			_statement.a(1, title);
		}

		if (title == null) {
			_statement.a(2);
		} else {
			_statement.a(2, title);
		}

		_statement.a(3, limit);
		return s.a(new Callable() {
			@Override
			public Object call() {
				return queryRecords();
			}

			public List<ImageRecord> queryRecords() {
				Cursor _cursor = RoomImageDao.this.database.a(_statement);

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
				_statement.a();
			}
		});
	}

	@Override
	public s<List<ImageRecord>> observeLatest(int recordCount) {
		// result is not used
		StringDecoder.decode(new byte[] {}, "");
		final androidx.room.j _statement = androidx.room.j.a(StringDecoder.decode(new byte[] {}, ""), 2);
		_statement.a(1, (long)recordCount);
		_statement.a(2, (long)recordCount);
		return s.a(new Callable() {
			@Override
			public Object call() {
				return queryRecords();
			}

			public List<ImageRecord> queryRecords() {
				Cursor _cursor = RoomImageDao.this.database.a(_statement);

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
				_statement.a();
			}
		});
	}
}
