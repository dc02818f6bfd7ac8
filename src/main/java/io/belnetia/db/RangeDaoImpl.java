package io.belnetia.db;

import android.database.Cursor;

import androidx.g.a.f;
import androidx.room.c;
import androidx.room.d;
import androidx.room.g;
import androidx.room.j;
import androidx.room.l;

import com.StringDecoder;

import io.belnetia.db.cache.Range;

@SuppressWarnings("unchecked")
public final class RangeDaoImpl implements PageDao {
    private final g database;

    private final d insertAdapter;

    private final c deleteAdapter;

    private final l updateStatement;

    public RangeDaoImpl(g database) {
        this.database = database;
        this.insertAdapter = new d<Range>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(f stmt, Range value) {
                stmt.a(1, value.start);
                stmt.a(2, value.end);
                stmt.a(3, value.size);
            }
        };
        this.deleteAdapter = new c<Range>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(f stmt, Range value) {
                stmt.a(1, value.start);
                stmt.a(2, value.end);
                stmt.a(3, value.size);
                stmt.a(4, value.start);
            }
        };
        this.updateStatement = new l(database) {
            @Override
            public String a() {
                StringDecoder.decode(new byte[]{}, "");
                final String _query = StringDecoder.decode(new byte[]{}, "");
                return _query;
            }
        };
    }


    @Override
    public long insert(Range range) {
        database.f();
        try {
            final long _result = insertAdapter.b(range);
            database.i();
            return _result;
        } finally {
            database.g();
        }
    }

    @Override
    public int delete(Range range) {
        database.f();
        try {
            final int _total = deleteAdapter.a(range);
            database.i();
            return _total;
        } finally {
            database.g();
        }
    }

    @Override
    public int updateRange(long start, long end) {
        final f _stmt = updateStatement.c();
        database.f();
        try {
            _stmt.a(1, start);
            _stmt.a(2, end);
            final int _result = _stmt.a();
            database.i();
            return _result;
        } finally {
            database.g();
            updateStatement.a(_stmt);
        }
    }

    @Override
    public Range findRange(long size) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final j _statement = j.a(_sql, 1);
        _statement.a(1, size);
        final Cursor _cursor = database.a(_statement);
        try {
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final Range _result;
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
            _statement.a();
        }
    }

}
