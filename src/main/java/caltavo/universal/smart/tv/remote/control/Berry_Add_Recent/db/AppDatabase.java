/*
 * Room database type whose only table is exposed through the remoteDao accessor.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract dao.TaskDao remoteDao();
}
