/*
 * Checks off the main thread whether a remote is already stored under the given name, and opens
 * the add-to-recent screen only when none is. doInBackground looks the name up through the remote
 * DAO, and onPostExecute gets its answer on the main thread.
 */
package tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.Berry_AddToRecentActivity;
import database.AppDatabase;

/**
 * Hands on a remote the user has opened: the IR screen runs it with the brand and "IR", the Wi-Fi
 * remotes with the TV name and "WIFI". When no remote is saved under that name yet, it opens
 * Berry_AddToRecentActivity, which saves it (or skips), with the opening screen as act_name.
 */
public class AddToRecentTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final String name;
    private final String type;

    public AddToRecentTask(Context context, String name, String type) {
        this.context = context;
        this.name = name;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return AppDatabase.getInstance(context).getDatabase().remoteDao().findByBrandName(name) != null;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            return;
        }
        // The context should be an Activity: its class is passed as act_name, and the intent is
        // started without FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context, Berry_AddToRecentActivity.class)
                .putExtra("brand_name", name)
                .putExtra("act_name", context.getClass().getName())
                .putExtra("tv_type", type));
    }
}
