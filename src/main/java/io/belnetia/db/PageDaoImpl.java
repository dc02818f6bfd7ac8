package io.belnetia.db;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.g.a.f;
import androidx.room.c;
import androidx.room.d;
import androidx.room.g;
import androidx.room.j;
import androidx.room.k;

import com.StringDecoder;

import io.c.f_2;
import io.belnetia.db.cache.BitmapConverter;
import io.belnetia.db.cache.TaskRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PageDaoImpl implements LinkDao {
    private final g database;

    private final d insertAdapter;

    private final c deleteAdapter;

    private final c updateAdapter;

    private final BitmapConverter bitmapConverter = new BitmapConverter();

    public PageDaoImpl(g database) {
        this.database = database;
        this.insertAdapter = new d<TaskRecord>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(f stmt, TaskRecord value) {
                stmt.a(1, value.createdAt);
                if (value.url == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.url);
                }
                if (value.filePath == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.filePath);
                }
                stmt.a(4, value.status);
                stmt.a(5, value.priority);
                final byte[] _tmp = bitmapConverter.toBytes(value.icon);
                if (_tmp == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, _tmp);
                }
            }
        };
        this.deleteAdapter = new c<TaskRecord>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(f stmt, TaskRecord value) {
                stmt.a(1, value.createdAt);
            }
        };
        this.updateAdapter = new c<TaskRecord>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(f stmt, TaskRecord value) {
                stmt.a(1, value.createdAt);
                if (value.url == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.url);
                }
                if (value.filePath == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.filePath);
                }
                stmt.a(4, value.status);
                stmt.a(5, value.priority);
                final byte[] _tmp = bitmapConverter.toBytes(value.icon);
                if (_tmp == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, _tmp);
                }
                stmt.a(7, value.createdAt);
            }
        };
    }

    @Override
    public void insert(TaskRecord record) {
        database.f();
        try {
            insertAdapter.a(record);
            database.i();
        } finally {
            database.g();
        }
    }

    @Override
    public void delete(TaskRecord... records) {
        database.f();
        try {
            deleteAdapter.a(records);
            database.i();
        } finally {
            database.g();
        }
    }

    @Override
    public f_2<List<TaskRecord>> loadPages(int limit) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final j _statement = j.a(_sql, 1);
        _statement.a(1, limit);
        return k.a(database, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<TaskRecord>>() {
            @Override
            public List<TaskRecord> call() {
                final Cursor _cursor = database.a(_statement);
                try {
                    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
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

            @Override
            protected void finalize() {
                _statement.a();
            }
        });
    }

    @Override
    public TaskRecord findPage(String url) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final j _statement = j.a(_sql, 1);
        if (url == null) {
            _statement.a(1);
        } else {
            _statement.a(1, url);
        }
        final Cursor _cursor = database.a(_statement);
        try {
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final TaskRecord _result;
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
            _cursor.close();
            _statement.a();
        }
    }
}
