package caltavo.universal.smart.tv.remote.control.Acts;

import android.content.Intent;
import android.os.Bundle;

import app.ads.InterstitialAdManager;
import base.BaseActivity;
import caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.Berry_AddRemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_localization.Berry_Select_Language;
import locale.LocaleStore;

/**
 * The launcher: starts the ads, then opens the language screen on the first run (until a language
 * has been chosen there), else the hub.
 */
public class Berry_Splash extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAdManager.getInstance().initialize(this, isLoaded -> { });
        if (LocaleStore.getBoolean("langUpdate", false)) {
            startActivity(new Intent(this, Berry_AddRemoteActivity.class));
        } else {
            startActivity(new Intent(this, Berry_Select_Language.class).putExtra("isFirstTime", true));
        }
        finish();
    }
}
