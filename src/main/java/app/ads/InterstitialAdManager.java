/*
 * Keeps one shared interstitial ad, loads it through the Google Mobile Ads SDK and shows it under
 * timing and counter rules read from AppPrefs. initialize starts the SDK and loads the first
 * splash unit, which falls back to a second splash unit if it fails. After each dismissal, the
 * "other" unit is loaded for the next show. showInterstitial checks the configured rule, then
 * shows the stored ad after a loading-dialog delay. The full-screen callback resets state, starts
 * a cooldown and reports the result, and paid events are converted from micros and sent to Adjust
 * as ad revenue and as an event.
 */
package app.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import caltavo.universal.smart.tv.remote.control.Acts.Berry_Application_class;
import caltavo.universal.smart.tv.remote.control.Berry_AdsManager.Berry_AppOpenManager;
import caltavo.universal.smart.tv.remote.control.R;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.remote.AppPrefs;

import host.HostActivity;

public class InterstitialAdManager {
    /**
     * Set to 1 when an ad appears on screen and to 0 by resetState. It is static, so getShowCount
     * reads it without an instance.
     */
    private static int showCount;
    /**
     * Counts ad clicks for the life of the process. Once it reaches getMaxAdClickEventCount,
     * shouldSkip blocks every later load, and nothing here lowers it.
     */
    private static int clickCount = 0;
    private static InterstitialAdManager instance = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance. Both the cooldown and the delayed show run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * The single loaded ad; non-null means it is ready to show. loadAd refuses to start a new load
     * while this is set.
     */
    private InterstitialAd interstitialAd;
    private boolean adLoading = false;
    private ShowCallback showCallback;
    private InitCallback initCallback;
    private AppPrefs config;
    private ProgressDialog loadingDialog;
    /**
     * Cleared after a dismissal and set back by cooldownRunnable. Rules 1 and 3 in checkShowRules
     * read it.
     */
    private boolean canShowAd = true;
    /**
     * True from showAfterDelay until showLoadedAd runs, so a second pending show cannot be
     * scheduled.
     */
    private boolean showPending = false;

    /**
     * Ends the cooldown by re-enabling shows. scheduleCooldown posts it, and cancelCooldown
     * removes it when an ad shows or fails to show.
     */
    public Runnable cooldownRunnable = new Runnable() {
        @Override
        public void run() {
            canShowAd = true;
            Log.d("Interstitial", "Interstitial can now be shown again.");
        }
    };

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            clickCount++;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // The ad is cleared before loading because loadAd returns early while interstitialAd
            // is still set.
            resetState();
            loadOtherAd(Berry_Application_class.getInstance());
            // canShowAd must be false before scheduleCooldown, which only posts the re-enable
            // runnable in that case. If the two lines were swapped, the flag would stay false with
            // nothing to reset it.
            canShowAd = false;
            scheduleCooldown();
            if (showCallback != null) {
                showCallback.onResult(true);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // A failed show drops the ad without starting a cooldown or loading a replacement; the
            // next showInterstitial call starts that load.
            cancelCooldown();
            resetState();
            if (showCallback != null) {
                showCallback.onResult(false);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            cancelCooldown();
            showCount = 1;
        }
    };

    private InterstitialAdManager() {

    }

    /**
     * Creates the shared instance lazily. It is synchronized so that two concurrent first calls
     * cannot create two managers.
     */
    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public static int getShowCount() {
        return showCount;
    }

    /**
     * The callback is kept after initialization, so every later load that reaches notifyInit also
     * reports to it. The SDK is started only when the app is not purchased and interstitials are
     * enabled; otherwise the callback gets false at once.
     */
    public void initialize(Context context, InitCallback callback) {
        this.initCallback = callback;
        config = AppPrefs.getInstance(context);
        Log.d("InitializationStatus", "1");
        if (!config.isAppPurchased() && config.isShowInterAds()) {
            Log.d("InitializationStatus", "2");
            MobileAds.initialize(context, initializationStatus -> onSdkInitialized(context, initializationStatus));
            Log.d("InitializationStatus", "3");
        } else {
            notifyInit(false);
        }
    }

    /**
     * Loads the first splash unit only if no ad is held yet, so a repeated initialization does not
     * request a second one.
     */
    private void onSdkInitialized(Context context, InitializationStatus initializationStatus) {
        Log.d("InitializationStatus", initializationStatus.toString());
        if (interstitialAd == null) {
            loadAd(context, context.getString(R.string.interstitialSplash1));
        }
    }

    private void loadAd(@NonNull Context context, String adId) {
        Log.d("Interstitial", "Ad Requested");

        // shouldSkip needs config, which initialize or a show method must have set first. A
        // skipped load leaves adLoading false and calls neither callback.
        if (shouldSkip()) return;
        if (interstitialAd != null) return;

        // Set before the request so that show calls do not start a second load while this one is
        // in flight. Both load callbacks clear it again.
        adLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                Log.d("Interstitial", "Ad Loaded: " + adId);
                adLoading = false;
                interstitialAd = ad;
                interstitialAd.setOnPaidEventListener(adValue -> onPaidEvent(adValue));
                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                notifyInit(true);
            }

            private void onPaidEvent(AdValue adValue) {
                trackAdImpression(adValue.getValueMicros(), adValue.getCurrencyCode());
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                resetState();
                Log.d("Interstitial", "Ad Failed: " + adId);
                // The first splash unit falls back to the second one
                if (adId.equals(context.getString(R.string.interstitialSplash1))) {
                    loadAd(context, context.getString(R.string.interstitialSplash));
                } else {
                    // A failure of any other unit, including the second splash unit, ends the
                    // chain and reports false.
                    notifyInit(false);
                }
            }
        };
        InterstitialAd.load(context, adId, request, callback);
    }

    private void notifyInit(boolean isLoaded) {
        if (initCallback != null) {
            initCallback.onResult(isLoaded);
        }
    }

    /**
     * Returns to the no-ad state. It also zeroes showCount, so getShowCount reads 0 after a
     * dismissal or a failed show.
     */
    private void resetState() {
        interstitialAd = null;
        adLoading = false;
        showCount = 0;
    }

    /**
     * Posts the re-enable runnable after getDistanceTimeShowOtherAds milliseconds. The delay is
     * read through the static AppPrefs.instance, which must already exist.
     */
    private void scheduleCooldown() {
        if (!canShowAd)
            handler.postDelayed(cooldownRunnable, AppPrefs.instance.getDistanceTimeShowOtherAds());
    }

    private void cancelCooldown() {
        handler.removeCallbacks(cooldownRunnable);
    }

    /**
     * Drops only the static reference. The next getInstance builds a fresh manager with no ad,
     * config or callbacks, while tasks already posted on the old handler still run.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * The callback gets false when the rules reject the show or no ad is loaded; in the no-ad
     * case, a load of the other unit starts unless one is already pending. When an ad is loaded,
     * the result arrives later from the full-screen callback.
     */
    public void showInterstitial(HostActivity activity, ShowCallback callback) {
        showCallback = callback;
        config = AppPrefs.getInstance(activity);
        if (!checkShowRules()) {
            if (showCallback != null) showCallback.onResult(false);
            return;
        }
        if (interstitialAd != null) {
            showAfterDelay(activity);
        } else {
            callback.onResult(false);
            if (!adLoading) {
                loadOtherAd(activity);
            }
        }
    }

    /**
     * Same flow as showInterstitial but without checkShowRules, so neither the cooldown nor the
     * action counter limits it.
     */
    public void showInterstitialWithoutRules(HostActivity activity, ShowCallback callback) {
        showCallback = callback;
        config = AppPrefs.getInstance(activity);
        if (interstitialAd != null) {
            showAfterDelay(activity);
        } else {
            callback.onResult(false);
            if (!adLoading) {
                loadOtherAd(activity);
            }
        }
    }

    /**
     * Converts micros to currency units, so 1500000 becomes 1.5. It reports that amount to Adjust
     * as ad revenue and again through trackRevenueEvent.
     */
    public void trackAdImpression(long adValue, String currency) {
        float revenue = adValue / 1000000.0f;
        Log.d("AdjustAdRevenue", "Ad impression recorded. Revenue: " + adValue + " and " + revenue + " and " + currency);
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        adRevenue.setRevenue((double) revenue, currency);
        Adjust.trackAdRevenue(adRevenue);
        trackRevenueEvent(adValue, currency);
    }

    private void showAfterDelay(HostActivity activity) {
        // A show already waiting out its delay is not doubled: no second dialog, no second show.
        if (showPending) return;
        showPending = true;
        showLoadingDialog(activity);
        // The delay in milliseconds comes from getDistanceTimeShowDialogAdLoading, and the dialog
        // stays up until showLoadedAd dismisses it.
        handler.postDelayed(() -> showLoadedAd(activity), config.getDistanceTimeShowDialogAdLoading());
    }

    private void loadOtherAd(@NonNull Context context) {
        loadAd(context, context.getString(R.string.interstitialOther));
    }

    private void showLoadingDialog(HostActivity activity) {
        // The dialog cannot be cancelled by the user, so only showLoadedAd closes it.
        if (config.isShowLoadingAds())
            loadingDialog = ProgressDialog.show(activity, "", "Loading AD, Please wait.", false, false);
    }

    private void showLoadedAd(HostActivity activity) {
        // Cleared first so that a later show can be scheduled even if show throws.
        showPending = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // An exception while showing is reported as not shown. The ad itself is kept, so a later
        // show call can try it again.
        try {
            interstitialAd.show(activity);
        } catch (Exception exception) {
            if (showCallback != null) showCallback.onResult(false);
        }
    }

    // Skips loading for purchased apps, disabled interstitials or too many clicks
    private boolean shouldSkip() {
        // Either purchase flag suppresses loading. For example, with a maximum of 3, clickCount is
        // 3 after the third click, and every load after that is skipped.
        boolean isNotAppPurchased = !config.isAppPurchased() && !config.isAppPurchasedForever();
        boolean isAdLoadAllowed = config.isShowInterAds();
        return !isNotAppPurchased || !isAdLoadAllowed || clickCount >= AppPrefs.instance.getMaxAdClickEventCount();
    }

    /**
     * Rule "1" blocks during the cooldown. Rule "2" blocks until getUserActionCounter reaches
     * getFirebaseUserActionCounter, raising the counter by one per blocked call; any other value
     * blocks only when both conditions hold. Example with rule 2 and a limit of 2: calls at
     * counter 0 and 1 are blocked and raise it to 2, and the third call passes. A passing rule
     * still returns Berry_AppOpenManager.canShowAd.
     */
    private boolean checkShowRules() {
        String rule = config.getRuleInter();

        if (rule.equals("1")) {
            Log.d("Interstitial", "rule 1");
            if (!canShowAd) {
                Log.d("Interstitial", "MYIntCon" + ": rule 1 true");
                return false;
            }
        } else if (rule.equals("2")) {
            Log.d("Interstitial", "rule 2");
            if (config.getUserActionCounter() < config.getFirebaseUserActionCounter()) {
                config.setUserActionCounter(config.getUserActionCounter() + 1);
                Log.d("Interstitial", "rule 2 true");
                return false;
            }
        } else {
            Log.d("Interstitial", "rule 3");
            if (!canShowAd && config.getUserActionCounter() < config.getFirebaseUserActionCounter()) {
                config.setUserActionCounter(config.getUserActionCounter() + 1);
                Log.d("Interstitial", "rule 3 true");
                return false;

            }
        }

        return Berry_AppOpenManager.canShowAd;


    }

    private void trackRevenueEvent(long adValue, String currency) {
        AdjustEvent revenueEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        revenueEvent.setRevenue(adValue / 1000000.0f, currency);
        Adjust.trackEvent(revenueEvent);
    }

    /**
     * adShown is true only after the ad was shown and dismissed.
     */
    public interface ShowCallback {
        void onResult(boolean adShown);
    }

    /**
     * isLoaded is true when any load succeeds. It is false when initialization is skipped or when
     * a load fails with no further fallback.
     */
    public interface InitCallback {
        void onResult(boolean isLoaded);
    }
}
