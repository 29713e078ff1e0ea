package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.content.Context;
import android.content.SharedPreferences;

import app.discovery.ConnectionInfo;

/**
 * The core remote's stored settings. Here: the TV chosen last, which TvRemoteService connects to.
 */
public class ConnectionManager {
    private static final String PREFS = "connection_manager";

    /**
     * TvRemoteService stays connected in the foreground, with its running notification and close
     * action, while the remote screen is away.
     */
    public static boolean foregroundEnabled = true;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Saves the chosen TV, or forgets it when info is null. */
    public static void saveConnectionInfo(Context context, ConnectionInfo info) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (info == null) {
            editor.remove("name").remove("address").remove("port").remove("type");
        } else {
            editor.putString("name", info.getName()).putString("address", info.getAddress())
                    .putInt("port", info.getPort()).putString("type", info.getServiceType());
        }
        editor.apply();
    }

    /** The saved TV, or null when none is saved. */
    public static ConnectionInfo loadConnectionInfo(Context context) {
        SharedPreferences p = prefs(context);
        String address = p.getString("address", null);
        if (address == null) return null;
        return new ConnectionInfo(p.getString("name", address), address, p.getInt("port", 6466),
                p.getString("type", "_androidtvremote"));
    }

    public static ConnectionInfo getConnectionInfo(Context context) {
        return loadConnectionInfo(context);
    }

    /** The terms of the first run (TosFragment); TosPreferences reads them back. */
    public static boolean isAgreementAccepted(Context context) {
        return prefs(context).getBoolean("agreement_accepted", false);
    }

    public static void setAgreementAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean("agreement_accepted", accepted).apply();
    }

    public static boolean isDisclosureAccepted(Context context) {
        return prefs(context).getBoolean("disclosure_informed", false);
    }

    public static void setDisclosureInformed(Context context, boolean informed) {
        prefs(context).edit().putBoolean("disclosure_informed", informed).apply();
    }

    /** The pad the remote screen opens with: 0 pad, 1 trackpad, 2 numbers with the gamepad. */
    public static int getNavMode(Context context) {
        return prefs(context).getInt("nav_mode", 0);
    }

    public static void setNavMode(Context context, int mode) {
        prefs(context).edit().putInt("nav_mode", mode).apply();
    }
}
