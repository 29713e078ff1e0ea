/*
 * Holds process-wide static state shared across the app: SKU strings, a flag, an int and two
 * LiveData holders, plus helpers that check connectivity and show a short toast without throwing.
 */
package app.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

public class AppUtils {

    public static String weeklySku = "bb.remote.weekly";
    public static String weeklyIntroSku = "bb.remote.weekly.intro";
    public static String monthlySku = "bb.remote.month";
    public static String yearlySku = "bb.remote.year";
    public static String lifetimeSku = "bb.remote.lifetime";

    public static boolean enabled = true;

    public static int state = 0;
    /**
     * Created with no value, so observers receive nothing until a value is set or posted.
     */
    public static MutableLiveData<Boolean> remoteSavedLiveData = new MutableLiveData<>();
    public static MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // false when the system reports no active network, or one that is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showToast(Context context, String text) {
        // Any exception from building or showing the toast, such as calling from a thread without
        // a Looper, is logged and dropped.
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception ignore) {
            Log.d("TAG", "showToast: " + ignore.getMessage());
        }
    }
}
