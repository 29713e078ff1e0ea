/*
 * Runs a four-slide onboarding walkthrough that ends by opening the add-remote screen, and also
 * receives billing and purchase callbacks. onCreate binds the views and sends both Next buttons,
 * skip and close through onClick. It also starts billing, loads a native ad into the ad container
 * and applies the stored language. Each Next press checks which slide layout is shown and moves to
 * the next one, updating texts, indicator dots, ad visibility and which of the two Next buttons is
 * visible. Purchase callbacks write purchase flags to AppPrefs and post results on
 * BillingEventBus, and a successful purchase leaves for the add-remote screen at once.
 */
package caltavo.universal.smart.tv.remote.control.Acts;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdLoader;
import app.premium.BillingManager;
import app.premium.PurchaseManager;
import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;
import app.remote.BillingEvent;
import app.remote.BillingEventBus;

import locale.LocaleStore;

import base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.Berry_AddRemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

import com.android.billingclient.api.SkuDetails;

import java.util.Locale;

public class How_to_use_Act extends BaseActivity implements View.OnClickListener, BillingManager.BillingCallback, PurchaseManager.PurchaseCallback {


    /**
     * Only one of the four slide layouts is meant to be visible at a time; onClick finds the
     * current slide by asking which one isShown.
     */
    ConstraintLayout slideLayout1,slideLayout2,slideLayout3,slideLayout4;
    /**
     * nextButton and flatNextButton take turns: slide 2 shows nextButton, slides 3 and 4 show
     * flatNextButton, and both go to the same click handler.
     */
    TextView nextButton,skipButton,flatNextButton;

    FrameLayout adContainer;
    ImageView indicatorDot1,indicatorDot2,indicatorDot3,indicatorDot4,closeButton;
    TextView introTitle1,introTitle2,introTitle3,introTitle4;
    TextView introDesc1,introDesc2,introDesc3,introDesc4;
    /**
     * Holds the "from" intent extra read in bindViews; it is null when the launching intent
     * carries no such extra.
     */
    String fromLocation;
    BillingManager billing;
    /**
     * Holds the last SkuDetails passed to setSkuDetails; it is null until that callback runs.
     */
    private SkuDetails skuDetails;
    AppPrefs appPrefs;


    /**
     * Must run after bindViews, because every listener here is set on a field that bindViews
     * fills.
     */
    private void bindClickListeners() {
        nextButton.setOnClickListener(this);
        flatNextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Requires appPrefs to be assigned first, because the final check reads isShowIntro3.
     */
    private void bindViews() {

        slideLayout1 = findViewById(R.id.how_to_use_layout_1);
        slideLayout2 = findViewById(R.id.how_to_use_layout_2);
        slideLayout3 = findViewById(R.id.how_to_use_layout_3);
        slideLayout4 = findViewById(R.id.how_to_use_layout_4);


        nextButton = findViewById(R.id.next_btn_layout);
        flatNextButton = findViewById(R.id.btn_flat_next);
        adContainer = findViewById(R.id.adz_layout);

        skipButton = findViewById(R.id.skip_btn_layout);

        indicatorDot1 = findViewById(R.id.dot1);
        indicatorDot2 = findViewById(R.id.dot2);
        indicatorDot3 = findViewById(R.id.dot3);
        indicatorDot4 = findViewById(R.id.dot4);

        introTitle1 = findViewById(R.id.detail1);
        introTitle2 = findViewById(R.id.detail2);
        introTitle3 = findViewById(R.id.detail3);
        introTitle4 = findViewById(R.id.detail4);
        introDesc1 = findViewById(R.id.description1);
        introDesc2 = findViewById(R.id.description2);
        introDesc3 = findViewById(R.id.description3);
        introDesc4 = findViewById(R.id.description4);
        closeButton = findViewById(R.id.icon_close);
        fromLocation = getIntent().getStringExtra("from");

        // When intro slide 3 is turned off, its dot is removed so the indicator shows three dots
        // for the three slides the user will see.
        if (!appPrefs.isShowIntro3()) {
            indicatorDot3.setVisibility(View.GONE);
        }

    }

    /**
     * Serves as the completion callback of the interstitial shown from the last slide. When it
     * receives true, the user action counter is reset to 0 before leaving. Either way the
     * add-remote screen opens and this activity finishes, so Back does not return to onboarding.
     */
    private void openAddRemoteActivity(boolean showAd){

        if (showAd){
            appPrefs.setUserActionCounter(0);
        }
        startActivity(new Intent(this, Berry_AddRemoteActivity.class));
        finish();
    }

    /**
     * Passed to the native ad loader as a callback; if slide 3 or 4 is on screen when it runs, the
     * ad container is hidden, matching the hidden ad those slides get during navigation.
     */
    private void hideAdOnLastSlides() {
        if (slideLayout3.isShown() || slideLayout4.isShown()){
            adContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Records a lifetime purchase, announces success on the event bus and jumps straight to the
     * add-remote screen, skipping any slides that remain.
     */
    @Override
    public void onPurchaseSucceeded() {
        appPrefs.setAppPurchasedForever(true);
        BillingEventBus.instance.post(BillingEvent.PURCHASED_SUCCESSFULLY);

        Intent intent = new Intent(How_to_use_Act.this, Berry_AddRemoteActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * This and the next three SKU callbacks have empty bodies and do nothing in this activity.
     */
    @Override
    public void onSkuDetailsLoaded(SkuDetails details) {

    }

    @Override
    public void onLifetimeSkuLoaded(SkuDetails details) {

    }

    @Override
    public void onSkuDetailsFailed(SkuDetails details) {

    }


    @Override
    public void onPurchaseCancelled(SkuDetails details) {

    }

    /**
     * Follows the same flow as onPurchaseSucceeded but sets the regular purchased flag instead of
     * the lifetime one.
     */
    @Override
    public void onPurchaseSuccess() {
        appPrefs.setAppPurchased(true);
        BillingEventBus.instance.post(BillingEvent.PURCHASED_SUCCESSFULLY);

        Intent intent = new Intent(How_to_use_Act.this, Berry_AddRemoteActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Clears the lifetime flag, then waits 2000 ms before checking the regular flag, so a success
     * reported in that window stops the cancellation event. Example: cancel at t=0,
     * onPurchaseSuccess at t=1500 sets the flag, and at t=2000 nothing is posted.
     */
    @Override
    public void onPurchaseCanceled() {
        appPrefs.setAppPurchasedForever(false);
       // Logs a cancellation if no purchase was recorded after the delay
       new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {
               if (!appPrefs.isAppPurchased()) {
                   BillingEventBus.instance.post(BillingEvent.PURCHASING_USER_CANCELLED);
               }
           }
       }, 2000);
    }

    /**
     * Mirrors onPurchaseCanceled with the flags swapped: it clears the regular flag, and after
     * 2000 ms it posts the cancellation event only if the lifetime flag is still false.
     */
    @Override
    public void onPurchaseTimeout() {
        appPrefs.setAppPurchased(false);
       new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {
               if (!appPrefs.isAppPurchasedForever()) {
                   BillingEventBus.instance.post(BillingEvent.PURCHASING_USER_CANCELLED);
               }
           }
       }, 2000);
    }

    @Override
    public void setSkuDetails(SkuDetails sku) {
        this.skuDetails = sku;
    }


    /**
     * Handles all four clickable views. The ids are tested in separate if statements rather than
     * an else chain, and close or skip leaves for the add-remote screen and finishes.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.icon_close || id == R.id.skip_btn_layout){
            Intent intent = new Intent(How_to_use_Act.this, Berry_AddRemoteActivity.class);
            startActivity(intent);
            finish();
        }
            // Each press of the rounded Next button moves forward one slide. The dot1 drawable
            // marks the current slide and dot2 marks the others. Example: leaving slide 1 gives
            // indicatorDot2 the dot1 drawable and the other three dot2.
            if (id == R.id.next_btn_layout) {
                if (slideLayout1.isShown()) {
                    slideLayout1.setVisibility(View.GONE);
                    slideLayout2.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next);
                    flatNextButton.setText(R.string.next);
                    AnalyticsLogger.logEvent(this, "onboarding_screen_next_btn");
                    AnalyticsLogger.logEvent(this, "view_intro_2");
                    skipButton.setVisibility(View.GONE);
                    indicatorDot1.setImageResource(R.drawable.dot2);
                    indicatorDot2.setImageResource(R.drawable.dot1);
                    indicatorDot3.setImageResource(R.drawable.dot2);
                    indicatorDot4.setImageResource(R.drawable.dot2);
                    adContainer.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    flatNextButton.setVisibility(View.GONE);
                } else if (slideLayout2.isShown()) {

                    // Slide 3 is shown only when the prefs flag allows it. Otherwise slide 2 jumps
                    // directly to slide 4, whose description is rebuilt with the weekly price from
                    // prefs.
                    if (appPrefs.isShowIntro3()) {
                        slideLayout2.setVisibility(View.GONE);
                        slideLayout3.setVisibility(View.VISIBLE);
                        nextButton.setText(R.string.next);
                        flatNextButton.setText(R.string.next);
                        AnalyticsLogger.logEvent(this, "onboarding_screen_next_btn");
                        AnalyticsLogger.logEvent(this, "view_intro_3");
                        skipButton.setVisibility(View.GONE);
                        indicatorDot1.setImageResource(R.drawable.dot2);
                        indicatorDot2.setImageResource(R.drawable.dot2);
                        indicatorDot3.setImageResource(R.drawable.dot1);
                        indicatorDot4.setImageResource(R.drawable.dot2);
                        adContainer.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        flatNextButton.setVisibility(View.VISIBLE);
                    } else {
                        slideLayout2.setVisibility(View.GONE);
                        slideLayout4.setVisibility(View.VISIBLE);
                        nextButton.setText(R.string.start);
                        flatNextButton.setText(R.string.continue_txt);
                        // Joins the slide-4 description, a space, the stored price and the
                        // per-week string, with no separator added between price and suffix.
                        // Example: "Try" + " " + "2.99" + "/week" gives "Try 2.99/week".
                        introDesc4.setText(getString(R.string.intro_des_slide4) + " " + appPrefs.getIntroWeeklyPrice() + getString(R.string.per_week));
                        AnalyticsLogger.logEvent(this, "onboarding_screen_next_btn");
                        AnalyticsLogger.logEvent(this, "view_intro_4");
                        skipButton.setVisibility(View.GONE);
                        indicatorDot1.setImageResource(R.drawable.dot2);
                        indicatorDot2.setImageResource(R.drawable.dot2);
                        indicatorDot3.setImageResource(R.drawable.dot2);
                        indicatorDot4.setImageResource(R.drawable.dot1);
                        adContainer.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        flatNextButton.setVisibility(View.VISIBLE);
                    }

                } else if (slideLayout3.isShown()) {
                    slideLayout3.setVisibility(View.GONE);
                    slideLayout4.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.start);
                    flatNextButton.setText(R.string.continue_txt);
                    AnalyticsLogger.logEvent(this, "onboarding_screen_next_btn");
                    AnalyticsLogger.logEvent(this, "view_intro_4");
                    skipButton.setVisibility(View.GONE);
                    indicatorDot1.setImageResource(R.drawable.dot2);
                    indicatorDot2.setImageResource(R.drawable.dot2);
                    indicatorDot3.setImageResource(R.drawable.dot2);
                    indicatorDot4.setImageResource(R.drawable.dot1);
                    adContainer.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    flatNextButton.setVisibility(View.VISIBLE);

                } else if (slideLayout4.isShown()) {

                    // On the last slide this button does not navigate directly; the interstitial
                    // manager shows its ad and then calls openAddRemoteActivity.
                    AnalyticsLogger.logEvent(this, "onboarding_screen_go_btn");
                        InterstitialAdManager.getInstance().showInterstitial(this, this::openAddRemoteActivity);
                }
            }


        // The flat Next button walks through all four slides in order. On slide 2 it does not read
        // isShowIntro3, and on slide 4 it opens the add-remote screen without an interstitial.
        if (id == R.id.btn_flat_next) {
            if (slideLayout1.isShown()) {
                slideLayout1.setVisibility(View.GONE);
                slideLayout2.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next);
                flatNextButton.setText(R.string.next);
                AnalyticsLogger.logEvent(this, "onboarding_screen_next_btn");
                AnalyticsLogger.logEvent(this, "view_intro_2");
                skipButton.setVisibility(View.GONE);
                indicatorDot1.setImageResource(R.drawable.dot2);
                indicatorDot2.setImageResource(R.drawable.dot1);
                indicatorDot3.setImageResource(R.drawable.dot2);
                indicatorDot4.setImageResource(R.drawable.dot2);
                adContainer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                flatNextButton.setVisibility(View.GONE);
            } else if (slideLayout2.isShown()) {
                slideLayout2.setVisibility(View.GONE);
                slideLayout3.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next);
                flatNextButton.setText(R.string.next);
                AnalyticsLogger.logEvent(this, "onboarding_screen_next_btn");
                AnalyticsLogger.logEvent(this, "view_intro_3");
                skipButton.setVisibility(View.GONE);
                indicatorDot1.setImageResource(R.drawable.dot2);
                indicatorDot2.setImageResource(R.drawable.dot2);
                indicatorDot3.setImageResource(R.drawable.dot1);
                indicatorDot4.setImageResource(R.drawable.dot2);
                adContainer.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                flatNextButton.setVisibility(View.VISIBLE);
            } else if (slideLayout3.isShown()) {
                slideLayout3.setVisibility(View.GONE);
                slideLayout4.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.start);
                flatNextButton.setText(R.string.continue_txt);
                // Builds the slide-4 price text the same way as the jump from slide 2 in the
                // rounded-button branch.
                introDesc4.setText(getString(R.string.intro_des_slide4) + " " + appPrefs.getIntroWeeklyPrice() + getString(R.string.per_week));
                AnalyticsLogger.logEvent(this, "onboarding_screen_next_btn");
                AnalyticsLogger.logEvent(this, "view_intro_4");
                skipButton.setVisibility(View.GONE);
                indicatorDot1.setImageResource(R.drawable.dot2);
                indicatorDot2.setImageResource(R.drawable.dot2);
                indicatorDot3.setImageResource(R.drawable.dot2);
                indicatorDot4.setImageResource(R.drawable.dot1);
                adContainer.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                flatNextButton.setVisibility(View.VISIBLE);

            } else if (slideLayout4.isShown()) {
                Intent intent = new Intent(How_to_use_Act.this, Berry_AddRemoteActivity.class);
                startActivity(intent);
                finish();
            }
        }



    }

    /**
     * Reloads every static string from resources so a locale change shows in the new language.
     * Whatever slide is showing, both Next buttons return to the "next" label and introDesc4 gets
     * the plain description without the price.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        nextButton.setText(R.string.next);
        flatNextButton.setText(R.string.next);
        skipButton.setText(R.string.skip);
        introTitle1.setText(R.string.intro_title_slide1);
        introTitle2.setText(R.string.intro_title_slide2);
        introTitle3.setText(R.string.intro_title_slide3);
        introTitle4.setText(R.string.intro_title_slide4);
        introDesc1.setText(R.string.intro_des_slide1);
        introDesc2.setText(R.string.intro_des_slide2);
        introDesc3.setText(R.string.intro_des_slide3);
        introDesc4.setText(R.string.intro_des_slide4);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters here: prefs before bindViews, views before listeners, and setLanguage
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // picks up its attributes.
        setTheme(R.style.launcher_Setting);
        setContentView(R.layout.activity_how_to_use);


        // Must come before bindViews, which reads isShowIntro3 from it.
        appPrefs = AppPrefs.getInstance(this);
        bindViews();

        // The BillingManager is kept in a field; the PurchaseManager is built with this activity
        // as its callback and not stored.
        billing = new BillingManager(this, this);
        new PurchaseManager(this, this);
        bindClickListeners();
        AnalyticsLogger.logEvent(this, "onboarding_screen_showed");
        AnalyticsLogger.logEvent(this, "view_intro_1");

        // The call-to-action button may be missing from the layout. Color.parseColor throws
        // IllegalArgumentException if the stored color string cannot be parsed.
        Button ctaBtn = findViewById(R.id.ad_call_to_action);
        if (ctaBtn != null) {
            GradientDrawable ctaDrawable = new GradientDrawable();
            int nativeAdsColor = Color.parseColor(appPrefs.getNativeAdsColor());
            ctaDrawable.setColor(nativeAdsColor);
            ctaBtn.setBackground(ctaDrawable);
        }

        String nativeAdIntro = getString(R.string.nativeAdIdIntro);


        // Fills adContainer with a native ad, passing hideAdOnLastSlides and doNothing as the
        // loader's two callbacks.
        new NativeAdLoader().loadNativeAd(How_to_use_Act.this, adContainer,
                nativeAdIntro, true, this::hideAdOnLastSlides, How_to_use_Act::doNothing);

        // Runs last because setLanguage calls onConfigurationChanged, which writes to views bound
        // earlier.
        LocaleStore store = LocaleStore.getInstance(this);
        setLanguage(store.getLanguageCode());

    }

    /**
     * Sets the language code as the locale on the resources' Configuration object, which is
     * changed in place and then applied with updateConfiguration. It then calls
     * onConfigurationChanged directly so the texts reload without the system sending a
     * configuration change.
     */
    public void setLanguage(String language) {
        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;

        resources.updateConfiguration(config, displayMetrics);


        onConfigurationChanged(config);
    }

    /**
     * A no-op passed to the native ad loader as its second callback.
     */
    private static void doNothing() {

    }

    /**
     * Only delegates to the superclass; no locale is applied to the base context here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

}
