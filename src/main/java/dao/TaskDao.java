/*
 * Room declarations for the saved remotes in Task, which TaskDao_Impl carries out. Callers keep
 * the list bounded by calling prune and then insert.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import database.RemoteEntity;

/**
 * Saved remotes in the Task table. TaskDao_Impl is kept by hand, so the SQL below and there must
 * stay alike.
 */
@Dao
public interface TaskDao {
    /** The most saved remotes kept: prune, run before each insert, leaves room for one more. */
    int MAX_REMOTES = 10;

    /** In the order they were saved; RemotesFragment reverses it to show the newest first. */
    @Query("SELECT * FROM Task ORDER BY id")
    List<RemoteEntity> getAll();

    /**
     * The query has no ORDER BY, so when several rows share a name, which one comes back is not
     * fixed.
     */
    @Query("SELECT * FROM Task WHERE name = :brandName LIMIT 1")
    RemoteEntity findByBrandName(String brandName);

    @Insert
    void insert(RemoteEntity remote);

    @Delete
    void delete(RemoteEntity remote);

    /** Keeps only the MAX_REMOTES - 1 newest rows. */
    @Query("DELETE FROM Task WHERE id NOT IN (SELECT id FROM Task ORDER BY id DESC LIMIT " + (MAX_REMOTES - 1) + ")")
    void prune();
}
