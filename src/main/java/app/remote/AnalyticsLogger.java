/*
 * Sends a named event to Firebase Analytics, with a bundle holding one parameter whose key and
 * value are both the event name.
 */
package app.remote;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    public static void logEvent(Context context, String event) {
        Bundle firebaseAnalyticsBundle = new Bundle();
        firebaseAnalyticsBundle.putString(event, event);
        FirebaseAnalytics.getInstance(context).logEvent(event, firebaseAnalyticsBundle);
    }
}
