/*
 * Turns the current configuration locale into a string tag for a given resource type.
 */
package app.remote2;

import android.content.Context;

public class LocaleUtils {

    /**
     * Tag references to be used with the getLocaleTag method.
     */
    public static final int TERMS_OF_SERVICE_TAGS = 1;
    public static final int PRIVACY_POLICY_TAGS = 2;

    public static String getLocaleTag(Context context, int resourceType) {
        String locale = context.getResources().getConfiguration().locale.toString();
        switch (resourceType) {
            case TERMS_OF_SERVICE_TAGS:
            case PRIVACY_POLICY_TAGS:
                // For example en_US becomes en-US; type 3 returns en_US unchanged, and any other
                // type returns null.
                return locale.replace('_', '-');
            case 3:
                return locale;
            default:
                return null;
        }
    }
}
