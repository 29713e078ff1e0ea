/*
 * Builds the settings screen, where each row either logs an analytics event and opens another
 * screen, dialog, store page or share sheet, or toggles a stored preference. onCreate gets the
 * shared AppPrefs instance and the premium dialog. onCreateView then finds the views, binds the
 * click handlers, watches billing events and starts loading a native ad. Each onResume reads the
 * stored language code and calls setLanguage, which updates the resource configuration and calls
 * onConfigurationChanged directly, so all labels are set again in the current language. The
 * feedback and rate dialogs both end in sendFeedbackEmail, which builds the same kind of date and
 * device header.
 */
package app.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import caltavo.universal.smart.tv.remote.control.Acts.How_to_use_Act;
import caltavo.universal.smart.tv.remote.control.Berry_localization.Berry_Select_Language;
import caltavo.universal.smart.tv.remote.control.R;

import com.willy.ratingbar.ScaleRatingBar;
import com.willy.ratingbar.BaseRatingBar;

import app.premium.PremiumDialog;

import locale.LocaleStore;

import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;
import app.remote.AppUtils;
import app.remote.BillingEvent;
import app.remote.BillingEventBus;

import app.ads.NativeAdLoader;

import host.HostActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Settings screen: binds each row to its action, hides the VIP row after a purchase, loads a
 * native ad, and relabels every text when the language changes. prefs and premiumDialog are
 * created in onCreate, which runs before onCreateView, so the click handlers may use them without
 * null checks.
 */
public class SettingsFragment extends Fragment {

    private PremiumDialog premiumDialog;
    private AppPrefs prefs;

    private LinearLayout vipButton;
    private LinearLayout vibrationButton;
    private LinearLayout languageButton;
    private LinearLayout howToUseButton;
    private LinearLayout privacyPolicyButton;
    private LinearLayout shareAppButton;
    private LinearLayout rateUsButton;
    private LinearLayout feedbackButton;
    private LinearLayout moreAppsButton;
    private LinearLayout exitAppButton;

    private ImageView vibrationToggle;

    private TextView titleText;
    private TextView languageText;
    private TextView vibrationText;
    private TextView howToUseText;
    private TextView privacyPolicyText;
    private TextView shareAppText;
    private TextView rateUsText;
    private TextView moreAppsText;
    private TextView feedbackText;
    private TextView exitAppText;
    private TextView seePlansText;
    private TextView premiumHeadingText;

    /**
     * Time in epoch milliseconds of the last share attempt; zero means no share has been tried
     * since this fragment was created, and shareApp uses it to ignore taps that come too close
     * together.
     */
    private long lastShareTime;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        vipButton = view.findViewById(R.id.btn_VIP);
        vibrationButton = view.findViewById(R.id.btn_vibration);
        languageButton = view.findViewById(R.id.btn_language);
        howToUseButton = view.findViewById(R.id.btn_how_to_use);
        privacyPolicyButton = view.findViewById(R.id.btn_privacy_policy);
        shareAppButton = view.findViewById(R.id.btn_share_app);
        rateUsButton = view.findViewById(R.id.btn_rate_us);
        feedbackButton = view.findViewById(R.id.btn_feedback);
        moreAppsButton = view.findViewById(R.id.btn_more_app);
        exitAppButton = view.findViewById(R.id.btn_exit_app);
        vibrationToggle = view.findViewById(R.id.vibration_toggle);
        // The icon shows the stored flag at the time the view is created; after that,
        // onVibrationClick keeps the icon and the stored flag in step.
        vibrationToggle.setImageResource(prefs.isVibration() ? R.drawable.vibration_on : R.drawable.vibration_off);
        // Either purchase flag is enough to hide the VIP row; the billing observer below also
        // hides it if a purchase completes while this view is shown.
        if (prefs.isAppPurchased() || prefs.isAppPurchasedForever()) vipButton.setVisibility(View.GONE);
        titleText = view.findViewById(R.id.txt_title);
        languageText = view.findViewById(R.id.lng_txt);
        vibrationText = view.findViewById(R.id.vib_txt);
        howToUseText = view.findViewById(R.id.info_txt);
        privacyPolicyText = view.findViewById(R.id.privacy_policy_txt);
        shareAppText = view.findViewById(R.id.share_app_txt);
        rateUsText = view.findViewById(R.id.rate_us_txt);
        moreAppsText = view.findViewById(R.id.more_apps_txt);
        feedbackText = view.findViewById(R.id.feedback_txt);
        exitAppText = view.findViewById(R.id.exit_app_txt);
        seePlansText = view.findViewById(R.id.txt_see_plan);
        premiumHeadingText = view.findViewById(R.id.txt_premium_heading);

        // Each bind method only attaches a listener to a row found above, so they can run in any
        // order, but they must run after the findViewById calls or they would hit null rows.
        bindVipClick();
        bindVibrationClick();
        bindLanguageClick();
        bindHowToUseClick();
        bindPrivacyClick();
        bindShareClick();
        bindRateClick();
        bindFeedbackClick();
        bindMoreAppsClick();
        bindExitClick();

        // hide the VIP entry once a purchase has gone through
        BillingEventBus.Companion.getInstance().observe(
                getViewLifecycleOwner(),
                billingEvent -> {
                    // String.matches treats the purchased status as a regular expression and needs
                    // the whole event status to match it; the observer is tied to the view's
                    // lifecycle owner, not the fragment's, so it stops with the view.
                    if (billingEvent.getStatus().matches(
                            BillingEvent.PURCHASED_SUCCESSFULLY.getStatus()
                    )) {
                        vipButton.setVisibility(View.GONE);
                    }
                }
        );

        //Native ads
        Button ctButton = view.findViewById(R.id.ad_call_to_action);
        if (ctButton != null) {
            GradientDrawable shape = new GradientDrawable();
            // Color.parseColor throws IllegalArgumentException if the stored color string cannot
            // be parsed, so the stored value must be a valid color such as "#RRGGBB".
            shape.setColor(Color.parseColor(prefs.getNativeAdsColor()));
            ctButton.setBackground(shape);
        }
        // The cast needs the host activity to be a HostActivity; the two callbacks point to the
        // empty static methods below, so loading or failing to load causes nothing else on this
        // screen.
        new NativeAdLoader().loadNativeAd(
                (HostActivity) requireActivity(),
                view.findViewById(R.id.native_ad_layout),
                getString(R.string.nativeAdIdSetting),
                false,
                () -> onAdLoaded(),
                () -> onAdFailed()
        );

        return view;
    }

    private static void onAdFailed() {
    }

    private static void onAdLoaded() {
    }

    private void bindVipClick() {
        vipButton.setOnClickListener(v -> {
            AnalyticsLogger.logEvent(
                    requireActivity(), "main_screen_VIP_btn"
            );
            // premiumDialog is created in onCreate, so this check only fails before that has run.
            if (premiumDialog != null){
                premiumDialog.show((HostActivity) requireActivity(), false);
            }
        });
    }
    private void bindVibrationClick() {
        vibrationButton.setOnClickListener(v -> onVibrationClick());
    }
    private void bindLanguageClick() {
        languageButton.setOnClickListener(v -> onLanguageClick());
    }
    private void bindMoreAppsClick() {
        moreAppsButton.setOnClickListener(this::onMoreAppsClick);
    }
    private void bindFeedbackClick() {
        feedbackButton.setOnClickListener(this::onFeedbackClick);
    }
    private void bindExitClick() {
        exitAppButton.setOnClickListener(this::onExitClick);
    }
    private void bindHowToUseClick() {
        howToUseButton.setOnClickListener(this::onHowToUseClick);
    }
    private void bindShareClick() {
        shareAppButton.setOnClickListener(this::onShareClick);
    }
    private void bindRateClick() {
        rateUsButton.setOnClickListener(this::onRateClick);
    }
    private void bindPrivacyClick() {
        privacyPolicyButton.setOnClickListener(this::onPrivacyClick);
    }

    private void onPrivacyClick(View v) {
        AnalyticsLogger.logEvent(
                requireActivity(), "settings_screen_privacy_btn"
        );
        // If no policy link is stored, the built-in default address is used; startActivity is not
        // guarded here, so a device with no app for the URL would throw.
        String privacyLink = prefs.getPrivacyPolicyLink();
        if (privacyLink.isEmpty()){
            privacyLink = "https://privacy.example/privacy_policy.html";
        }
        startActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse(privacyLink)
        ));
    }

    private void onRateClick(View v) {
        AnalyticsLogger.logEvent(
                requireActivity(), "settings_screen_rateus_btn"
        );
        showRateDialog();
    }

    private void onShareClick(View v) {
        AnalyticsLogger.logEvent(
                requireActivity(), "settings_screen_shareapp_btn"
        );
        shareApp();
    }

    private void onFeedbackClick(View v) {
        AnalyticsLogger.logEvent(
                requireActivity(), "add_remote_screen_feedback_btn"
        );
        showFeedbackDialog();
    }

    private void onHowToUseClick(View v) {
        AnalyticsLogger.logEvent(
                requireActivity(), "settings_screen_how_to_use_btn"
        );
        // The "from" extra is set to "other" for the opened screen to read.
        startActivity(new Intent(
                requireActivity(),
                How_to_use_Act.class
        ).putExtra("from", "other"));
    }

    private void onExitClick(View v) {
        showExitDialog();
    }

    private void onMoreAppsClick(View v) {
        AnalyticsLogger.logEvent(
                requireActivity(), "settings_screen_moreapps_btn"
        );
        openMoreApps();
    }

    private void onLanguageClick() {
        AnalyticsLogger.logEvent(
                requireActivity(), "settings_screen_language_btn"
        );
        startActivity(new Intent(
                requireActivity(),
                Berry_Select_Language.class
        ));
    }

    private void onVibrationClick() {
        AnalyticsLogger.logEvent(
                requireActivity(), "settings_screen_vibration_btn"
        );
        // The flag is read from AppPrefs each time, and the icon and stored value are switched
        // together. For example, if it is stored as true, the icon becomes vibration_off and false
        // is saved; the next tap reverses both.
        if (AppPrefs.getInstance(
                requireActivity()
        ).isVibration()){
            vibrationToggle.setImageResource(R.drawable.vibration_off);
            AppPrefs.getInstance(
                    requireActivity()
            ).setVibration(false);
        } else {
            vibrationToggle.setImageResource(R.drawable.vibration_on);
            AppPrefs.getInstance(
                    requireActivity()
            ).setVibration(true);
        }
    }


    private void showFeedbackDialog() {
        // The dialog is built fresh on every tap, so no text typed earlier is carried over.
        final Dialog dialog = new Dialog(requireActivity(), R.style.Dialog_Style);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {

        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it; only the cancel icon or a started send dismisses
        // the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.feedback_sheet);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final EditText text = dialog.findViewById(R.id.feedback_et);
        final Button submit = dialog.findViewById(R.id.submit);
        ImageView cancel = dialog.findViewById(R.id.cancel_txt_id);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Input made only of spaces counts as empty after trim, so the toast is shown and
                // nothing is sent.
                if (TextUtils.isEmpty(text.getText().toString().trim())) {
                    AppUtils.showToast(requireActivity(), getString(R.string.enter_brand_name));
                    return;
                }
                // An empty stored address falls back to the account_email string resource.
                String destemail = prefs.getDestinationEmailFeedback();
                if (destemail.isEmpty()) {
                    destemail = getResources().getString(R.string.account_email);
                }
                if (text.getText().toString().isEmpty()) {
                    Toast.makeText(requireActivity(), R.string.add_feedback, Toast.LENGTH_SHORT).show();
                } else {
                    // The message is the address, then the date, maker and model, then the typed
                    // text. For example: "<address>\n<date>\n<maker>\n<model>\n\nUSER FEEDBACK
                    // \n<text>".
                    String shareText = "";

                    String currentDateTimeString = new Date(System.currentTimeMillis()).toString();
                    shareText += currentDateTimeString + "\n";
                    shareText += Build.MANUFACTURER + "\n";
                    shareText += Build.MODEL + "\n";

                    shareText = destemail + "\n" + shareText;
                    if (!text.getText().toString().isEmpty()) {
                        shareText += "\nUSER FEEDBACK \n";
                        shareText += text.getText().toString();
                    }
                    android.util.Log.d("sharetext", shareText);

                    // The dialog closes only when the send intent was started; if it failed, the
                    // dialog stays open with the typed text so the user can try again.
                    if (sendFeedbackEmail(requireActivity(), destemail, shareText)) {
                        dialog.dismiss();
                        AppUtils.showToast(requireActivity(), "Submitted");
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns true once startActivity returns without throwing, which means the mail app was
     * opened, not that anything was sent. Any exception, including ActivityNotFoundException,
     * shows a toast and returns false; context is used only for that toast.
     */
    private boolean sendFeedbackEmail(Context context, String destemail, String shareText) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // EXTRA_EMAIL takes an array of recipients, here just the one address.
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{destemail});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Remote App Feedback");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Limits the send to one mail app. If it is not installed, nothing opens and the user
            // is told so.
            sendIntent.setPackage("com.google.android.gm");
            startActivity(sendIntent);
            return true;
        } catch (Exception i) {
            AppUtils.showToast(context, getString(R.string.opps_something_went_wrong));
            return false;
        }
    }

    public void showExitDialog() {
        // Unlike the feedback dialog, this one keeps the default cancelable behavior, so back or
        // an outside tap closes it like the "no" button.
        final Dialog dialog = new Dialog(requireActivity(), R.style.Dialog_Style);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch( Exception e){ }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_sheet);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button exit_yes = dialog.findViewById(R.id.exit_yes);
        Button exit_no = dialog.findViewById(R.id.exit_no);

        // A second native ad is loaded into the exit dialog's own container each time the dialog
        // is built.
        NativeAdLoader n = new NativeAdLoader();
        n.loadOtherNativeAd(
                (HostActivity) requireActivity(),
                dialog.findViewById(R.id.adz_layout),
                false);

        exit_no.setOnClickListener(new View.OnClickListener() {//close the dialog and stay in the main window
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        exit_yes.setOnClickListener(new View.OnClickListener() {//finish the host activity
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This finishes the activity that hosts this fragment, not only the fragment.
                requireActivity().finish();
            }
        });

        dialog.show();
    }


    public void openMoreApps() {

        try {
            // The market: scheme is tried first. If no app handles it, the same search opens as a
            // web page; that second startActivity is not caught.
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + getResources().getString(R.string.account_name))));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" +
                    getResources().getString(R.string.account_name))));
        }
    }


    public void showRateDialog() {

        // The dialog starts at 5 of 5 stars. The button text comes from the layout until the
        // rating changes, after which the listener below sets it.
        final Dialog dialog = new Dialog(requireContext(), R.style.Dialog_Style);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch( Exception e){ }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_sheet);

        final Button rate = dialog.findViewById(R.id.submit);
        final ImageView cancel = dialog.findViewById(R.id.cancel_txt_id);

        final ScaleRatingBar ratingBar = dialog.findViewById(R.id.rating_bar);
        ratingBar.setNumStars(5);
        ratingBar.setRating(5);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // low ratings turn the button into a feedback action
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                // The cut-off is inclusive: a rating of 3 switches the button to feedback_section,
                // while 4 switches it back to rate_us.
                if (ratingBar.getRating() <= 3) {
                    rate.setText(getResources().getString(R.string.feedback_section));
                } else
                    rate.setText(getResources().getString(R.string.rate_us));
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same cut-off chooses the action, so what the button does always matches the
                // label the listener set.
                if (ratingBar.getRating() <= 3) {
                    String destemail = prefs.getDestinationEmailFeedback();
                    if (destemail.isEmpty()) {
                        destemail = getResources().getString(R.string.account_email);
                    }
                    // This path sends only the date and device header with an empty feedback
                    // section; unlike the feedback dialog, no user text is collected here.
                    String shareText = "";
                    String currentDateTimeString = new Date(System.currentTimeMillis()).toString();
                    shareText += currentDateTimeString + "\n";
                    shareText += Build.MANUFACTURER + "\n";
                    shareText += Build.MODEL + "\n";
                    shareText += "\nUSER FEEDBACK \n";
                    android.util.Log.d("sharetext", shareText);
                    // The dialog is dismissed before the send is tried, so if the mail app is
                    // missing, the user sees only the toast from sendFeedbackEmail.
                    dialog.dismiss();
                    sendFeedbackEmail(getActivity(), destemail, shareText);
                } else {
                    // The store's details page for this app's own package opens; if no app handles
                    // market:, the web address is used instead, unguarded.
                    String package_name = requireActivity().getPackageName();
                    try {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                        + package_name)));
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public void setLanguage(String language) {
        // The language code, such as "en", becomes the Locale whose strings getResources returns
        // from then on.
        Locale myLocale = new Locale(language); //Set Selected Locale
        Resources resources = getResources(); //get resources
        DisplayMetrics displayMetrics = resources.getDisplayMetrics(); //get displaymetrics
        Configuration configuration = resources.getConfiguration(); //get configuration
        configuration.locale = myLocale; //set the selected locale
        // Changing the shared Resources configuration affects string lookups from this context
        // afterwards; onConfigurationChanged is then called directly so the visible labels are set
        // again.
        resources.updateConfiguration(configuration, displayMetrics);
        onConfigurationChanged(configuration);
    }

     public void shareApp() {
        // ignore repeated taps within a second
        if (lastShareTime != 0 && secondsSince(lastShareTime) < 1)
            return;
        try {
            // The time is recorded before the intent is built, so even a share that throws starts
            // a new one-second window.
            lastShareTime = Calendar.getInstance().getTimeInMillis();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "\n" + "Let me recommend you this application" + "\n\n";
            shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName() + "\n\n";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " App");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // A chooser is always shown, so the user picks the target app each time.
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_chooser)));

        } catch (Exception e) {
            // Any exception while sharing is caught here, and no message is shown.
            e.toString();
        }
    }

    /**
     * Truncates toward zero when converting milliseconds to seconds. If the clock goes back, diff
     * is negative and the result is below 1, so shares stay blocked until the clock passes the
     * stored time again.
     */
    private int secondsSince(Long t) {
        long now = Calendar.getInstance().getTimeInMillis();
        long diff = now - t;
        return (int) TimeUnit.MILLISECONDS.toSeconds(diff);
    }

     @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Both fields are set before any view exists; the cast to HostActivity needs the host to
         // be that type or it throws ClassCastException.
         prefs = AppPrefs.getInstance(requireActivity());
        premiumDialog = new PremiumDialog((HostActivity) requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the labels follow whatever language code is stored at that
        // moment, with "en" when none is stored.
        setLanguage(
                LocaleStore.getString("lang", "en")
        );
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        // Each label is set again from resources in the current locale. Every TextView used here
        // must already have been found in onCreateView, since this method does not check for null.
        titleText.setText(R.string.settings);
        languageText.setText(R.string.select_language);
        vibrationText.setText(R.string.vibration);
        howToUseText.setText(R.string.how_to_use);
        privacyPolicyText.setText(R.string.privacy_policy_new);
        shareAppText.setText(R.string.share_app);
        rateUsText.setText(R.string.rate_us);
        moreAppsText.setText(R.string.more_apps);
        seePlansText.setText(R.string.see_plans_txt);
        premiumHeadingText.setText(R.string.upgrade_to_premium_txt);
        feedbackText.setText(R.string.Feedback);
        exitAppText.setText(R.string.exit);

        // The base class implementation is called after the labels are set.
        super.onConfigurationChanged(newConfig);
    }


}
