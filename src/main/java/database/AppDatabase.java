/*
 * Lazily creates one Room database file named remotes_db from the Berry_Add_Recent AppDatabase
 * class and hands it to callers.
 */
package database;

import android.content.Context;

import androidx.room.Room;

/**
 * The app's one client of the saved-remotes store: holds the Room database of
 * Berry_Add_Recent.db for the whole process. Its DAO must be used off the main thread.
 */
public class AppDatabase {
    private static final String DB_NAME = "remotes_db";
    private static AppDatabase instance;

    private final caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.db.AppDatabase database;

    private AppDatabase(Context context) {
        // The application context keeps the database from holding an activity. No
        // allowMainThreadQueries is set, so Room rejects queries made on the main thread.
        database = Room.databaseBuilder(context.getApplicationContext(),
                caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.db.AppDatabase.class, DB_NAME).build();
    }

    /**
     * synchronized so that two threads calling for the first time at once cannot build two
     * databases.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        return instance;
    }

    public caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.db.AppDatabase getDatabase() {
        return database;
    }
}
