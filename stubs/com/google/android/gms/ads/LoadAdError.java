/* Stand-in for the Google Mobile Ads SDK (not served at the version the code calls): no ads; every load fails with no fill. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The SDK's "no fill" answer: no ad for this request. */
    static final LoadAdError NO_FILL = new LoadAdError("No fill.");

    private LoadAdError(String message) {
        super(message);
    }
}
