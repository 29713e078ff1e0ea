/*
 * Keeps the app's settings in one private SharedPreferences file through a lazily created
 * singleton whose typed getters and setters each read or write one key. The preferences handle is
 * static and shared, so the Context given to getInstance matters only when the handle is first
 * opened. Each getter returns a hard-coded default until a setter has stored a value under the
 * same key string, and that key does not always match the method names. Setters using commit write
 * to disk before returning; those using apply return first and write later.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;

import caltavo.universal.smart.tv.remote.control.R;

public class AppPrefs {
    /**
     * The one shared instance, built by getInstance.
     */
    public static AppPrefs instance;
    /**
     * Static, so it outlives any single instance; the constructor opens the file only while this
     * is still null.
     */
    private static SharedPreferences preferences;

    private AppPrefs(Context context) {
        if (preferences == null) {
            // The file name comes from the app_name string resource; MODE_PRIVATE limits access to
            // this app.
            preferences = context.getSharedPreferences(context.getString(R.string.app_name),
                    Context.MODE_PRIVATE);
        }
    }

    public static AppPrefs getInstance(Context context) {
        // Builds a new instance when either the instance or the preferences handle is null;
        // otherwise the Context argument is ignored and the existing instance is returned.
        if (instance == null || preferences == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public String getNativeAdsColor() {
        // Defaults to the colour string #4690F9; a stored value is returned as saved, with no
        // format check.
        return preferences.getString("native_ads_color", "#4690F9");
    }

    public void setRuleInter(String string) {
        // Committed under rule_inter; getRuleInter returns "1" until this has run.
        preferences.edit().putString("rule_inter", string).commit();
    }

    public void setSavedDevice(String string) {
        // Saved under the key setSavedDevice, which getSavedDevice reads back.
        preferences.edit().putString("setSavedDevice", string).apply();
    }

    public String getPrivacyPolicyLink() {
        // Returns an empty string until setPrivacyPolicyLink stores a link.
        return preferences.getString("privacy_policy_link", "");
    }

    public void setShowIntroTwice(boolean show_intro_twice) {
        // Stored with apply; isShowIntroTwice reads true until this has stored false.
        preferences.edit().putBoolean("show_intro_twice", show_intro_twice).apply();
    }

    public int getProScreenNumber() {
        // Returns 2 until setProScreenNumber stores another value.
        return preferences.getInt("setProScreenNumber", 2);
    }

    public void setUserActionCounter(int value) {
        // ExitDialog writes 0 here on reset, while an unset counter reads as 1, so the two states
        // stay distinguishable.
        preferences.edit().putInt("setUserActionCounter", value).commit();
    }

    public String getRuleInter() {
        return preferences.getString("rule_inter", "1");
    }

    public void setVibration(boolean vibration) {
        // The key is getVibration even though this is the setter; isVibration reads the same key.
        preferences.edit().putBoolean("getVibration", vibration).commit();
    }

    public String getSavedDevice() {
        return preferences.getString("setSavedDevice", "1.1.1.1");
    }

    public void setWeeklyPrice(String weeklyPrice) {
        preferences.edit().putString("setWeeklyPrice", weeklyPrice).apply();
    }

    public boolean isShowIntroTwice() {
        return preferences.getBoolean("show_intro_twice", true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean("is_first_time", firstTime).commit();
    }

    public int getUserActionCounter() {
        return preferences.getInt("setUserActionCounter", 1);
    }

    public void setBluetoothPermissionDeniedCounter(int value) {
        // Shares its key with getBluetoothPermissionDeniedCounter, which returns 1 while nothing
        // is stored.
        preferences.edit().putInt("bluetoothPermissionDeniedCounter", value).commit();
    }

    public boolean isVibration() {
        // false until setVibration(true) has been stored.
        return preferences.getBoolean("getVibration", false);
    }

    public String getWeeklyPrice() {
        // Prices are kept as display strings, currency symbol included; weekly falls back to
        // $4.99, while annual, monthly and intro weekly fall back to empty strings.
        return preferences.getString("setWeeklyPrice", "$4.99");
    }

    public boolean isFirstTime() {
        // A fresh install reads true until setFirstTime(false) is committed.
        return preferences.getBoolean("is_first_time", true);
    }

    public int getBluetoothPermissionDeniedCounter() {
        return preferences.getInt("bluetoothPermissionDeniedCounter", 1);
    }

    public void setAnnuallyPrice(String annuallyPrice) {
        preferences.edit().putString("setAnnuallyPrice", annuallyPrice).apply();
    }

    public void setAppPurchased(boolean appPurchased) {
        // Independent of setAppPurchasedForever; each flag has its own key and both default to
        // false.
        preferences.edit().putBoolean("setAppPurchased", appPurchased).apply();
    }

    public void setAppPurchasedForever(boolean appPurchasedForever) {
        preferences.edit().putBoolean("setAppPurchasedForever", appPurchasedForever).apply();
    }

    public void setBaseUrl(String base_url) {
        preferences.edit().putString("base_url", base_url).commit();
    }

    public void setCurrentVersion(int current_version) {
        preferences.edit().putInt("current_version", current_version).commit();
    }

    public void setDestinationEmailFeedback(String destination_emailFeedback) {
        preferences.edit().putString("destination_email_feedback", destination_emailFeedback).commit();
    }

    public void setDistanceTimeShowDialogAdLoading(int distance_time_show_dialog_ad_loading) {
        // Stored as given and returned as given by its getter, which defaults to 1000.
        preferences.edit().putInt("distance_time_show_dialog_ad_loading", distance_time_show_dialog_ad_loading).commit();
    }

    public void setDistanceTimeShowOtherAds(int distance_time_show_other_ads) {
        // Stored as given; getDistanceTimeShowOtherAds multiplies it by 1000 on read.
        preferences.edit().putInt("distance_time_show_other_ads", distance_time_show_other_ads).commit();
    }

    public void setDistanceTimeShowSameAds(int distance_time_show_same_ads) {
        // Stored and read back unscaled, unlike the other-ads interval.
        preferences.edit().putInt("distance_time_show_same_ads", distance_time_show_same_ads).commit();
    }

    public void setFirebaseAdCounter(int setFirebaseAdCounter) {
        preferences.edit().putInt("setFirebaseAdCounter", setFirebaseAdCounter).commit();
    }

    public void setFirebaseUserActionCounter(int value) {
        // Kept under FirebaseUserActionCounter, a key separate from setUserActionCounter; both
        // counters read 1 when unset.
        preferences.edit().putInt("FirebaseUserActionCounter", value).commit();
    }

    public void setIntroWeeklyPrice(String introWeeklyPrice) {
        preferences.edit().putString("IntroWeeklyPrice", introWeeklyPrice).apply();
    }

    public void setIsAppPro(boolean isAppPro) {
        // Written with commit; isAppPro defaults to true, the reverse of the purchase flags, which
        // default to false.
        preferences.edit().putBoolean("setIsAppPro", isAppPro).commit();
    }

    public void setIsDashboardAdMustOrCounter(boolean isDashboardAdMustOrCounter) {
        preferences.edit().putBoolean("setIsDashboardAdMustOrCounter", isDashboardAdMustOrCounter).apply();
    }

    public String getAnnuallyPrice() {
        return preferences.getString("setAnnuallyPrice", "");
    }

    public void setIsLanguageDialogShow(boolean isLanguageDialogShow) {
        preferences.edit().putBoolean("setIsLanguageDialogShow", isLanguageDialogShow).apply();
    }

    public boolean isAppPurchased() {
        return preferences.getBoolean("setAppPurchased", false);
    }

    public void setIsNativeAdShow(boolean isNativeAdShow) {
        // Writes the key getIsNativeAdShow; setIsShowAd likewise writes the key getIsShowAd.
        preferences.edit().putBoolean("getIsNativeAdShow", isNativeAdShow).commit();
    }

    public boolean isAppPurchasedForever() {
        return preferences.getBoolean("setAppPurchasedForever", false);
    }

    public void setIsPasswordConnected(boolean isPasswordConnected) {
        preferences.edit().putBoolean("setIsPasswordConnected", isPasswordConnected).commit();
    }

    public String getDestinationEmailFeedback() {
        // Returns the built-in address until setDestinationEmailFeedback stores another one.
        return preferences.getString("destination_email_feedback", "feedback@support.example");
    }

    public void setIsShowAd(boolean isShowAd) {
        preferences.edit().putBoolean("getIsShowAd", isShowAd).commit();
    }

    public int getDistanceTimeShowDialogAdLoading() {
        return preferences.getInt("distance_time_show_dialog_ad_loading", 1000);
    }

    public void setShowBannerAds(boolean is_show_banner_ads) {
        preferences.edit().putBoolean("is_show_banner_ads", is_show_banner_ads).commit();
    }

    public int getDistanceTimeShowOtherAds() {
        // Scales the stored number by 1000: the default 30 gives 30000 and a stored 45 gives
        // 45000; stored values above 2147483 overflow int and wrap.
        return preferences.getInt("distance_time_show_other_ads", 30) * 1000;
    }

    public void setShowInterAds(boolean is_show_inter_ads) {
        preferences.edit().putBoolean("is_show_inter_ads", is_show_inter_ads).commit();
    }

    public int getDistanceTimeShowSameAds() {
        // Returned unscaled, so storing 30 here gives 30 while storing 30 through
        // setDistanceTimeShowOtherAds gives 30000.
        return preferences.getInt("distance_time_show_same_ads", 30000);
    }

    public void setShowInterBackActivity(boolean is_show_inter_back_activity) {
        preferences.edit().putBoolean("is_show_inter_back_activity", is_show_inter_back_activity).commit();
    }

    public int getFirebaseUserActionCounter() {
        return preferences.getInt("FirebaseUserActionCounter", 1);
    }

    public void setShowInterByClick(boolean is_show_inter_by_click) {
        preferences.edit().putBoolean("is_show_inter_by_click", is_show_inter_by_click).commit();
    }

    public String getIntroWeeklyPrice() {
        return preferences.getString("IntroWeeklyPrice", "");
    }

    public void setShowInterByTime(boolean is_show_inter_by_time) {
        preferences.edit().putBoolean("is_show_inter_by_time", is_show_inter_by_time).commit();
    }

    public boolean isAppPro() {
        // Defaults to true, so the app reads as pro until setIsAppPro(false) is committed.
        return preferences.getBoolean("setIsAppPro", true);
    }

    public void setShowInterSplashAds(boolean is_show_inter_splash_ads) {
        preferences.edit().putBoolean("is_show_inter_splash_ads", is_show_inter_splash_ads).commit();
    }

    public boolean isDashboardAdMustOrCounter() {
        return preferences.getBoolean("setIsDashboardAdMustOrCounter", true);
    }

    public void setShowIntro3(boolean showIntro3) {
        preferences.edit().putBoolean("IsShowIntro3", showIntro3).commit();
    }

    public boolean isLanguageDialogShow() {
        // Defaults to true until setIsLanguageDialogShow(false) is applied.
        return preferences.getBoolean("setIsLanguageDialogShow", true);
    }

    public void setShowLoadingAds(boolean is_show_loading_ads) {
        preferences.edit().putBoolean("is_show_loading_ads", is_show_loading_ads).commit();
    }

    public boolean isPasswordConnected() {
        // false until setIsPasswordConnected(true) is committed.
        return preferences.getBoolean("setIsPasswordConnected", false);
    }

    public void setShowMediumNativeLanguageAds(boolean is_show_medium_native_language_ads) {
        preferences.edit().putBoolean("is_show_medium_native_language_ads", is_show_medium_native_language_ads).commit();
    }

    public boolean isShowInterAds() {
        // Of the ad-display getters here, only isShowInterBackActivity defaults to false; the
        // others return true when unset.
        return preferences.getBoolean("is_show_inter_ads", true);
    }

    public void setShowNativeAds(boolean is_show_native_ads) {
        preferences.edit().putBoolean("is_show_native_ads", is_show_native_ads).commit();
    }

    public boolean isShowInterBackActivity() {
        return preferences.getBoolean("is_show_inter_back_activity", false);
    }

    public void setShowOpenAds(boolean is_show_open_ads) {
        preferences.edit().putBoolean("is_show_open_ads", is_show_open_ads).commit();
    }

    public boolean isShowInterSplashAds() {
        return preferences.getBoolean("is_show_inter_splash_ads", true);
    }

    public void setShowPremiumScreen(boolean isShowPremiumScreen) {
        preferences.edit().putBoolean("isShowPremiumScreen", isShowPremiumScreen).commit();
    }

    public boolean isShowIntro3() {
        // Reads the key IsShowIntro3, capitalised as setShowIntro3 writes it; defaults to true.
        return preferences.getBoolean("IsShowIntro3", true);
    }

    public void setShownRateUs(boolean isShownRateUs) {
        preferences.edit().putBoolean("isShownRateUs", isShownRateUs).commit();
    }

    public boolean isShowLoadingAds() {
        return preferences.getBoolean("is_show_loading_ads", true);
    }

    public void setLifeTimePrice(String lifeTimePrice) {
        preferences.edit().putString("setLifeTimePrice", lifeTimePrice).apply();
    }

    public boolean isShowNativeAds() {
        return preferences.getBoolean("is_show_native_ads", true);
    }

    public void setMaxAdClickEventCount(int max_ad_click_event_count_for_one_session_per_user) {
        // Key and getter share the long name; getMaxAdClickEventCount returns 5 when unset.
        preferences.edit().putInt("max_ad_click_event_count_for_one_session_per_user", max_ad_click_event_count_for_one_session_per_user).commit();
    }

    public boolean isShowOpenAds() {
        return preferences.getBoolean("is_show_open_ads", true);
    }

    public void setMaxTimeAtSplash(int max_time_at_splash) {
        // Stored as given; getMaxTimeAtSplash returns 7000 when unset.
        preferences.edit().putInt("max_time_at_splash", max_time_at_splash).commit();
    }

    public boolean isShowPremiumScreen() {
        return preferences.getBoolean("isShowPremiumScreen", true);
    }

    public void setMinimumVersion(int minimum_version) {
        preferences.edit().putInt("minimum_version", minimum_version).commit();
    }

    public boolean isShownRateUs() {
        // false until setShownRateUs(true) is committed.
        return preferences.getBoolean("isShownRateUs", false);
    }

    public void setMonthlyPrice(String monthlyPrice) {
        preferences.edit().putString("setMonthlyPrice", monthlyPrice).apply();
    }

    public int getMaxAdClickEventCount() {
        return preferences.getInt("max_ad_click_event_count_for_one_session_per_user", 5);
    }

    public void setNativeAdsColor(String native_ads_color) {
        preferences.edit().putString("native_ads_color", native_ads_color).commit();
    }

    public int getMaxTimeAtSplash() {
        return preferences.getInt("max_time_at_splash", 7000);
    }

    public void setNativeLanguageSize(String native_language_size) {
        preferences.edit().putString("native_language_size", native_language_size).commit();
    }

    public int getMinimumVersion() {
        // Returns 10 until setMinimumVersion stores another value.
        return preferences.getInt("minimum_version", 10);
    }

    public void setPrivacyPolicyLink(String privacy_policy_link) {
        preferences.edit().putString("privacy_policy_link", privacy_policy_link).commit();
    }

    public String getMonthlyPrice() {
        // Empty string until setMonthlyPrice has stored a price.
        return preferences.getString("setMonthlyPrice", "");
    }

    public void setProScreenNumber(int proScreenNumber) {
        // Committed, so the value is on disk before the call returns.
        preferences.edit().putInt("setProScreenNumber", proScreenNumber).commit();
    }

}
