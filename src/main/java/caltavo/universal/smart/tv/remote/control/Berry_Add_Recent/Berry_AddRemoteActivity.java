/*
 * Hosts the main screen, where a three-tab bottom bar swaps a Remotes, Mirroring or Settings
 * fragment into one container and an interstitial ad is offered before each tab switch. On
 * creation it selects Remotes, may show the premium dialog, and compares the installed version
 * code against a stored minimum to force an update prompt. Back presses open an exit confirmation
 * instead of closing. Each resume may show a one-time rating dialog, logs whether an extra display
 * exists, and reapplies the stored language, which relabels the tab texts held in fields that
 * updateTabColors assigns.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Add_Recent;

import app.ads.NativeAdLoader;
import app.ads.InterstitialAdManager;
import app.remote.AppPrefs;
import app.remote.AppUtils;
import app.remote.AnalyticsLogger;
import app.premium.PremiumDialog;
import app.settings.SettingsFragment;
import app.settings.MirroringFragment;
import app.settings.RemotesFragment;
import locale.LocaleStore;
import locale.LocaleWrapper;
import base.BaseActivity;

import caltavo.universal.smart.tv.remote.control.R;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click listener for the bottom-bar cards; the empty-list callback from
 * RecentRemotesAdapter is accepted but ignored.
 */
public class Berry_AddRemoteActivity extends BaseActivity implements RecentRemotesAdapter.EmptyListListener, View.OnClickListener {

    /**
     * Static, so the flag is shared class-wide rather than per instance; onResume reads it to
     * decide whether the rating dialog may appear.
     */
    public static boolean ratingPending;
    private PremiumDialog vipDialog;
    private AppPrefs appPrefs;

    private CardView btnRemotes, btnMirroring, btnSettings;
    /**
     * Assigned in updateTabColors, not onCreate, and reused by onConfigurationChanged to reset the
     * labels.
     */
    private TextView txtRemotes, txtMirroring, txtSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote_berry);

        // Bottom navigation
        btnRemotes = findViewById(R.id.btn_nav_remotes);
        btnMirroring = findViewById(R.id.btn_nav_mirroring);
        btnSettings = findViewById(R.id.btn_nav_settings);

        // Premium handling
        appPrefs = AppPrefs.getInstance(this);
        // The dialog is shown below only when neither purchase flag is set and both the pro and
        // show-premium flags are true.
        vipDialog = new PremiumDialog(this);

        // Default Remotes tab on launch
        showTab(1);

        // Show VIP dialog if needed
        if (!appPrefs.isAppPurchased() && !appPrefs.isAppPurchasedForever() && appPrefs.isAppPro() && appPrefs.isShowPremiumScreen()) {
            if (vipDialog != null) {
                Log.d("Premium", "showing");
                vipDialog.show(this, false);
            }
        }

        // Tab clicks
        btnRemotes.setOnClickListener(this);
        btnMirroring.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        // Runs last, so a forced-update dialog can open over the premium dialog and the already
        // selected Remotes tab.
        checkForUpdate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_VIP) {
            AnalyticsLogger.logEvent(this, "main_screen_VIP_btn");
            if (vipDialog != null) vipDialog.show(this, false);

        } else if (id == R.id.btn_nav_remotes) {
            // The ad manager calls back with a boolean; whichever tab was tapped, the switch
            // happens inside that callback, so the tab changes only once the manager responds.
            InterstitialAdManager.getInstance().showInterstitial(this, closeAd -> showRemotesTab(closeAd));

        } else if (id == R.id.btn_nav_mirroring) {
            InterstitialAdManager.getInstance().showInterstitial(this, closeAd -> showMirroringTab(closeAd));

        } else if (id == R.id.btn_nav_settings) {
            InterstitialAdManager.getInstance().showInterstitial(this, closeAd -> showSettingsTab(closeAd));
        }
    }

    private void showRemotesTab(boolean adAction) {
        // A true value resets the stored user action counter to zero before the fragment is
        // swapped.
        if (adAction) appPrefs.setUserActionCounter(0);
        showTab(1);
    }

    private void showMirroringTab(boolean adAction) {
        if (adAction) appPrefs.setUserActionCounter(0);
        showTab(2);
    }

    private void showSettingsTab(boolean adAction) {
        if (adAction) appPrefs.setUserActionCounter(0);
        showTab(3);
    }

    /**
     * Tab numbers are 1 for Remotes and 2 for Mirroring, and any other value falls to Settings.
     * Each call replaces the container with a new fragment instance, so re-selecting the current
     * tab rebuilds it from scratch.
     */
    private void showTab(int tab) {
        updateTabColors(tab);
        switch (tab) {

            case 1: // Remotes
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, new RemotesFragment())
                        .commit();
                break;

            case 2: // Mirroring
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, new MirroringFragment())
                        .commit();
                break;
            default: // Settings
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, new SettingsFragment())
                        .commit();
                break;
        }
    }


    /**
     * Looks the icon and text views up again on every call, and stores the texts in fields so
     * later label updates can reach them.
     */
    private void updateTabColors(int selectedTab) {
        ImageView iconRemotes = findViewById(R.id.img_nav_remotes);
        ImageView iconMirroring = findViewById(R.id.img_nav_mirroring);
        ImageView iconSettings = findViewById(R.id.img_nav_settings);
        txtRemotes = findViewById(R.id.txt_nav_remotes);
        txtMirroring = findViewById(R.id.txt_nav_mirroring);
        txtSettings = findViewById(R.id.txt_nav_settings);


        // All three tabs are first painted inactive so that only the selected one ends up
        // highlighted, whichever tab was active before.
        iconRemotes.setBackground(getResources().getDrawable(R.drawable.ic_nav_remotes_non_active));
        iconMirroring.setBackground(getResources().getDrawable(R.drawable.ic_nav_mirroring_non_active));
        iconSettings.setBackground(getResources().getDrawable(R.drawable.ic_nav_settings_non_active));

        txtMirroring.setTextColor(getResources().getColor(R.color.tab_non_active_text));
        txtSettings.setTextColor(getResources().getColor(R.color.tab_non_active_text));
        txtRemotes.setTextColor(getResources().getColor(R.color.tab_non_active_text));

        switch (selectedTab) {
            case 1:
                iconRemotes.setBackground(getResources().getDrawable(R.drawable.ic_nav_remotes_active));
                txtRemotes.setTextColor(getResources().getColor(R.color.white));
                break;

            case 2:
                iconMirroring.setBackground(getResources().getDrawable(R.drawable.ic_nav_mirroring_active));
                txtMirroring.setTextColor(getResources().getColor(R.color.white));
                break;

            default:
                iconSettings.setBackground(getResources().getDrawable(R.drawable.ic_nav_settings_active));
                txtSettings.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    // --- Mirroring detection: any display besides the default one counts as mirroring ---
    private boolean isMirroringActive() {
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // A missing display service is treated as not mirroring; the result is only logged from
        // onResume and does not change the UI.
        if (displayManager == null) return false;
        Display[] displays = displayManager.getDisplays();
        for (Display display : displays) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) return true;
        }
        return false;
    }

    /**
     * Deliberately empty: an empty recent list triggers no action on this screen.
     */
    @Override
    public void onListEmpty() {
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; only the exit dialog's
        // confirm button finishes it.
        showExitDialog();
    }

    public void showExitDialog() {
        final Dialog dialog = new Dialog(Berry_AddRemoteActivity.this, R.style.Dialog_Style);
        try {
            // Any exception while setting the transparent background is swallowed so the dialog
            // still opens, just with its default background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        // The no-title feature has to be requested before setContentView, because the window
        // rejects feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_sheet);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button yes = dialog.findViewById(R.id.exit_yes);
        final Button no = dialog.findViewById(R.id.exit_no);
        FrameLayout adLayout = dialog.findViewById(R.id.adz_layout);
        NativeAdLoader nativeAdLoader = new NativeAdLoader();
        // A native ad is loaded into the sheet's ad container each time the exit dialog is built.
        nativeAdLoader.loadOtherNativeAd(this, adLayout,false);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismissing before finish ensures the dialog's window is gone before the activity
                // shuts down.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    public int getVersionCode() {
        // Stays 0 when the package lookup fails, which makes checkForUpdate prompt whenever the
        // stored minimum is positive.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void showRatingDialog() {
        final Dialog dialog = new Dialog(Berry_AddRemoteActivity.this, R.style.Dialog_Style);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_sheet);
        final Button submit = dialog.findViewById(R.id.submit);
        ImageView mintxt = dialog.findViewById(R.id.cancel_txt_id);
        final ScaleRatingBar bar = dialog.findViewById(R.id.rating_bar);
        // Five stars with a default of 5.0, so submitting without touching the bar takes the store
        // branch.
        bar.setNumStars(5);
        bar.setRating(5.0f);
        mintxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        bar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings of 3.0 or less relabel the button for feedback and higher ones for
                // rating; for example 3.0 gives feedback, while 3.5 or above gives the store
                // label.
                if (ratingBar.getRating() <= 3.0f) {
                    submit.setText(getResources().getString(R.string.feedback_section));
                } else {
                    submit.setText(getResources().getString(R.string.rate_us));
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the same 3.0 threshold as the label listener, so the button text always
                // matches the action taken.
                if (bar.getRating() <= 3.0f) {
                    String destinationEmail = appPrefs.getDestinationEmailFeedback();
                    // An empty stored address falls back to the address in string resources.
                    if (destinationEmail.isEmpty()) {
                        destinationEmail = getResources().getString(R.string.account_email);
                    }
                    // Builds the body as the current date string, manufacturer and model on
                    // separate lines, followed by a USER FEEDBACK header the user writes beneath.
                    String shareText = (new Date(System.currentTimeMillis())).toString() + "\n" + Build.MANUFACTURER + "\n" + Build.MODEL + "\n";
                    String userFeedback = "\nUSER FEEDBACK \n";
                    shareText += userFeedback;
                    Log.d("sharetext", shareText);
                    dialog.dismiss();
                    emailFeedback(destinationEmail, shareText);
                } else {
                    String appPackageName = getPackageName();
                    try {
                        // Tries the store app's market scheme first and falls back to the web
                        // listing only when no activity handles that scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    dialog.dismiss();
                }
            }
        });

        // Marked as shown before display, so a dismissal without rating still counts and onResume
        // will not reopen it.
        appPrefs.setShownRateUs(true);
        dialog.show();
    }

    /**
     * If the intent cannot be started, for example because the pinned mail package is not
     * installed, the user is told that something went wrong.
     */
    private void emailFeedback(String email, String str) {
        // Restricting the send intent to one package means no app chooser appears.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Acme Controller Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, str);
            intent.setPackage("com.google.android.gm");
            startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.opps_something_went_wrong));
        }
    }

    public void setLocale(String lang) {
        // The code string comes from LocaleStore in onResume, defaulting to English.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        // Called directly because updateConfiguration alone does not reach the activity's
        // override, which is what refreshes the tab labels.
        onConfigurationChanged(conf);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the saved locale before any resources are loaded for
        // this activity.
        super.attachBaseContext(LocaleWrapper.Companion.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Depends on updateTabColors having assigned these fields, which showTab(1) in onCreate
        // does before any resume.
        txtRemotes.setText(R.string.remotes);
        txtMirroring.setText(R.string.mirroring);
        txtSettings.setText(R.string.settings);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The rating dialog needs both the static pending flag and a stored not-yet-shown flag.
        if (ratingPending) {
            if (!appPrefs.isShownRateUs()) {
                showRatingDialog();
            }
        }
        if (isMirroringActive()) {
            Log.d("Mirroring", "Device is mirroring");
        } else {
            Log.d("Mirroring", "Device is not mirroring");
        }
        super.onResume();
        // Runs on every resume, so a language changed in Settings shows up on the tab labels as
        // soon as this screen returns.
        setLocale(LocaleStore.getString("lang", "en"));
    }

    public void checkForUpdate() {
        int currentAppVersion = getVersionCode();
        // Read through the static instance rather than the appPrefs field, since onCreate calls
        // this after that field is set.
        int newAppVersion = AppPrefs.instance.getMinimumVersion();
        Log.d("updateDialog", "current Version: " + currentAppVersion + " Minimum version: " + newAppVersion);
        // Equal or newer versions skip the prompt; for example a current code of 12 against a
        // minimum of 15 shows it, while 15 against 15 returns here.
        if (currentAppVersion >= newAppVersion) return;

        final Dialog dialog = new Dialog(Berry_AddRemoteActivity.this, R.style.Dialog_Style);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_sheet);
        // Neither back nor an outside tap closes the dialog, so the user must choose exit or
        // update.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = dialog.findViewById(R.id.titleText);
        TextView sv = dialog.findViewById(R.id.subTitleText);
        Button yes = dialog.findViewById(R.id.exit_yes);
        Button no = dialog.findViewById(R.id.exit_no);
        tv.setText(getString(R.string.update_available));
        sv.setText(getString(R.string.update_available_dec));
        // The exit sheet layout is reused with swapped roles: the yes button now exits the app and
        // the no button opens the store.
        yes.setText(getString(R.string.exit));
        no.setText(getString(R.string.update));
        FrameLayout adLayout = dialog.findViewById(R.id.adz_layout);
        NativeAdLoader nativeAdLoader = new NativeAdLoader();
        nativeAdLoader.loadOtherNativeAd(this, adLayout,false);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the web listing directly, with no market-scheme attempt, then dismisses
                // the dialog so the app stays usable on return.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
