/*
 * Process-wide store on the SharedPreferences file locale_store. init opens the file once with the
 * application context, and getInstance also calls it, so the instance methods always have a store.
 * The static helpers need init or getInstance to have run first, or preferences is still null.
 * Writes use apply, so a value can be read at once and reaches disk later.
 */
package locale;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen language of the app. Every accessor of the language reads and writes the one key
 * "lang"; the static members work once init (or getInstance) has opened the store.
 */
public class LocaleStore {
    private static final String LANG = "lang";
    private static SharedPreferences preferences;
    private static LocaleStore instance;

    private LocaleStore() {
    }

    public static void init(Context context) {
        // Only the first context is used; later calls leave the open store in place.
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("locale_store", Context.MODE_PRIVATE);
        }
    }

    public static LocaleStore getInstance(Context context) {
        init(context);
        if (instance == null) {
            instance = new LocaleStore();
        }
        return instance;
    }

    public static String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public static void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public static void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getLanguageCode() {
        return getString(LANG, "en");
    }

    public void setLanguageCode(String code) {
        saveString(LANG, code);
    }

    /** The row of the language list last chosen, -1 before any choice. */
    public int getSelectedIndex() {
        // Kept apart from lang, and this class does not keep the two in step.
        return preferences.getInt("selected_index", -1);
    }

    public void setSelectedIndex(int index) {
        preferences.edit().putInt("selected_index", index).apply();
    }
}
