/*
 * Loads, caches and shows a single app-open ad, and forwards its paid-impression revenue to the
 * Adjust SDK. Activity lifecycle callbacks keep currentActivity up to date. The process-wide
 * ON_START event in onMoveToForeground opens a black loading dialog when an ad is ready, and one
 * second later tries to show the ad through showAdOnStart, tryShowAd and showAd. The classes share
 * appOpenAd, loadTime, isLoadingAd, adDialog and the static isAdShowing and canShowAd flags. Once
 * an ad is dismissed or fails it is discarded, the dialog is closed and a fresh load starts.
 * Dismissal also starts a cooldown.
 */
package caltavo.universal.smart.tv.remote.control.Berry_AdsManager;

import app.ads.InterstitialAdManager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import caltavo.universal.smart.tv.remote.control.Acts.Berry_Application_class;
import caltavo.universal.smart.tv.remote.control.Acts.Berry_Splash;
import caltavo.universal.smart.tv.remote.control.R;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.remote.AppPrefs;

import java.util.Date;

public class Berry_AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String TAG = "AppOpenAdManager";
    /**
     * Set to false when an ad is dismissed and back to true by cooldownEndRunnable; in this class
     * it is only read by startCooldownTimer.
     */
    public static boolean canShowAd = true;
    AppPrefs adsHelper;
    Berry_Application_class application;
    Dialog adDialog;
    private Activity currentActivity;
    private Handler handler;
    /**
     * Epoch milliseconds of the last successful load; stays 0 until an ad loads.
     */
    private long loadTime = 0;
    private Runnable delayedShowRunnable;
    private AppOpenAd appOpenAd = null;
    /**
     * Set before a request and cleared in both load callbacks, so overlapping calls to loadAd
     * start only one request.
     */
    private boolean isLoadingAd = false;
    /**
     * Becomes true only once the ad is actually on screen, and false again on dismissal or show
     * failure.
     */
    public static boolean isAdShowing = false;

    public Berry_AppOpenManager(Berry_Application_class myApplication) {
        this.application = myApplication;
        adsHelper = AppPrefs.getInstance(application);
        // Registering both observers here means currentActivity is tracked before the first
        // foreground event reaches onMoveToForeground.
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public Runnable cooldownEndRunnable = new Runnable() {
        @Override
        public void run() {
            canShowAd = true;
            Log.d("Interstitial", "Interstitial can now be shown again.");
        }
    };


    private boolean isAdAvailable() {
        // An ad counts as usable only while it is under 4 hours old, which is 14,400,000 ms in
        // isLoadedWithinHours.
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    private void showAdOnStart() {
        try {
            tryShowAd(currentActivity);
            // The action counter is reset after the show attempt whether or not an ad was ready.
            adsHelper.setUserActionCounter(0);
        } catch (Exception ignored) {
            // On failure, any loading dialog is closed and the show attempt is made once more.
            try {
                if (adDialog != null) {
                    adDialog.dismiss();
                    adDialog = null;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tryShowAd(currentActivity);
        }
    }

    public void loadAd(Context context) {
        // Avoid duplicate loads
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        if (!adsHelper.isShowOpenAds()){
            return;
        }
        if (adsHelper.isShowOpenAds()) {
            if (!adsHelper.isAppPurchased()&& !adsHelper.isAppPurchasedForever()) {
                Log.d(TAG, "new Req. gone.");
                isLoadingAd = true;
                // Counts requests until resetAd sets the count back to zero.
                requestCount++;
                AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
                AppOpenAd.load(context, context.getResources().getString(R.string.appOpenAdId), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        Berry_AppOpenManager.this.appOpenAd = appOpenAd;

                        // Register OnPaidEventListener to track revenue
                        appOpenAd.setOnPaidEventListener(this::trackPaidEvent);

                        isLoadingAd = false;
                        // Starts the 4-hour freshness window checked by isAdAvailable.
                        loadTime = (new Date()).getTime();
                        Log.d(TAG, "ad loaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // No retry here; the next showAd call or the next dismissal triggers
                        // loadAd again.
                        isLoadingAd = false;
                        Log.d(TAG, "ad failed: " + loadAdError.getMessage());
                    }

                    // Method to track paid event (revenue)
                    private void trackPaidEvent(AdValue adValue) {
                        // Get revenue and currency code
                        long impressionRevenue = adValue.getValueMicros(); // Revenue in micros
                        String currencyCode = adValue.getCurrencyCode();

                        // Track the revenue
                        trackAdImpressionRevenue(impressionRevenue, currencyCode);
                    }
                });


            } else {
                Log.d("TAG", "AppOpenAdManager: app purchased");
            }
        }
    }

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    public void onActivityPaused(@NonNull Activity activity) {
    }

    public void onActivityResumed(@NonNull Activity activity) {
    }

    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    public void onActivityStarted(@NonNull Activity activity) {
        // While the ad is showing, the activity that hosts it is not recorded, so currentActivity
        // keeps pointing at the app screen behind it.
        if (!isAdShowing) {
            currentActivity = activity;
        }
    }

    public void onActivityStopped(@NonNull Activity activity) {

    }

    private boolean isLoadedWithinHours(long hours) {
        // Example: an ad loaded 3 hours ago gives a difference of 10,800,000 ms, which is below
        // 14,400,000, so it is still valid.
        return new Date().getTime() - loadTime < (hours * 3600 * 1000);
    }

    public void showAd(@NonNull final Activity activity, @NonNull final OnAdFinishedCallback callback) {
        if (!adsHelper.isShowOpenAds()) {
            return;
        }
        if (isAdShowing) {
            Log.d(TAG, "The app open ad is already showing.");
            return;
        }
        if (adsHelper.isAppPurchased()) {
            return;
        }
        // This gate and the three above it return without calling callback, so the caller keeps
        // ownership of any open dialog.
        if (InterstitialAdManager.getShowCount() == 1){
            return;
        }
        if (!isAdAvailable()) {
            Log.d(TAG, "The app open ad is not ready yet.");
            // The callback runs right away so the caller can close its dialog, and a load then
            // starts for the next attempt.
            callback.onFinished();
            loadAd(activity);
            return;
        }
        Log.d(TAG, "Will show ad.");

        // The content callback must be attached before show so that the dismissal and failure
        // events reach this manager.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                canShowAd = false;
                // Dismissal closes the dialog, marks ads blocked and schedules the cooldown before
                // the next ad is loaded.
                startCooldownTimer();
                // An app-open ad can be shown only once, so the reference is dropped and a new one
                // is requested below.
                appOpenAd = null;
                isAdShowing = false;
                try {
                    if (adDialog.isShowing() || adDialog != null) {
                        adDialog.dismiss();
                        adDialog = null;
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "ad dismissed.");
                callback.onFinished();
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                appOpenAd = null;
                isAdShowing = false;
                try {
                    if (adDialog != null) {
                        adDialog.dismiss();
                        adDialog = null;
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "ad failed to show: " + adError.getMessage());
                callback.onFinished();
                loadAd(activity);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isAdShowing = true;
                Log.d(TAG, "ad showed on full screen.");
            }
        });
        appOpenAd.show(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Nothing is shown for paying users, or while the interstitial manager reports a nonzero
        // show count.
        if (adsHelper.isAppPurchased() || adsHelper.isAppPurchasedForever() || InterstitialAdManager.getShowCount() != 0) {
            return;
        }
        // The splash screen is excluded, so returning to it never opens the ad.
        if (currentActivity instanceof Berry_Splash || !adsHelper.isShowOpenAds()) {
            return;
        }

        try {

            // The dialog opens only when an ad is ready; otherwise the delayed attempt still runs,
            // and showAd just starts a load.
            if (isAdAvailable()) {
                if (adDialog == null) {
                    showLoadingDialog(currentActivity);
                }
            }
            handler = new Handler();
            delayedShowRunnable = () -> showAdOnStart();
            // The 1000 ms delay leaves the loading dialog on screen before the ad appears.
            handler.postDelayed(delayedShowRunnable, 1000);

        } catch (Exception ignored) {
            try {
                if (adDialog != null) {
                    adDialog.dismiss();
                    adDialog = null;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tryShowAd(currentActivity);
        }
    }

    // Full-screen loading overlay shown while the ad is about to appear
    private void showLoadingDialog(Activity activity) {
        // A black, full-screen, non-cancelable dialog that stays until one of the ad callbacks
        // dismisses it.
        adDialog = new Dialog(activity);
        try {
            adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        } catch (Exception ignored) {
        }
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adDialog.setContentView(R.layout.openopen_ad);
        try {
            adDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception ignored) {
        }

        CardView adCard = adDialog.findViewById(R.id.ic_);
        Animation zoomInAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
        // The card in the dialog layout zooms in while the ad is prepared.
        adCard.startAnimation(zoomInAnimation);

        adDialog.setCancelable(false);
        adDialog.setCanceledOnTouchOutside(false);
        adDialog.show();
    }

    private void tryShowAd(@NonNull Activity activity) {
        // The same gates as onMoveToForeground are repeated because this runs one second later,
        // when purchase state or the interstitial count may have changed.
        if (adsHelper.isAppPurchased() || adsHelper.isAppPurchasedForever() || InterstitialAdManager.getShowCount() != 0) {
            return;
        }
        if (activity instanceof Berry_Splash || !adsHelper.isShowOpenAds()) {
            return;
        }
        // When the ad finishes or is not ready, the loading dialog is dismissed and cleared so the
        // next foreground event can open a new one.
        OnAdFinishedCallback callback = () -> {
            try {
                if (adDialog != null) {
                    adDialog.dismiss();
                    adDialog = null;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        showAd(activity, callback);
    }

    public void resetAd() {
        // Clears the request counter and discards any cached ad, so the next loadAd call requests
        // a new ad.
        requestCount = 0;
        if (appOpenAd != null) {
            appOpenAd = null; // Clear the reference if needed
        }
    }

    int requestCount = 0;

    private void startCooldownTimer() {
        if (!canShowAd) {
            // The delay comes from the stored preference that sets the gap between ads, and it
            // uses the handler created in onMoveToForeground.
            handler.postDelayed(cooldownEndRunnable, AppPrefs.instance.getDistanceTimeShowOtherAds());
        }
    }

    public void trackAdImpressionRevenue(long impressionRevenue, String currencyCode) {
        // Revenue arrives in micros. For example, 1,500,000 micros divided by 1,000,000 gives 1.5
        // in the given currency.
        float revenueInDollars = impressionRevenue / 1000000f;

        // Log revenue details for debugging
        Log.d("AdjustAdRevenue", "Ad impression recorded. Revenue: " +impressionRevenue + " and " + revenueInDollars + " and " + currencyCode);

        // Create and track AdjustAdRevenue event
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        adRevenue.setRevenue((double) revenueInDollars, currencyCode);  // Set revenue and currency
        Adjust.trackAdRevenue(adRevenue);

        trackRevenueEvent(impressionRevenue,currencyCode);
    }

    private void trackRevenueEvent(long impressionRevenue, String currencyCode) {
        AdjustEvent revenueEvent = new AdjustEvent("ADJUST_EVENT_TOKEN");  // Replace with your actual Adjust event token
        // The same value is also sent as an ordinary Adjust event carrying revenue, converted with
        // the same micros-to-units division.
        revenueEvent.setRevenue((double) (impressionRevenue / 1000000f), currencyCode);
        Adjust.trackEvent(revenueEvent);
    }


    /** Listener interface that notifies the callers when the ad is finished. */
    public interface OnAdFinishedCallback {
        /**
         * Called exactly once per showAd call that gets past the early gates: immediately when no
         * ad is ready, otherwise on dismissal or show failure.
         */
        void onFinished();
    }

}
