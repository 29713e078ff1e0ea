/*
 * Builds and runs a full-screen upgrade dialog with weekly, yearly and monthly tabs, showing
 * prices read from AppPrefs and launching the chosen subscription through BillingHelper. The
 * constructor wires up two billing sources. BillingHelper reports subscription SkuDetails and
 * outcomes, and PurchaseManager reports the lifetime product. Both land in the listener methods at
 * the end, which update AppPrefs, post a BillingEvent and dismiss the dialog on success. show()
 * must run before anything that touches views or the activity field, because it inflates the
 * layout, binds every view and assigns activity.
 */
package app.premium;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import caltavo.universal.smart.tv.remote.control.R;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.SkuDetails;

import host.HostActivity;

import app.remote.BillingEventBus;
import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;
import app.remote.AppUtils;
import app.remote.BillingEvent;

import java.text.DecimalFormat;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PremiumDialog implements BillingHelper.BillingHelperListener, PurchaseManager.PurchaseCallback {
    Dialog dialog;
    ImageView closeIcon;
    HostActivity activity;
    /**
     * Filled by the BillingHelper callbacks below and null until that SKU arrives; the buy button
     * launches nothing for a plan whose SKU is still null.
     */
    private SkuDetails monthlySku;
    private SkuDetails weeklySku;
    private SkuDetails yearlySku;
    /**
     * Set through onLifetimeSkuLoaded from PurchaseManager, and may be null when no returned SKU
     * matched the lifetime id.
     */
    private SkuDetails lifetimeSku;
    /**
     * Assigned in the constructor and again in show(); the purchase callbacks depend on the
     * constructor value because they can fire before show() has ever run.
     */
    private AppPrefs subscriptionStore;
    private final BillingHelper billingHelper;
    private TextView weeklyTabText, yearlyTabText, monthlyTabText;

    private TextView packageTitle, packagePrice, packageDescription, weeklyPriceText, perWeekText;
    CardView weeklyTab, yearlyTab, monthlyTab;
    LinearLayout premiumPackageLayout, subtitleLayout;

    LinearLayout buyButton;
    /**
     * Kept across show() calls on the same instance, so reopening the dialog starts on the last
     * tab the user picked, and weekly on first use.
     */
    private int selectedPlan = 2;// 1 = yearly, 2 = weekly, other = monthly
    /**
     * Overwritten on every show() call, even when the dialog is already showing; see the buy
     * handler for which copy each branch reads.
     */
    boolean fromOnboarding = false;
    public boolean purchaseInProgress = false;
    RelativeLayout animatedButton;
    TextView upgradeTitle, oldPriceText;

    /**
     * Does not assign the activity field, which happens only in show(). The PurchaseManager is not
     * kept in a field; it starts its billing connection at once and reports back only through this
     * object's PurchaseCallback methods.
     */
    public PremiumDialog(HostActivity activity) {
        subscriptionStore = AppPrefs.getInstance(activity);
        this.billingHelper = new BillingHelper(activity, this);
        new PurchaseManager(activity, this);
    }

    /**
     * Weekly layout hides the subtitle row (packagePrice and packageDescription) and shows the
     * stored weekly price next to a struck-through figure twice as large. If no weekly price is
     * stored, both texts keep whatever they last showed. Each show*Plan method sets all three
     * tabs, so exactly one tab looks active after any call.
     */
    private void showWeeklyPlan() {
        subtitleLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(subscriptionStore.getWeeklyPrice())) {
            weeklyPriceText.setText(subscriptionStore.getWeeklyPrice());
            oldPriceText.setText(calculateWeeklyPrice(subscriptionStore.getWeeklyPrice()));
        }

        oldPriceText.setVisibility(View.VISIBLE);
        packageTitle.setText(activity.getResources().getString(R.string.weekly_plan));

        weeklyPriceText.setVisibility(View.VISIBLE);
        perWeekText.setVisibility(View.VISIBLE);

        // Set tab backgrounds
        weeklyTab.setBackground(activity.getResources().getDrawable(R.drawable.tab_active_bg));
        yearlyTab.setBackground(activity.getResources().getDrawable(R.drawable.tab_non_active));
        monthlyTab.setBackground(activity.getResources().getDrawable(R.drawable.tab_non_active));

        // Set tab text colors
        weeklyTabText.setTextColor(activity.getResources().getColor(R.color.tab_active_text));
        yearlyTabText.setTextColor(activity.getResources().getColor(R.color.tab_non_active_text));
        monthlyTabText.setTextColor(activity.getResources().getColor(R.color.tab_non_active_text));
        premiumPackageLayout.setBackground(activity.getResources().getDrawable(R.drawable.premium_package_bg));
    }

    /**
     * Yearly layout shows the full annual price in packagePrice and its per-week share in
     * weeklyPriceText, spread over 52.1429 weeks. For "$49.99" that is 49.99 / 52.1429 ≈ 0.959,
     * displayed as "$ 1.0". It hides the old price and uses the discount background for the card.
     */
    private void showYearlyPlan() {
        subtitleLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(subscriptionStore.getAnnuallyPrice())) {
            packagePrice.setText(subscriptionStore.getAnnuallyPrice());
            weeklyPriceText.setText(calculatePricePerUnit(subscriptionStore.getAnnuallyPrice(), 52.1429));
        }

        oldPriceText.setVisibility(View.GONE);
        packageDescription.setText(activity.getResources().getString(R.string.yearly_des));
        packageTitle.setText(activity.getResources().getString(R.string.yearly_plan));

        weeklyPriceText.setVisibility(View.VISIBLE);
        perWeekText.setVisibility(View.VISIBLE);

        // Set tab backgrounds
        weeklyTab.setBackground(activity.getResources().getDrawable(R.drawable.tab_non_active));
        yearlyTab.setBackground(activity.getResources().getDrawable(R.drawable.tab_active_bg));
        monthlyTab.setBackground(activity.getResources().getDrawable(R.drawable.tab_non_active));

        // Set tab text colors
        weeklyTabText.setTextColor(activity.getResources().getColor(R.color.tab_non_active_text));
        yearlyTabText.setTextColor(activity.getResources().getColor(R.color.tab_active_text));
        monthlyTabText.setTextColor(activity.getResources().getColor(R.color.tab_non_active_text));
        premiumPackageLayout.setBackground(activity.getResources().getDrawable(R.drawable.premium_package_discount_bg));

    }

    /**
     * Pulses the button in an endless loop. Each run scales X and Y together 1 → 1.1 → 1 over 1000
     * ms with a bounce interpolator, and onAnimationEnd schedules the same AnimatorSet again 1000
     * ms later, leaving a one-second pause between pulses. The first run also waits 1000 ms.
     */
    private void animatePulse() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(animatedButton, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(animatedButton, "scaleY", 1f, 1.1f, 1f);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.setDuration(1000);
        scaleSet.setInterpolator(new BounceInterpolator());

        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatedButton.postDelayed(() -> scaleSet.start(), 1000);
            }
        });

        animatedButton.postDelayed(() -> scaleSet.start(), 1000);
    }

    /**
     * Sweeps the shine view with the left_right animation, forced to 1000 ms, and restarts it 1000
     * ms after each end so sweeps are one second apart. It looks the view up on the dialog, so it
     * must run after setContentView.
     */
    private void startShineAnimation() {
        final View shine = dialog.findViewById(R.id.shine);
        final Animation shineAnimation = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.left_right);
        shineAnimation.setDuration(1000);
        shineAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedButton.postDelayed(() -> shine.startAnimation(shineAnimation), 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        shine.startAnimation(shineAnimation);
    }

    /**
     * Returns the run of leading characters that are neither digits nor whitespace. "$4.99" gives
     * "$", "US$ 4.99" gives "US$", and "4.99 €" gives "" because a trailing symbol is never picked
     * up. A null argument throws from trim().
     */
    public static String extractCurrencyPrefix(String priceStr) {
        String trimmed = priceStr.trim();
        Matcher matcher = Pattern.compile("^[^\\d\\s]+").matcher(trimmed);
        if (matcher.find()) {
            return matcher.group();
        }
        // Reached only when the regex found nothing. That means the trimmed string is empty or
        // starts with a digit, so this loop stops at its first character and the result is an
        // empty string.
        StringBuilder prefix = new StringBuilder();
        for (char c : trimmed.toCharArray()) {
            if (Character.isDigit(c) || Character.isWhitespace(c)) {
                break;
            }
            prefix.append(c);
        }
        return prefix.toString();
    }

    /**
     * Builds the struck-through old price for the weekly tab: the parsed price doubled, rounded to
     * one decimal, and prefixed with the currency symbol and a space. For "$4.99", 9.98 formats as
     * "10", and parseDouble turns that into 10.0, giving "$ 10.0". When no number is found the
     * result is "$ 0.0", because parsePrice returns 0 rather than throwing.
     */
    private String calculateWeeklyPrice(String priceStr) {
        try {
            Log.d("TAG", "calculateDiscount: month original " + priceStr);

            // Extract the numeric part
            double price = parsePrice(priceStr);
            Log.d("TAG", "calculateDiscount: month number " + price);

            // Doubled price, shown as the struck-through old price
            double weeklyAmount = price * 2;

            Log.d("TAG", "calculateDiscount: month finalResult " + weeklyAmount);

            // Format to one decimal place
            DecimalFormat df = new DecimalFormat("#.#");
            // A DecimalFormat built from a pattern uses the default locale's symbols and rounds
            // half-even. Where that locale writes a comma as the decimal separator, a result such
            // as "2,5" makes the parseDouble below throw, and the NumberFormatException branch
            // then returns an empty string.
            String formattedValue = df.format(weeklyAmount);

            Log.d("TAG", "Final Result (one decimal) month: " + formattedValue);

            // Extract currency prefix and combine with formatted value
            String currencyPrefix = extractCurrencyPrefix(priceStr);
            // Passing the text back through parseDouble makes the shown number use Java's double
            // formatting, so a whole value like "10" is shown as "10.0".
            return currencyPrefix + " " + Double.parseDouble(formattedValue);
        } catch (NumberFormatException e) {
            // Returns an empty string on a number-format failure but "0" from the general catch,
            // so callers can see two different failure texts.
            Log.d("TAG", "calculateDiscount: NumberFormatException " + e.getMessage());
            return "";
        } catch (Exception e) {
            Log.d("TAG", "calculateDiscount: Exception" + e.getMessage());
            return "0";
        }
    }

    /**
     * Takes the first digit group in the string and returns it as a double, or 0 when there is no
     * digit or anything throws; a null argument throws from trim() inside the try. Commas are
     * always dropped as separators, and a dot is then read as the decimal point only if at most
     * two digits follow it.
     */
    public static double parsePrice(String priceStr) {
        try {
            Log.d("PriceParser", "Original price string: " + priceStr);


            String trimmedPrice = priceStr.trim();

            // Matches digit runs joined by single dots or commas, e.g. "1,234.56" inside
            // "$1,234.56"; only the first such group in the string is used.
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("([0-9]+[.,])*[0-9]+").matcher(trimmedPrice);
            if (!matcher.find()) {
                Log.d("PriceParser", "No numeric value found in price string");
                return 0;
            }

            String numericPart = matcher.group(0);
            if (numericPart == null) {
                numericPart = "0";
            }

            Log.d("PriceParser", "Extracted numeric string: " + numericPart);


            numericPart = numericPart.replace(",", "");
            Log.d("PriceParser", "Extracted new numeric string: " + numericPart);


            // Worked cases: "1234.56" has its last dot at index 4 of 7 characters, and 7 − 4 = 3,
            // so the dot stays and the result is 1234.56. "1.234" has its last dot at index 1 of 5
            // characters, and 5 − 1 = 4, so every dot is removed and the result is 1234.
            int lastDotIndex = numericPart.lastIndexOf('.');
            Log.d("PriceParser", "LastIndex" + lastDotIndex);

            if (lastDotIndex != -1) {
                // At most two digits after the last dot: treat it as the decimal point
                Log.d("PriceParser", "LastIndex If" + (numericPart.length() - lastDotIndex));
                // With several dots only the last one can survive. "1.234.50" has length 8 and
                // last dot at 5, so it becomes "1234" + ".50" and parses to 1234.5.
                if (numericPart.length() - lastDotIndex <= 3) {
                    // Keep the last dot and drop the earlier ones
                    String integerPart = numericPart.substring(0, lastDotIndex);
                    String decimalPart = numericPart.substring(lastDotIndex);
                    numericPart = integerPart.replace(".", "") + decimalPart;
                } else {
                    // Just remove all dots as they're thousands separators
                    numericPart = numericPart.replace(".", "");
                }
            }
            Log.d("PriceParser", "Final numeric string to parse: " + numericPart);
            return Double.parseDouble(numericPart);

        } catch (Exception e) {
            Log.d("PriceParser", "Error parsing price: " + e.getMessage());
            Log.d("PriceParser", "Original price string was: " + priceStr);
            return 0;
        }
    }

    /**
     * Divides the parsed price by DTM and formats the result as calculateWeeklyPrice does: one
     * decimal, the currency prefix, a space, then parseDouble's text. Callers pass 52.1429 for the
     * annual price and 4.34524 for the monthly one. A monthly "$9.99" gives 9.99 / 4.34524 ≈
     * 2.299, shown as "$ 2.3", and a price that parses to 0 yields "$ 0.0".
     */
    private String calculatePricePerUnit(String priceStr, double DTM) {
        try {
            Log.d("TAG", "calculateDiscount: month original " + priceStr);

            // Extract the numeric part
            double price = parsePrice(priceStr);
            Log.d("TAG", "calculateDiscount: month number " + price);

            // Spread the price over the given number of weeks
            double weeklyAmount = price / DTM;

            Log.d("TAG", "calculateDiscount: month finalResult " + weeklyAmount);

            // Format to one decimal place
            DecimalFormat df = new DecimalFormat("#.#");
            String formattedValue = df.format(weeklyAmount);

            Log.d("TAG", "Final Result (one decimal) month: " + formattedValue);

            // Extract currency prefix and combine with formatted value
            String currencyPrefix = extractCurrencyPrefix(priceStr);
            return currencyPrefix + " " + Double.parseDouble(formattedValue);
        } catch (NumberFormatException e) {
            Log.d("TAG", "calculateDiscount: NumberFormatException " + e.getMessage());
            return "";
        } catch (Exception e) {
            Log.d("TAG", "calculateDiscount: Exception" + e.getMessage());
            return "0";
        }
    }

    /**
     * Hides both system bar types for this dialog's window through the compat insets controller,
     * so that together with the MATCH_PARENT layout set in show() the dialog covers the whole
     * screen. A null window throws here, and show() catches it.
     */
    private void applyWindowStyle(Dialog dialog) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(dialog.getWindow(), dialog.getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(2);
    }

    /**
     * Paints the title text with a horizontal two-colour gradient spanning the view's current
     * width. With a width of 0 the gradient has no length, which is why show() posts this call to
     * run after layout. invalidate() redraws the text with the new shader.
     */
    private void applyTitleGradient() {
        LinearGradient linearGradient = new LinearGradient(
                0, 0, upgradeTitle.getWidth(), 0,
                new int[]{
                        Color.parseColor("#FFE37E"),
                        Color.parseColor("#FFCB45")
                },
                null,
                Shader.TileMode.CLAMP
        );
        upgradeTitle.getPaint().setShader(linearGradient);
        upgradeTitle.invalidate();
    }

    /**
     * Monthly layout mirrors the yearly one, except that it spreads the monthly price over 4.34524
     * weeks and uses the plain card background.
     */
    private void showMonthlyPlan() {
        subtitleLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(subscriptionStore.getMonthlyPrice())) {
            packagePrice.setText(subscriptionStore.getMonthlyPrice());
            weeklyPriceText.setText(calculatePricePerUnit(subscriptionStore.getMonthlyPrice(), 4.34524));
        }
        oldPriceText.setVisibility(View.GONE);
        packageDescription.setText(activity.getResources().getString(R.string.monthly_des));
        packageTitle.setText(activity.getResources().getString(R.string.monthly_plan));

        weeklyPriceText.setVisibility(View.VISIBLE);
        perWeekText.setVisibility(View.VISIBLE);

        // Set tab backgrounds
        weeklyTab.setBackground(activity.getResources().getDrawable(R.drawable.tab_non_active));
        yearlyTab.setBackground(activity.getResources().getDrawable(R.drawable.tab_non_active));
        monthlyTab.setBackground(activity.getResources().getDrawable(R.drawable.tab_active_bg));

        // Set tab text colors
        weeklyTabText.setTextColor(activity.getResources().getColor(R.color.tab_non_active_text));
        yearlyTabText.setTextColor(activity.getResources().getColor(R.color.tab_non_active_text));
        monthlyTabText.setTextColor(activity.getResources().getColor(R.color.tab_active_text));
        premiumPackageLayout.setBackground(activity.getResources().getDrawable(R.drawable.premium_package_bg));
    }

    /**
     * Stores the plan before redrawing so that the buy button later launches the matching SKU. A
     * value of 3, or any unknown value, falls to the monthly layout, matching the buy handler's
     * default branch.
     */
    private void selectPlan(int plan) {
        selectedPlan = plan;
        switch (plan) {
            case 1:
                showYearlyPlan();
                break;
            case 2:
                showWeeklyPlan();
                break;
            case 3:
            default:
                showMonthlyPlan();
                break;
        }
    }


    /**
     * Builds a fresh Dialog on every call unless one is already showing, in which case only
     * fromOnboarding is updated. Any exception during setup is printed and swallowed, so a failure
     * can leave dialog created but never shown. The dialog is made non-cancelable, so only the
     * close icon or a successful purchase dismisses it.
     */
    public void show(HostActivity activity, boolean fromOnboarding) {
        this.fromOnboarding = fromOnboarding;
        if (dialog != null && dialog.isShowing()) {
            Log.d("Premium", "showing already");
        } else {
            this.activity = activity;
            // Looked up again from the activity passed here, replacing the value taken in the
            // constructor.
            subscriptionStore = AppPrefs.getInstance(activity);
            try {
                dialog = new Dialog(activity);
                try {
                    // A null window makes requireNonNull throw; that is swallowed here so that
                    // setup goes on.
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ignored) {
                }
                // Android requires window features to be requested before content is added, so
                // this call must come before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.premium_dialog_three);
                try {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } catch (Exception e) {
                    Log.d("Premium", "showing Exception");
                }
                applyWindowStyle(dialog);

                closeIcon = dialog.findViewById(R.id.icon_close);
                premiumPackageLayout = dialog.findViewById(R.id.premium_package);
                buyButton = dialog.findViewById(R.id.btn_buy_premium);
                subtitleLayout = dialog.findViewById(R.id.package_subtitle_layout);
                packageTitle = dialog.findViewById(R.id.package_title);
                packagePrice = dialog.findViewById(R.id.package_price);
                packageDescription = dialog.findViewById(R.id.package_description);
                weeklyPriceText = dialog.findViewById(R.id.txt_weekly_price);
                perWeekText = dialog.findViewById(R.id.per_week_text);
                upgradeTitle = dialog.findViewById(R.id.upgrade_to_premium_txt);
                oldPriceText = dialog.findViewById(R.id.txt_old_price);
                // ORs the strike-through flag into the existing flags, so the other paint flags
                // are kept.
                oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                weeklyTabText = dialog.findViewById(R.id.tab_weekly_text);
                yearlyTabText = dialog.findViewById(R.id.tab_yearly_text);
                monthlyTabText = dialog.findViewById(R.id.tab_monthly_text);

                weeklyTab = dialog.findViewById(R.id.tab_weekly);
                yearlyTab = dialog.findViewById(R.id.tab_yearly);
                monthlyTab = dialog.findViewById(R.id.tab_monthly);

                animatedButton = dialog.findViewById(R.id.animated_button);

                upgradeTitle.post(PremiumDialog.this::applyTitleGradient);

                TextView pp = dialog.findViewById(R.id.privacy_policy);
                TextView tp = dialog.findViewById(R.id.terms_policy);

                pp.setPaintFlags(pp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tp.setPaintFlags(tp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


                pp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.app-vendor.example/privacy_policy.html")));
                    }
                });
                tp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.app-vendor.example/privacy_policy.html")));
                    }
                });

                // Restores the last selected plan before the animations start. It must stay after
                // the findViewById calls, since the show*Plan methods use every one of those
                // views.
                selectPlan(selectedPlan);
                startShineAnimation();
                animatePulse();

                weeklyTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPlan(2);
                    }
                });

                yearlyTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPlan(1);
                    }
                });

                monthlyTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPlan(3);
                    }
                });


                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Disables the button at once and re-enables it 1000 ms later on the main looper
                // whatever happened, which absorbs double taps. With no network it only shows a
                // toast. Otherwise it launches the SKU for selectedPlan only when BillingHelper is
                // ready and that SKU has loaded. If not, the connect-internet toast appears only
                // when a second network check now fails, and nothing else happens.
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyButton.setEnabled(false);
                        // This log reads the field, while the bare fromOnboarding in the branches
                        // below is the show() parameter captured when this listener was built. The
                        // two differ if show() was called again while the dialog stayed open;
                        // activity inside these listeners is likewise the parameter.
                        Log.d("continue_btn:", "" + PremiumDialog.this.fromOnboarding);
                        if (!AppUtils.isNetworkAvailable(activity)) {
                            purchaseInProgress = false;
                            AppUtils.showToast(activity, activity.getResources().getString(R.string.no_internet));
                        } else {
                            switch (selectedPlan) {
                                // Arrow-form cases never fall through: 1 is yearly, 2 is weekly,
                                // and 3 or any other value is monthly.
                                case 1 -> {
                                    if (billingHelper != null && billingHelper.isReady()) {
                                        if (yearlySku != null) {
                                            // AppUtils.enabled is shared static state.
                                            // PurchaseManager.onPurchasesUpdated advances
                                            // AppUtils.state on a user cancel only while it is
                                            // true, and each branch here clears it before every
                                            // launch.
                                            AppUtils.enabled = false;
                                            String eventName;
                                            if (fromOnboarding) {
                                                Adjust.trackEvent(new AdjustEvent("ADJUST_TOKEN_ONBOARDING"));
                                                eventName = "IAP_anual_onboarding";
                                            } else {
                                                Adjust.trackEvent(new AdjustEvent("ADJUST_TOKEN_INAPP"));
                                                eventName = "IAP_anual_inapp";
                                            }

                                            // The event name goes to BillingHelper along with the
                                            // SKU. It is also logged through AnalyticsLogger as
                                            // soon as the launch call returns, before the purchase
                                            // outcome is known.
                                            billingHelper.launchPurchase(yearlySku, eventName);
                                            AnalyticsLogger.logEvent(activity, eventName);
                                            Log.d("IAP", eventName);
                                        } else if (!AppUtils.isNetworkAvailable(activity)) {
                                            AppUtils.showToast(activity, activity.getString(R.string.connect_internet));

                                        }
                                    } else if (!AppUtils.isNetworkAvailable(activity))
                                        AppUtils.showToast(activity, activity.getString(R.string.connect_internet));

                                }
                                case 2 -> {
                                    if (billingHelper != null && billingHelper.isReady()) {
                                        if (weeklySku != null) {
                                            AppUtils.enabled = false;
                                            String eventName;
                                            if (fromOnboarding) {
                                                eventName = "IAP_weekly_onboarding";
                                            } else {
                                                Adjust.trackEvent(new AdjustEvent("ADJUST_TOKEN_INAPP"));
                                                eventName = "IAP_weekly_inapp";
                                            }
                                            billingHelper.launchPurchase(weeklySku, eventName);
                                            AnalyticsLogger.logEvent(activity, eventName);
                                            Log.d("IAP", eventName);
                                        } else {
                                            if (!AppUtils.isNetworkAvailable(activity))
                                                AppUtils.showToast(activity, activity.getString(R.string.connect_internet));
                                        }
                                    } else if (!AppUtils.isNetworkAvailable(activity))
                                        AppUtils.showToast(activity, activity.getString(R.string.connect_internet));
                                }
                                default -> {
                                    if (billingHelper != null && billingHelper.isReady()) {
                                        if (monthlySku != null) {
                                            AppUtils.enabled = false;
                                            String eventName;
                                            if (fromOnboarding) {
                                                Adjust.trackEvent(new AdjustEvent("ADJUST_TOKEN_ONBOARDING"));
                                                eventName = "IAP_month_onboarding";
                                            } else {
                                                Adjust.trackEvent(new AdjustEvent("ADJUST_TOKEN_INAPP"));
                                                eventName = "IAP_month_inapp";
                                            }

                                            billingHelper.launchPurchase(monthlySku, eventName);
                                            AnalyticsLogger.logEvent(activity, eventName);
                                            Log.d("IAP", eventName);
                                        } else {
                                            if (!AppUtils.isNetworkAvailable(activity))
                                                AppUtils.showToast(activity, activity.getString(R.string.connect_internet));

                                        }
                                    } else if (!AppUtils.isNetworkAvailable(activity))
                                        AppUtils.showToast(activity, activity.getString(R.string.connect_internet));

                                }
                            }
                        }
                        // Runs on every path, including the no-network one, so the button never
                        // stays disabled for longer than a second.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                buyButton.setEnabled(true);
                            }
                        }, 1000);
                    }
                });


                // setCancelable is applied after show(); from here on, back presses and taps
                // outside don't close the dialog.
                dialog.show();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the SKU found by PurchaseManager's details query, or null when no entry matched
     * AppUtils.lifetimeSku.
     */
    @Override
    public void onLifetimeSkuLoaded(SkuDetails skuDetails) {
        this.lifetimeSku = skuDetails;
    }

    @Override
    public void onOtherSkuLoaded(SkuDetails skuDetails) {

    }

    /**
     * BillingHelper callbacks: each one replaces the stored SKU that the buy button checks for its
     * plan, and the last value delivered wins.
     */
    @Override
    public void onYearlySkuLoaded(SkuDetails skuDetails) {
        this.yearlySku = skuDetails;
    }

    @Override
    public void onMonthlySkuLoaded(SkuDetails skuDetails) {
        this.monthlySku = skuDetails;
    }

    @Override
    public void onWeeklySkuLoaded(SkuDetails skuDetails) {
        this.weeklySku = skuDetails;
    }

    /**
     * BillingHelper callback. It clears the subscription flag, then after 2000 ms posts
     * PURCHASING_USER_CANCELLED only if the lifetime flag is still false, so an owner of the
     * lifetime product gets no cancel event. new Handler() binds to the calling thread's looper,
     * so this must be called on a thread that has one.
     */
    @Override
    public void onSubscriptionCanceled() {
        subscriptionStore.setAppPurchased(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!subscriptionStore.isAppPurchasedForever())
                    BillingEventBus.instance.post(BillingEvent.PURCHASING_USER_CANCELLED);
            }
        }, 2000);


    }

    /**
     * Sets the subscription flag and posts success at once. The dialog is dismissed only if it
     * exists and is showing, since this callback can arrive before show() or after the dialog was
     * closed.
     */
    @Override
    public void onSubscriptionSucceeded() {
        subscriptionStore.setAppPurchased(true);
        BillingEventBus.instance.post(BillingEvent.PURCHASED_SUCCESSFULLY);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * PurchaseManager callback, delivered on the UI thread. It mirrors onSubscriptionCanceled with
     * the flags swapped: it clears the lifetime flag and, 2000 ms later, posts the cancel event
     * only if no subscription is recorded. PurchaseManager calls this whenever its startup check
     * finds no lifetime purchase, not only after a user cancels.
     */
    @Override
    public void onPurchaseCanceled() {
        subscriptionStore.setAppPurchasedForever(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!subscriptionStore.isAppPurchased())
                    BillingEventBus.instance.post(BillingEvent.PURCHASING_USER_CANCELLED);
            }
        }, 2000);
    }


    /**
     * Also reached at startup when PurchaseManager finds an acknowledged lifetime purchase, so it
     * can fire before show(). PurchaseManager has already stored the lifetime flag, and this
     * method sets it again before posting success.
     */
    @Override
    public void onPurchaseSucceeded() {
        subscriptionStore.setAppPurchasedForever(true);
        BillingEventBus.instance.post(BillingEvent.PURCHASED_SUCCESSFULLY);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
