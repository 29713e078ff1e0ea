/*
 * Eagerly built singleton that reads and writes boolean flags in a private preferences file named
 * by the app_pref_name resource. The file is opened on first use from whichever Context is passed,
 * then reused.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;

import caltavo.universal.smart.tv.remote.control.R;

public class SharedPrefsHelper {
    private static SharedPrefsHelper INSTANCE = new SharedPrefsHelper();
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private SharedPrefsHelper() {
    }

    public static SharedPrefsHelper getInstance() {
        return INSTANCE;
    }

    public Boolean getBoolean(String key, boolean aDefault, Context context) {

        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key, aDefault);
    }

    public void putBoolean(String key, Boolean value, Context context) {

        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }
        editor = prefs.edit();
        // A null value throws NullPointerException on unboxing; commit writes before returning.
        editor.putBoolean(key, value);
        editor.commit();
    }
}
