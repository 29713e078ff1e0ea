package caltavo.universal.smart.tv.remote.control.Acts;

import android.os.Bundle;

import app.ads.InterstitialAdManager;
import base.BaseActivity;

/**
 * The launcher: starts the ads.
 */
public class Berry_Splash extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAdManager.getInstance().initialize(this, isLoaded -> { });
    }
}
