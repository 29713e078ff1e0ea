/* Stand-in for the Google Mobile Ads SDK (not served at the version the code calls): no ads; every load fails with no fill. */
package com.google.android.gms.ads;

/**
 * Empty here; the SDK's VideoController can play, pause and mute the ad's video.
 */
public class VideoController {
}
