package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.content.Context;

/**
 * Reads the answers TosFragment stores through ConnectionManager, from the same preferences.
 */
public class TosPreferences {

    /** The terms page was shown and accepted. */
    public static boolean isTosShown(Context context) {
        return ConnectionManager.isAgreementAccepted(context);
    }

    /** The terms were accepted and the disclosure read. */
    public static boolean isTosAccepted(Context context) {
        return ConnectionManager.isAgreementAccepted(context) && ConnectionManager.isDisclosureAccepted(context);
    }
}
