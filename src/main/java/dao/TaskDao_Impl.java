/*
 * Implements TaskDao directly on Room's support SQLite API. The constructor prepares an insertion
 * adapter, a deletion adapter and a shared prune statement once. Each write runs inside its own
 * transaction, which commits only if no exception is thrown. The two reads build a pooled query
 * and share one cursor-mapping method that turns each row into a RemoteEntity. Column names here
 * must match RemoteEntity's @ColumnInfo names.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import database.RemoteEntity;

public final class TaskDao_Impl implements TaskDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<RemoteEntity> __insertionAdapterOfRemoteEntity;
    private final EntityDeletionOrUpdateAdapter<RemoteEntity> __deletionAdapterOfRemoteEntity;
    /**
     * Compiled once and reused: prune acquires it, binds the limit and releases it when done.
     */
    private final SharedSQLiteStatement __preparedStmtOfPrune;

    public TaskDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRemoteEntity = new EntityInsertionAdapter<RemoteEntity>(__db) {
            @Override
            protected String createQuery() {
                // nullif turns an unset id (0) into NULL, so SQLite assigns the next one.
                return "INSERT OR ABORT INTO `Task` (`id`,`name`,`display_name`,`remote_type`,`remote_icon`,`icon_color`,`act_name`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, RemoteEntity entity) {
                // An id of 0 becomes NULL through nullif, so a new entity gets a fresh id; a
                // nonzero id is inserted under that exact id.
                statement.bindLong(1, entity.getId());
                bindText(statement, 2, entity.getBrandName());
                bindText(statement, 3, entity.getRemoteName());
                bindText(statement, 4, entity.getType());
                statement.bindLong(5, entity.getIconIndex());
                bindText(statement, 6, entity.getIconColor());
                bindText(statement, 7, entity.getActivityName());
            }
        };
        this.__deletionAdapterOfRemoteEntity = new EntityDeletionOrUpdateAdapter<RemoteEntity>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `Task` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, RemoteEntity entity) {
                // Only the id is matched. An entity whose id is still 0, such as one just passed
                // to insert (which does not write the new id back), deletes nothing.
                statement.bindLong(1, entity.getId());
            }
        };
        this.__preparedStmtOfPrune = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM Task WHERE id NOT IN (SELECT id FROM Task ORDER BY id DESC LIMIT ?)";
            }
        };
    }

    @Override
    public void insert(final RemoteEntity remote) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfRemoteEntity.insert(remote);
            // The transaction is marked successful only after the insert has returned; if the
            // insert throws, endTransaction in finally rolls it back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final RemoteEntity remote) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfRemoteEntity.handle(remote);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void prune() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfPrune.acquire();
        // Binds 9 when MAX_REMOTES is 10. For example, with ids 1 to 12 the nine highest, 4 to 12,
        // stay and 1 to 3 are removed, so the insert that follows makes ten.
        _stmt.bindLong(1, MAX_REMOTES - 1);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after the transaction ends, so the next prune can acquire the same compiled
            // statement.
            __preparedStmtOfPrune.release(_stmt);
        }
    }

    @Override
    public List<RemoteEntity> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Task ORDER BY id", 0);
        return query(_statement);
    }

    @Override
    public RemoteEntity findByBrandName(final String brandName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Task WHERE name = ? LIMIT 1", 1);
        // A null name binds NULL, and name = NULL never matches in SQL, so a null brandName always
        // yields null.
        bindText(_statement, 1, brandName);
        final List<RemoteEntity> _result = query(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    private List<RemoteEntity> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once per query, not once per row; a missing
            // column throws before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
            final int _cursorIndexOfRemoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_type");
            final int _cursorIndexOfRemoteIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_icon");
            final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
            final int _cursorIndexOfActName = CursorUtil.getColumnIndexOrThrow(_cursor, "act_name");
            final List<RemoteEntity> _result = new ArrayList<RemoteEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RemoteEntity _item = new RemoteEntity();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                // Text columns map SQL NULL to a Java null, while the two int columns are read
                // with getInt directly.
                _item.setBrandName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                _item.setRemoteName(_cursor.isNull(_cursorIndexOfDisplayName) ? null : _cursor.getString(_cursorIndexOfDisplayName));
                _item.setType(_cursor.isNull(_cursorIndexOfRemoteType) ? null : _cursor.getString(_cursorIndexOfRemoteType));
                _item.setIconIndex(_cursor.getInt(_cursorIndexOfRemoteIcon));
                _item.setIconColor(_cursor.isNull(_cursorIndexOfIconColor) ? null : _cursor.getString(_cursorIndexOfIconColor));
                _item.setActivityName(_cursor.isNull(_cursorIndexOfActName) ? null : _cursor.getString(_cursorIndexOfActName));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Android's bindString does not accept null, so null values go through bindNull and are stored
     * as SQL NULL.
     */
    private static void bindText(final SupportSQLiteProgram statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * The list is empty because every field RemoteEntity stores is an int or a String, and neither
     * needs a type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
