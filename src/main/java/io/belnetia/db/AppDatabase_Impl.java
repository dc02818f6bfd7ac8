/*
 * Room database implementation that creates, opens, validates and clears a six-table SQLite
 * schema, and hands out one lazily built DAO object per accessor. createOpenHelper wires a
 * RoomOpenHelper delegate into the configured SupportSQLiteOpenHelper factory. Table creation,
 * open callbacks and schema checks therefore all run through that delegate when the helper first
 * opens the database. The invalidation tracker is built over the six tables, and onOpen
 * initialises it before any registered callback runs. Each DAO accessor caches its object in a
 * volatile field with double-checked locking on this instance, so every caller shares one DAO per
 * type.
 */
package io.belnetia.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete subclass whose six abstract accessors each return a DAO object constructed with this
 * database instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cache for the object returned by imageDao(). It is null until the first call, and volatile
     * so a thread that skips the lock still sees a fully published reference.
     */
    private volatile ImageDao pageDao;

    /**
     * Filled by itemDao(). This field and the four below follow the same null-until-first-call,
     * volatile pattern, each filled by the accessor named further down.
     */
    private volatile ItemDao bookmarkDao;

    private volatile EntryDao historyDao;

    private volatile PageDao settingsDao;

    private volatile RecordDao downloadDao;

    private volatile LinkDao tagDao;

    /**
     * Builds the open helper that Room uses for every connection. The delegate supplies schema
     * version 1 and the create, drop, open and validation steps. The two trailing strings are the
     * identity and legacy hashes that RoomOpenHelper checks against the hash stored in the
     * database to detect a schema change.
     */
    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
        final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(config, new androidx.room.RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Runs when the database has no schema yet. The twelve statements execute in this
                // order, so a statement that refers to an object created by another must stay
                // after it.
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Called by Room when the schema must be rebuilt from scratch, such as a
                // destructive migration. It runs six statements, against twelve in
                // createAllTables.
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
            }

            // Forwards the first-creation event to each callback registered on the builder.
            // mCallbacks is null when none were added, hence the guard, and callbacks run in
            // registration order.
            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Stores the open connection first, then initialises the invalidation tracker on
                // it, and only then notifies callbacks. A callback that queries or observes tables
                // on open therefore finds both ready.
                mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Compares each of six tables against the schema this code expects, in the order Gid,
            // Image, Link, Entry, Record, Page, and throws IllegalStateException on the first
            // mismatch. A database whose shape differs after a migration fails on open instead of
            // returning wrong data.
            @Override
            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Expected columns are keyed by column name. Each Column takes a name, a SQL type,
                // a not-null flag and the column's position in the primary key, where 0 means it
                // is not part of the key.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsGid = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
                // Position 1 marks this as the table's only primary-key column. The three columns
                // after it are nullable and outside the key.
                _columnsGid.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 1));
                _columnsGid.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsGid.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsGid.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                // No table in this schema declares foreign keys, so every foreign-key set is empty
                // and the live table must have none either for equals to pass.
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysGid = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesGid = new HashSet<androidx.room.util.TableInfo.Index>(1);
                // One unique index over a single column. It is compared along with the columns, so
                // dropping the index or changing its uniqueness in the database makes validation
                // fail.
                _indicesGid.add(new androidx.room.util.TableInfo.Index(com.a_2.a(new byte[]{}, ""), true, Arrays.asList(com.a_2.a(new byte[]{}, ""))));
                final androidx.room.util.TableInfo _infoGid = new androidx.room.util.TableInfo(com.a_2.a(new byte[]{}, ""), _columnsGid, _foreignKeysGid, _indicesGid);
                // TableInfo.read loads the live table's columns, foreign keys and indices from the
                // open connection, for comparison with the expected shape built above.
                final androidx.room.util.TableInfo _existingGid = androidx.room.util.TableInfo.read(_db, com.a_2.a(new byte[]{}, ""));
                // On mismatch the message places the expected and found descriptions between two
                // fixed strings, so both shapes appear side by side.
                if (!_infoGid.equals(_existingGid)) {
                    throw new IllegalStateException(com.a_2.a(new byte[]{}, "") + _infoGid + com.a_2.a(new byte[]{}, "") + _existingGid);
                }
                // Eleven expected columns: the primary key first, six nullable columns, then four
                // declared not null (true, 0), so rows must supply values for those four.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsImage = new HashMap<String, androidx.room.util.TableInfo.Column>(11);
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 1));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                _columnsImage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysImage = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                // Unlike the Gid table, this one expects no index at all.
                final HashSet<androidx.room.util.TableInfo.Index> _indicesImage = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoImage = new androidx.room.util.TableInfo(com.a_2.a(new byte[]{}, ""), _columnsImage, _foreignKeysImage, _indicesImage);
                final androidx.room.util.TableInfo _existingImage = androidx.room.util.TableInfo.read(_db, com.a_2.a(new byte[]{}, ""));
                if (!_infoImage.equals(_existingImage)) {
                    throw new IllegalStateException(com.a_2.a(new byte[]{}, "") + _infoImage + com.a_2.a(new byte[]{}, "") + _existingImage);
                }
                // Same shape as the Gid check: four columns with a single-column primary key, and
                // one unique single-column index.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLink = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
                _columnsLink.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 1));
                _columnsLink.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsLink.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsLink.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLink = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesLink = new HashSet<androidx.room.util.TableInfo.Index>(1);
                _indicesLink.add(new androidx.room.util.TableInfo.Index(com.a_2.a(new byte[]{}, ""), true, Arrays.asList(com.a_2.a(new byte[]{}, ""))));
                final androidx.room.util.TableInfo _infoLink = new androidx.room.util.TableInfo(com.a_2.a(new byte[]{}, ""), _columnsLink, _foreignKeysLink, _indicesLink);
                final androidx.room.util.TableInfo _existingLink = androidx.room.util.TableInfo.read(_db, com.a_2.a(new byte[]{}, ""));
                if (!_infoLink.equals(_existingLink)) {
                    throw new IllegalStateException(com.a_2.a(new byte[]{}, "") + _infoLink + com.a_2.a(new byte[]{}, "") + _existingLink);
                }
                // Three columns, all not null, the first being the primary key. There are no
                // indices or foreign keys.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsEntry = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
                _columnsEntry.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 1));
                _columnsEntry.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                _columnsEntry.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysEntry = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesEntry = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoEntry = new androidx.room.util.TableInfo(com.a_2.a(new byte[]{}, ""), _columnsEntry, _foreignKeysEntry, _indicesEntry);
                final androidx.room.util.TableInfo _existingEntry = androidx.room.util.TableInfo.read(_db, com.a_2.a(new byte[]{}, ""));
                if (!_infoEntry.equals(_existingEntry)) {
                    throw new IllegalStateException(com.a_2.a(new byte[]{}, "") + _infoEntry + com.a_2.a(new byte[]{}, "") + _existingEntry);
                }
                // Three not-null columns as in Entry, plus one unique single-column index.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRecord = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
                _columnsRecord.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 1));
                _columnsRecord.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                _columnsRecord.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesRecord = new HashSet<androidx.room.util.TableInfo.Index>(1);
                _indicesRecord.add(new androidx.room.util.TableInfo.Index(com.a_2.a(new byte[]{}, ""), true, Arrays.asList(com.a_2.a(new byte[]{}, ""))));
                final androidx.room.util.TableInfo _infoRecord = new androidx.room.util.TableInfo(com.a_2.a(new byte[]{}, ""), _columnsRecord, _foreignKeysRecord, _indicesRecord);
                final androidx.room.util.TableInfo _existingRecord = androidx.room.util.TableInfo.read(_db, com.a_2.a(new byte[]{}, ""));
                if (!_infoRecord.equals(_existingRecord)) {
                    throw new IllegalStateException(com.a_2.a(new byte[]{}, "") + _infoRecord + com.a_2.a(new byte[]{}, "") + _existingRecord);
                }
                // Six columns: primary key, two nullable, two not null, one nullable, plus one
                // unique single-column index. This is the last check, so returning normally lets
                // Room finish opening.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPage = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
                _columnsPage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 1));
                _columnsPage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsPage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                _columnsPage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                _columnsPage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), true, 0));
                _columnsPage.put(com.a_2.a(new byte[]{}, ""), new androidx.room.util.TableInfo.Column(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPage = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesPage = new HashSet<androidx.room.util.TableInfo.Index>(1);
                _indicesPage.add(new androidx.room.util.TableInfo.Index(com.a_2.a(new byte[]{}, ""), true, Arrays.asList(com.a_2.a(new byte[]{}, ""))));
                final androidx.room.util.TableInfo _infoPage = new androidx.room.util.TableInfo(com.a_2.a(new byte[]{}, ""), _columnsPage, _foreignKeysPage, _indicesPage);
                final androidx.room.util.TableInfo _existingPage = androidx.room.util.TableInfo.read(_db, com.a_2.a(new byte[]{}, ""));
                if (!_infoPage.equals(_existingPage)) {
                    throw new IllegalStateException(com.a_2.a(new byte[]{}, "") + _infoPage + com.a_2.a(new byte[]{}, "") + _existingPage);
                }
            }
        }, com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""));

        // Passes the context, the database name and the RoomOpenHelper callback to the factory
        // from the builder configuration. The factory chooses the concrete SQLite helper, while
        // Room's callback drives create, upgrade and open.
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Lists six table names for the tracker. Room notifies observers when writes touch these
     * tables, so a table left out here would not trigger updates.
     */
    @Override
    protected androidx.room.InvalidationTracker createInvalidationTracker() {
        return new androidx.room.InvalidationTracker(this, com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""));
    }

    /**
     * Empties the tables inside one transaction, then runs two follow-up steps after it ends. If
     * any statement throws, setTransactionSuccessful is skipped and endTransaction rolls back
     * every change made so far.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed on the
        // builder.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL(com.a_2.a(new byte[]{}, ""));
            _db.execSQL(com.a_2.a(new byte[]{}, ""));
            _db.execSQL(com.a_2.a(new byte[]{}, ""));
            _db.execSQL(com.a_2.a(new byte[]{}, ""));
            _db.execSQL(com.a_2.a(new byte[]{}, ""));
            _db.execSQL(com.a_2.a(new byte[]{}, ""));
            // Reached only after all six statements ran without error.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs one query after the transaction and closes its cursor at once, so nothing is
            // read from it and the cursor does not stay open.
            _db.query(com.a_2.a(new byte[]{}, "")).close();
            // The last statement runs only when no transaction is still open. That is not the case
            // when a caller wrapped clearAllTables in an outer transaction, so the statement is
            // skipped then.
            if (!_db.inTransaction()) {
                _db.execSQL(com.a_2.a(new byte[]{}, ""));
            }
        }
    }

    /**
     * Returns the shared ImageDao, building an ImageDaoImpl on the first call. The unlocked read
     * serves every later call without locking.
     */
    @Override
    public ImageDao imageDao() {
        if (pageDao != null) {
            return pageDao;
        } else {
            synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an object and overwriting the other's.
                if(pageDao == null) {
                    pageDao = new ImageDaoImpl(this);
                }
                return pageDao;
            }
        }
    }

    /**
     * Same double-checked pattern. The ItemDao here is a RoomImageDao cached in bookmarkDao.
     */
    @Override
    public ItemDao itemDao() {
        if (bookmarkDao != null) {
            return bookmarkDao;
        } else {
            synchronized(this) {
                if(bookmarkDao == null) {
                    bookmarkDao = new RoomImageDao(this);
                }
                return bookmarkDao;
            }
        }
    }

    /**
     * Same pattern, caching an EntryDaoImpl in historyDao.
     */
    @Override
    public EntryDao settingDao() {
        if (historyDao != null) {
            return historyDao;
        } else {
            synchronized(this) {
                if(historyDao == null) {
                    historyDao = new EntryDaoImpl(this);
                }
                return historyDao;
            }
        }
    }

    /**
     * Caches a RangeDaoImpl in settingsDao. The field named pageDao is not used here; it belongs
     * to imageDao().
     */
    @Override
    public PageDao pageDao() {
        if (settingsDao != null) {
            return settingsDao;
        } else {
            synchronized(this) {
                if(settingsDao == null) {
                    settingsDao = new RangeDaoImpl(this);
                }
                return settingsDao;
            }
        }
    }

    /**
     * Same pattern, caching a RecordDaoImpl in downloadDao.
     */
    @Override
    public RecordDao recordDao() {
        if (downloadDao != null) {
            return downloadDao;
        } else {
            synchronized(this) {
                if(downloadDao == null) {
                    downloadDao = new RecordDaoImpl(this);
                }
                return downloadDao;
            }
        }
    }

    /**
     * Caches a PageDaoImpl in tagDao. All six accessors lock on this same instance, so a first
     * call to one can briefly block a first call to another.
     */
    @Override
    public LinkDao logDao() {
        if (tagDao != null) {
            return tagDao;
        } else {
            synchronized(this) {
                if(tagDao == null) {
                    tagDao = new PageDaoImpl(this);
                }
                return tagDao;
            }
        }
    }
}
