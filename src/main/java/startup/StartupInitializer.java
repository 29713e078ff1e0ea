/*
 * Starts Firebase by hand through FirebaseApp.initializeApp; the Application must call init before
 * any Firebase API is used.
 */
package startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts, from the Application, the SDKs that nothing else starts. Firebase is normally started by
 * its manifest provider, which this build does not merge.
 */
public class StartupInitializer {
    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
