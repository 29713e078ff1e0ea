/*
 * Implements the Room database for a single `Task` table at schema version 2. The open helper
 * built in createOpenHelper creates the table on first open, checks the stored identity hash and
 * the live column layout on later opens, and forwards create, open and destructive-migration
 * events to the registered callbacks. The same `Task` name is what the invalidation tracker
 * watches and what clearAllTables empties. The DAO is created lazily on first request and then
 * shared by all callers.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that a DAO published inside the synchronized block in remoteDao is seen fully
     * built by threads that read it without locking.
     */
    private volatile dao.TaskDao _taskDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 passed to the delegate is the schema version; the first hash passed after the
        // delegate is the identity hash that createAllTables also writes into room_master_table.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `display_name` TEXT, `remote_type` TEXT, `remote_icon` INTEGER NOT NULL, `icon_color` TEXT, `act_name` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 holds the schema hash, which Room compares on later opens to detect a
                // schema that no longer matches.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f42976e7169302a71749a11fcf8d2340')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `Task`");
                // Runs after the table is dropped so each callback sees the emptied database, in
                // registration order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // mDatabase must be assigned before the invalidation tracker is set up, because
                // the tracker works on this open connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
                // Clears any full-text-search sync triggers left by a migration; this schema
                // declares no FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Expected layout of `Task`; each column entry holds name, type, not-null flag,
                // primary-key position (1 only for `id`), default value and origin.
                final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(7);
                _columnsTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTask.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsTask.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, 1));
                _columnsTask.put("remote_type", new TableInfo.Column("remote_type", "TEXT", false, 0, null, 1));
                // `remote_icon` is the only column besides `id` marked not-null, matching the NOT
                // NULL in the CREATE statement.
                _columnsTask.put("remote_icon", new TableInfo.Column("remote_icon", "INTEGER", true, 0, null, 1));
                _columnsTask.put("icon_color", new TableInfo.Column("icon_color", "TEXT", false, 0, null, 1));
                _columnsTask.put("act_name", new TableInfo.Column("act_name", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTask = new TableInfo("Task", _columnsTask, _foreignKeysTask, _indicesTask);
                final TableInfo _existingTask = TableInfo.read(db, "Task");
                // Any difference in columns, types, nullability or keys fails validation, and the
                // message shows both the expected and the found table.
                if (! _infoTask.equals(_existingTask)) {
                    return new RoomOpenHelper.ValidationResult(false, "Task(caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.db.Task).\n"
                            + " Expected:\n" + _infoTask + "\n"
                            + " Found:\n" + _existingTask);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f42976e7169302a71749a11fcf8d2340", "fa16907424547724bb40b9847ed61b78");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the delete and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Task`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full checkpoint moves WAL content into the main file so the following VACUUM can
            // reclaim the freed pages.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite forbids VACUUM inside a transaction, so it is skipped when the caller still
            // holds an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views; only
        // `Task` changes are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Task");
    }

    @Override
    public dao.TaskDao remoteDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads from each creating an instance.
        if (_taskDao != null) {
            return _taskDao;
        } else {
            synchronized(this) {
                if(_taskDao == null) {
                    _taskDao = new dao.TaskDao_Impl(this);
                }
                return _taskDao;
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Room checks this list against the converters supplied to the builder, so missing
        // converters are reported when the database is built.
        _typeConvertersMap.put(dao.TaskDao.class, dao.TaskDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
