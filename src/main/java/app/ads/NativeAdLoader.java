/*
 * Loads Google Mobile Ads native ads into a FrameLayout and fills an inflated NativeAdView with
 * the headline, media, call to action and icon. Each load first checks network access, both
 * purchase flags and the native-ads setting from AppPrefs, and hides the container when any check
 * fails. loadNativeAd takes a caller-chosen unit, prevents overlapping requests with isLoading and
 * runs the caller's callbacks. loadOtherNativeAd always uses the other unit and has no guard or
 * callbacks. Each received ad replaces and destroys the one held before it, and paid events are
 * sent to Adjust as revenue.
 */
package app.ads;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import caltavo.universal.smart.tv.remote.control.R;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.remote.AppPrefs;
import app.remote.AppUtils;

import host.HostActivity;

public class NativeAdLoader {
    /**
     * Guards loadNativeAd only. It is set once the request is sent and cleared by either listener
     * outcome.
     */
    boolean isLoading = false;
    /**
     * Once an ad has loaded, later failures and offline calls leave the container visible with
     * that ad; nothing here resets this flag.
     */
    boolean hasLoaded = false;
    /**
     * The ad currently displayed, destroyed when a newer one replaces it.
     */
    private NativeAd nativeAd;

    /**
     * onAdLoad and onAdFailed are run without null checks, so both must be non-null. An offline,
     * purchased or disabled call returns without running either.
     */
    public void loadNativeAd(HostActivity activity, final FrameLayout loadNative, String nativeAdID, final boolean showLoaderOnFailed, final Runnable onAdLoad, final Runnable onAdFailed) {
        // While a request is pending, further calls return at once without touching the view.
        if (isLoading) return;

        // When offline, the container is hidden only if it never held an ad.
        if (!AppUtils.isNetworkAvailable(activity)) {
            Log.d("NativeAdLoad", "No Internet");
            if (!hasLoaded) {
                loadNative.setVisibility(View.GONE);
            }
            return;
        }
        // Each gate reads AppPrefs.getInstance again, and either purchase flag hides the
        // container.
        if (!AppPrefs.getInstance(activity).isAppPurchased() && !AppPrefs.getInstance(activity).isAppPurchasedForever()) {
            if (!AppPrefs.getInstance(activity).isShowNativeAds()) {
                Log.d("NativeAdLoad", "Should not show ads");
                loadNative.setVisibility(View.GONE);
                return;
            }
            // Set only after the gates pass, so the early returns never leave it stuck true.
            isLoading = true;

            // Made visible before the request so the container shows while loading. A failure
            // hides it again unless an ad loaded earlier.
            loadNative.setVisibility(View.VISIBLE);
            AdLoader.Builder builder = new AdLoader.Builder(activity, nativeAdID);

            // Binding and attaching happen in this handler, apart from the listener below, which
            // only updates the flags and visibility and runs the callbacks.
            builder.forNativeAd(nativeAd -> populateNativeAd(nativeAdID, activity, loadNative, nativeAd));

            VideoOptions videoOptions = new VideoOptions.Builder().build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    // Cleared so that a later call can retry.
                    isLoading = false;
                    Log.d("NativeAdLoad", "onAdFailedToLoad: " + adError.getMessage());
                    if (!hasLoaded) {
                        loadNative.setVisibility(View.GONE);
                    }
                    onAdFailed.run();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    isLoading = false;
                    hasLoaded = true;
                    Log.d("NativeAdLoad", "onAdLoaded: ");
                    loadNative.setVisibility(View.VISIBLE);
                    onAdLoad.run();
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());

        } else {
            Log.d("NativeAdLoad", "native: app purchased");
            loadNative.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the fixed other unit with the default layout. It has no isLoading guard and no
     * callbacks, and any failure hides the container even if an earlier ad was shown.
     */
    public void loadOtherNativeAd(final HostActivity self, final FrameLayout loadNative, final boolean showLoaderOnFailed) {
        if (!AppUtils.isNetworkAvailable(self)) {
            loadNative.setVisibility(View.GONE);
            return;
        }
        if (!AppPrefs.getInstance(self).isAppPurchased() && !AppPrefs.getInstance(self).isAppPurchasedForever()) {
            if (!AppPrefs.getInstance(self).isShowNativeAds()) {
                loadNative.setVisibility(View.GONE);
                return;
            }
            loadNative.setVisibility(View.VISIBLE);
            AdLoader.Builder builder = new AdLoader.Builder(self, self.getString(R.string.nativeAdIdOther));

            builder.forNativeAd(nativeAd -> populateDefaultNativeAd(self, loadNative, nativeAd));

            VideoOptions videoOptions = new VideoOptions.Builder().build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.d("TAG", "onAdFailedToLoad: " + adError.getMessage());
                    loadNative.setVisibility(View.GONE);
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());

        } else {
            Log.d("TAG", "native: app purchased");
            loadNative.setVisibility(View.GONE);
        }
    }

    private void populateDefaultNativeAd(HostActivity self, FrameLayout loadNative, NativeAd nativeAd) {
        // The previously held ad is destroyed before the new one is kept, so only one ad is held
        // at a time.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }

        this.nativeAd = nativeAd;
        nativeAd.setOnPaidEventListener(adValue -> onAdPaidDefault(adValue));

        // The layout root must be a NativeAdView or the cast fails. Inflating with a null parent
        // leaves the layout params to addView.
        NativeAdView adView = (NativeAdView) self.getLayoutInflater().inflate(R.layout.ad_native_medium, null);
        bindNativeAdView(nativeAd, adView, true);
        // Removes the previous ad view so the container holds just one.
        loadNative.removeAllViews();
        loadNative.addView(adView);
    }

    private void onAdPaidDefault(AdValue adValue) {
        trackAdRevenue(adValue.getValueMicros(), adValue.getCurrencyCode());
    }

    private void populateNativeAd(String nativeAdId, HostActivity self, FrameLayout adContainer, NativeAd nativeAd) {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }

        this.nativeAd = nativeAd;
        nativeAd.setOnPaidEventListener(adValue -> onAdPaid(adValue));

        // The language screen ad units use the second layout
        NativeAdView adView;
        // Example: the nativeAdIdLanguage_1_2 unit gets ad_native_medium_2, while any id outside
        // the two language units gets ad_native_medium.
        if (nativeAdId.equals(self.getString(R.string.nativeAdIdLanguage_1_1)) || nativeAdId.equals(self.getString(R.string.nativeAdIdLanguage_1_2))) {
            adView = (NativeAdView) self.getLayoutInflater().inflate(R.layout.ad_native_medium_2, null);
        } else {
            adView = (NativeAdView) self.getLayoutInflater().inflate(R.layout.ad_native_medium, null);
        }

        bindNativeAdView(nativeAd, adView, true);
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    private void onAdPaid(AdValue adValue) {
        trackAdRevenue(adValue.getValueMicros(), adValue.getCurrencyCode());

    }


    /**
     * The layout must contain ad_headline as a TextView, ad_call_to_action as a Button and
     * ad_app_icon as an ImageView. When isMediaContentPresent is true, it must also contain
     * ad_media as a media view; both callers in this class pass true.
     */
    public void bindNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean isMediaContentPresent) {
        if (isMediaContentPresent) {
            // Set the media view.
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (isMediaContentPresent) {
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }

        // Call to action and icon may be missing, so they are checked first.
        if (nativeAd.getCallToAction() == null) {
            // INVISIBLE keeps the button's space in the layout, whereas a missing icon below is
            // set to GONE and frees its space.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        nativeAd.getMediaContent().getVideoController();
    }

    /**
     * Example: 250000 micros becomes 0.25 in the reported currency. The float conversion can round
     * amounts that have many significant digits.
     */
    public void trackAdRevenue(long adValue, String currency) {
        float revenue = adValue / 1000000.0f;
        Log.d("AdjustAdRevenue", "Ad impression recorded. Revenue: " + adValue + " and " + revenue + " and " + currency);
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        adRevenue.setRevenue((double) revenue, currency);
        Adjust.trackAdRevenue(adRevenue);
        trackRevenueEvent(adValue, currency);
    }

    /**
     * Sends the same converted amount again as an Adjust event with revenue attached, under the
     * fixed event token.
     */
    private void trackRevenueEvent(long adValue, String currency) {
        AdjustEvent revenueEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        revenueEvent.setRevenue(adValue / 1000000.0f, currency);
        Adjust.trackEvent(revenueEvent);
    }
}
