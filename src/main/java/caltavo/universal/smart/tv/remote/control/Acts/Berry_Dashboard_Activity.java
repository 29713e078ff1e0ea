/*
 * Home screen that sends the user to the smart-TV or the IR brand list, with an interstitial ad
 * shown on the way. Each button click logs an analytics event. AppPrefs flags then decide whether
 * an ad is attempted and through which InterstitialAdManager method. The ad callback gets
 * resetCounter, and the matching helper clears the user action counter when it is true before it
 * acts. On each resume the stored language code is applied to the resources.
 */
package caltavo.universal.smart.tv.remote.control.Acts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.ads.InterstitialAdManager;

import caltavo.universal.smart.tv.remote.control.R;

import locale.LocaleStore;

import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;

import java.util.Locale;

public class Berry_Dashboard_Activity extends base.BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private LinearLayout smartTvRemoteButton, irTvRemoteButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard_layout);

        backButton = findViewById(R.id.back_btn);
        smartTvRemoteButton = findViewById(R.id.btn_smart_tv_remote);
        irTvRemoteButton = findViewById(R.id.btn_ir_tv_remote);

        backButton.setOnClickListener(this);
        smartTvRemoteButton.setOnClickListener(this);
        irTvRemoteButton.setOnClickListener(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        // The three buttons share this listener and are told apart by view id; any other id does
        // nothing.
        int id = v.getId();
        if (id == R.id.back_btn) {
            AnalyticsLogger.logEvent(this, "Home_screen_back_btn");
           // When this flag is off no ad is attempted and the screen goes back at once; when it is
           // on, going back waits for the ad callback.
           if (AppPrefs.instance.isShowInterBackActivity()) {
                InterstitialAdManager.getInstance().showInterstitial(this, resetCounter -> exitAfterAd(resetCounter));
            } else {
                onBackPressed();
            }
        } else if (id == R.id.btn_smart_tv_remote) {
            AnalyticsLogger.logEvent(this, "Home_screen_universal_btn");
           // With this flag set the ad goes through showInterstitialWithoutRules, otherwise
           // through showInterstitial; either way the callback opens the same brand screen.
           if (AppPrefs.instance.isDashboardAdMustOrCounter()) {
                InterstitialAdManager.getInstance().showInterstitialWithoutRules(this, resetCounter -> openSmartRemoteAfterAd(resetCounter));

            } else {
                InterstitialAdManager.getInstance().showInterstitial(this, resetCounter -> openSmartRemoteSelect(resetCounter));
            }
        } else if (id == R.id.btn_ir_tv_remote) {
            AnalyticsLogger.logEvent(this, "Home_screen_ir_btn");
            // Same ad choice as the smart-TV button, but both callbacks open the IR brand list.
            if (AppPrefs.instance.isDashboardAdMustOrCounter()) {
                InterstitialAdManager.getInstance().showInterstitialWithoutRules(this, resetCounter -> openIrRemoteAfterAd(resetCounter));
            } else {
                InterstitialAdManager.getInstance().showInterstitial(this, resetCounter -> openIrRemoteSelect(resetCounter));
            }
        }
    }

    /**
     * Ad callback for the back button: with resetCounter true the user action counter is set to 0
     * before going back, with false the counter is left as it is.
     */
    private void exitAfterAd(boolean resetCounter) {
        if (resetCounter) {
            AppPrefs.getInstance(this).setUserActionCounter(0);
        }
        onBackPressed();
    }

    /**
     * This and openSmartRemoteSelect both open Berry_Select_smart_Brand; they differ only in which
     * ad call passes them as its callback.
     */
    private void openSmartRemoteAfterAd(boolean resetCounter) {
        if (resetCounter) {
            AppPrefs.getInstance(this).setUserActionCounter(0);
        }
        Intent intent = new Intent(Berry_Dashboard_Activity.this, Berry_Select_smart_Brand.class);
        startActivity(intent);
    }
    private void openSmartRemoteSelect(boolean resetCounter) {
        if (resetCounter){
            AppPrefs.getInstance(this).setUserActionCounter(0);
        }

        Intent intent =new Intent(Berry_Dashboard_Activity.this, Berry_Select_smart_Brand.class);
        startActivity(intent);
    }

    /**
     * IR counterpart: this and openIrRemoteSelect both clear the counter when asked and open
     * Berry_Select_tv_Brand.
     */
    private void openIrRemoteAfterAd(boolean resetCounter) {
        if (resetCounter){
            AppPrefs.getInstance(this).setUserActionCounter(0);
        }
        Intent intent =new Intent(Berry_Dashboard_Activity.this, Berry_Select_tv_Brand.class);
        startActivity(intent);
    }
    private void openIrRemoteSelect(boolean resetCounter) {
        if (resetCounter){
            AppPrefs.getInstance(this).setUserActionCounter(0);
        }
        Intent intent =new Intent(Berry_Dashboard_Activity.this, Berry_Select_tv_Brand.class);
        startActivity(intent);
    }




    /**
     * Builds a Locale from the bare code, so "en" gives language en with no country. It sets that
     * locale on the resources' configuration and pushes it with updateConfiguration. Views
     * inflated earlier keep their text; only later resource lookups see the new locale. The last
     * call reaches onConfigurationChanged, which here only forwards to the base class.
     */
    public void applyLanguage(String languageCode) {
        Locale locale = new Locale(languageCode);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);

        onConfigurationChanged(conf);
    }

    @Override
    protected void onResume() {
        super.onResume();
           // Read on every resume, not only at creation, so a code stored while this screen was in
           // the background is applied when it returns; with nothing stored, "en" is used.
           String lang = LocaleStore.getString("lang", "en");
        applyLanguage(lang);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
