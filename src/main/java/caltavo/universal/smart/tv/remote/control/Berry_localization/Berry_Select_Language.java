/*
 * Language picker screen that lists six languages, stores the chosen one and applies it as the app
 * locale. onCreate requests a native ad, reads the stored index from LocaleStore and builds the
 * list. The adapter keeps the highlighted row in selectedPosition, and each tap requests a native
 * ad with a second ad unit chained after it, while a spinner hides the open button for loadDelay
 * ms. The open button shows an interstitial, and its callback saves the index and code, updates
 * resources, then either goes on to How_to_use_Act on a first run or closes. A blur overlay covers
 * the screen until a row is tapped or an ad callback fires.
 */
package caltavo.universal.smart.tv.remote.control.Berry_localization;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import caltavo.universal.smart.tv.remote.control.Acts.How_to_use_Act;
import caltavo.universal.smart.tv.remote.control.R;

import eightbitlab.com.blurview.BlurView;

import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdLoader;

import model.LanguageItem;

import locale.LocaleStore;

import host.HostActivity;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Berry_Select_Language extends BaseActivity {

    /**
     * Adapter over the fixed language list. selectedPosition starts from the stored index, and
     * saveSelection() treats -1 as no selection.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        List<LanguageItem> items;
        int selectedPosition;

        public LanguageAdapter(Context context, List<LanguageItem> items) {
            this.context = context;
            this.items = items;
            selectedPosition = prefs.getSelectedIndex();

        }

        @Override
        public int getItemCount() {
            // A null list is replaced by an empty one, so the count is 0 instead of a crash.
            if (items == null) {
                items = new ArrayList<>();
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
            LanguageItem item = items.get(position);
            languageViewHolder.label.setText(item.getName());
            languageViewHolder.flag.setImageResource(item.getFlagRes());
            // Only the selected row gets the selected backgrounds. Every other row is reset
            // explicitly, because a recycled holder may still carry the selected look.
            if (position == selectedPosition) {

                languageViewHolder.tile.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.language_tile_bg));
                languageViewHolder.radio.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.lang_btn_radio_on));
                // Keeps the selected row in view; the null check covers binding before the field
                // is assigned.
                if (recyclerView != null)
                    recyclerView.scrollToPosition(selectedPosition);
            } else {
                languageViewHolder.tile.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.language_tile_bg_unselected));
                languageViewHolder.radio.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.lang_btn_radio_off));

            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false));
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            ImageView flag, radio;
            RelativeLayout tile;

            public LanguageViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.list_item_hub);
                flag = itemView.findViewById(R.id.img_flag);
                radio = itemView.findViewById(R.id.img_radio);
                tile = itemView.findViewById(R.id.language_tile);
                itemView.setOnClickListener(new View.OnClickListener() {
                    // All four helpers restore the open button and hide the spinner; they differ
                    // only in which timer or ad callback calls them.
                    private void showOpenButtonAfterDelay() {
                        openButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    private void showOpenButtonAfterClose() {
                        openButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);

                    }

                    private void showOpenButtonAfterFailure() {
                        openButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);

                    }

                    private void showOpenButtonAfterRetry() {
                        openButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);

                    }

                    // Passed as the last callback of the first loadNativeAd call in onClick; it
                    // requests a second ad unit into the same container.
                    private void loadFallbackAd() {
                        nativeAdLoader.loadNativeAd((HostActivity) context, adContainer, context.getString(R.string.nativeAdIdLanguage_2_2), true, this::showOpenButtonAfterFailure, this::showOpenButtonAfterRetry);

                    }

                    @Override
                    public void onClick(View v) {

                        // Any tap removes the overlay, and nothing in this screen shows it again.
                        blurView.setVisibility(View.GONE);

                        //load ad here....
                        Log.d("NativeAdLoad", "Ad Requested");
                        // The spinner replaces the open button, and the delayed post brings the
                        // button back after loadDelay ms (1000) even if no ad callback fires.
                        openButton.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        new Handler(Looper.getMainLooper()).postDelayed(this::showOpenButtonAfterDelay, loadDelay);
                        nativeAdLoader.loadNativeAd((HostActivity) context, adContainer, context.getString(R.string.nativeAdIdLanguage_2_1), true, this::showOpenButtonAfterClose, this::loadFallbackAd);

                        // getAdapterPosition() returns NO_POSITION (-1) while the adapter is being
                        // updated; saveSelection() then saves nothing.
                        selectedPosition = getAdapterPosition();
                        // A full rebind, so the old row loses the selected look and the new row
                        // gains it.
                        notifyDataSetChanged();

                    }
                });

            }
        }

        /**
         * Writes both the index and the code to LocaleStore only for a real row; with -1 the
         * stored values stay as they were.
         */
        void saveSelection() {
            if (selectedPosition != -1) {
                prefs.setSelectedIndex(selectedPosition);
                prefs.setLanguageCode(items.get(selectedPosition).getCode());

            }
        }
    }

    RecyclerView recyclerView;
    LanguageAdapter adapter;
    List<LanguageItem> languages;
    TextView titleView;
    ImageView openButton;
    ProgressBar progressBar;
    LocaleStore prefs;
    AppPrefs appPrefs;
    BlurView blurView;
    FrameLayout adContainer;

    /**
     * The blur samples the activity content view and clears each frame with the window background,
     * at radius 2.
     */
    private void setupBlur() {
        ViewGroup rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Drawable windowBackground = getWindow().getDecorView().getBackground();
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(2.0f);

    }

    /**
     * The open button is shown only if a language is already stored; the overlay is removed in
     * every case.
     */
    private void onFirstAdDone() {
        if (prefs.getSelectedIndex() >= 0) {
            openButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        blurView.setVisibility(View.GONE);
    }

    private void onAdFailed() {
        if (prefs.getSelectedIndex() >= 0) {
            openButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        blurView.setVisibility(View.GONE);
    }

    private void onAdClosed() {
        if (prefs.getSelectedIndex() >= 0) {
            openButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        blurView.setVisibility(View.GONE);
    }

    /**
     * Second ad unit for this screen, reached through the last callback of the first request in
     * onCreate.
     */
    private void loadLanguageAd() {
        nativeAdLoader.loadNativeAd(this, adContainer, getString(R.string.nativeAdIdLanguage_1_2), true, this::onAdFailed, this::onAdClosed);
    }

    private void showOpenButton() {
        openButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Callback of showInterstitial; when displayed is true, the user action counter is reset to 0.
     * The selection is saved first, so the analytics event and saveLocale both read the new code.
     */
    private void finishSelection(boolean displayed) {
        if (displayed) {
            appPrefs.setUserActionCounter(0);

        }

        adapter.saveSelection();


        AnalyticsLogger.logEvent(Berry_Select_Language.this, "language_screen_" + prefs.getLanguageCode() + "lang_selected");
        saveLocale(prefs.getLanguageCode());

        // A first run goes on to How_to_use_Act with from=splash and removes this screen;
        // otherwise onBackPressed() finishes, since isFirstTime is false.
        if (isFirstTime) {

            startActivity(new Intent(this, How_to_use_Act.class).putExtra("from", "splash"));
            finish();

        } else {
            onBackPressed();
        }
    }


    /**
     * The selection is finished only inside the interstitial callback, so nothing is saved until
     * the ad manager calls back.
     */
    private void onOpenClicked(View v) {

        InterstitialAdManager.getInstance().showInterstitial(this, this::finishSelection);
    }


    Boolean firstTimeFlag = false;
    String langCode = "en";
    /**
     * Comes from the isFirstTime extra and stays false when the intent has no extras. On a first
     * run, back does nothing.
     */
    boolean isFirstTime;
    NativeAdLoader nativeAdLoader = new NativeAdLoader();
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().hide();
    setContentView(R.layout.activity_select_language);
    appPrefs = AppPrefs.getInstance(this);
    blurView = findViewById(R.id.blurView);
    adContainer = findViewById(R.id.adz_layout);
    setupBlur();

    if (getIntent().getExtras() != null) {
        isFirstTime = getIntent().getBooleanExtra("isFirstTime", false);
    }
    titleView = findViewById(R.id.tv_brand_name);
    firstTimeFlag = LocaleStore.getBoolean("isForFirstTime", true);

    // First ad unit request; its last callback chains to loadLanguageAd().
    nativeAdLoader.loadNativeAd(this, adContainer, getString(R.string.nativeAdIdLanguage_1_1), true, this::onFirstAdDone, this::loadLanguageAd);

    AnalyticsLogger.logEvent(Berry_Select_Language.this,"language_screen_showed");
    // prefs must be set before setupLanguages(), because the adapter constructor reads
    // prefs.getSelectedIndex().
    LocaleStore.init(this);
    prefs = LocaleStore.getInstance(Berry_Select_Language.this);
    langCode = LocaleStore.getInstance(Berry_Select_Language.this).getLanguageCode();
    setupLanguages();
    openButton = findViewById(R.id.btn_open);
    progressBar = findViewById(R.id.circularProgressBar);
    // With a stored language, the button returns after loadDelay ms and the overlay is hidden.
    // With -1, the overlay stays up and the button stays hidden until a row is tapped.
    if (prefs.getSelectedIndex() != -1) {
        openButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(this::showOpenButton, loadDelay);
        blurView.setVisibility(View.INVISIBLE);
    } else {
        openButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        blurView.setVisibility(View.VISIBLE);
    }

    openButton.setOnClickListener(this::onOpenClicked);
    // Re-applies the stored code so this screen's strings match it. applyLocale ends in
    // onConfigurationChanged, which needs titleView, set earlier in onCreate.
    applyLocale(LocaleStore.getInstance(Berry_Select_Language.this).getLanguageCode());}


    /**
     * Delay in ms before the open button replaces the spinner, used in onCreate and on each tap.
     */
    int loadDelay = 1000;

    /**
     * The order here fixes what each stored index means; moving an entry would make a saved index
     * point to another language.
     */
    private void setupLanguages() {
        languages = new ArrayList<>();
        languages.add(new LanguageItem("English", "en", R.drawable.flag_en));
        languages.add(new LanguageItem("Español", "es", R.drawable.flag_es));
        languages.add(new LanguageItem("Tiếng Việt", "vi", R.drawable.flag_vi));
        languages.add(new LanguageItem("Português", "pt", R.drawable.flag_pt));
        languages.add(new LanguageItem("Deutsch", "de", R.drawable.flag_de));
        languages.add(new LanguageItem("हिन्दी", "hi", R.drawable.flag_hi));

        adapter = new LanguageAdapter(this, languages);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Sets the locale on the current resources configuration, then calls onConfigurationChanged
     * directly so the title is redrawn in the new language.
     */
    public void applyLocale(String lang) {
        Locale locale = new Locale(lang);

        Configuration config = getResources().getConfiguration();
        config.locale = locale;

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        onConfigurationChanged(config);
    }

    /**
     * Same resource update as applyLocale but without the title refresh. It then stores
     * langUpdate=true and the code under "lang" through LocaleStore.
     */
    public void saveLocale(String languageCode) {
        Locale locale = new Locale(languageCode);

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        config.locale = locale;
        resources.updateConfiguration(config, dm);

        // Save boolean flag
        LocaleStore.saveBoolean("langUpdate", true);
        LocaleStore.saveString("lang", languageCode);


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * On a first run back is ignored, so the user must leave through the open button; otherwise
     * the activity just finishes. super is not called, so the default back handling does not run.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {

        if (!isFirstTime) {
            finish();

        }

    }

    /**
     * The title is set from the current resources before super, so it follows the locale just
     * applied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        titleView.setText(R.string.select_language);

        super.onConfigurationChanged(newConfig);
    }
}
