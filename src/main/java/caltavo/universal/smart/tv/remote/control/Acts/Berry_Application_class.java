/*
 * Runs once when the app process starts, before any activity: it stores itself for getInstance,
 * sets up the locale store, creates the app-open ad manager, runs the startup initializer, then
 * starts the Adjust SDK in production mode.
 */
package caltavo.universal.smart.tv.remote.control.Acts;

import android.app.Application;

import caltavo.universal.smart.tv.remote.control.Berry_AdsManager.Berry_AppOpenManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import locale.LocaleStore;

import startup.StartupInitializer;

public class Berry_Application_class extends Application {
    Berry_AppOpenManager appOpenManager;

    /**
     * Null until onCreate assigns it, so getInstance returns null before that point.
     */
    private static Berry_Application_class instance;

    public static Berry_Application_class getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        LocaleStore.init(this);

        appOpenManager = new Berry_AppOpenManager(this);

        StartupInitializer.init(this);

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.WARN);

        Adjust.initSdk(config);
    }
}
