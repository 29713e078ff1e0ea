/*
 * Shows a TV-brand picker: a searchable list of brand names grouped under letter headers, shortcut
 * buttons for popular brands, and buttons that open Berry_RemoteActivity directly. onCreate sets
 * the layout and shared animations, then calls setUpBrandList to build displayItems, which the
 * adapter already holds. It then calls setUpButtons to find the views and wire the listeners,
 * attaches the search watcher, and finally applies the stored language through setLocale. Most
 * buttons go through InterstitialAdManager.showInterstitial with a callback that takes whether an
 * ad was shown, resets the user action counter if so, and then starts the next screen.
 * onTvFindResult switches between the list and a no-TV-found layout.
 */
package caltavo.universal.smart.tv.remote.control.Acts;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdLoader;
import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;

import model.BrandItem;

import locale.LocaleStore;

import base.BaseActivity;

import adapter.BrandAdapter;
import adapter.SmartBrandAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Berry_Select_smart_Brand extends BaseActivity implements View.OnClickListener, BrandAdapter.TvFindCallback {

    /**
     * Plain brand entries, never headers. They are filled once in setUpBrandList and sorted in
     * place by sortAndGroupBrands.
     */
    private final ArrayList<BrandItem> brandItems = new ArrayList<>();

    RecyclerView brandList;
    SmartBrandAdapter brandAdapter;
    LinearLayoutManager layoutManager;
    EditText searchEditText;

    LinearLayout popularBrandLayout;
    TextView wifiRemoteButton, samsungButton, lgButton, toshibaButton, tclButton, panasonicButton, hisenseButton;

    /**
     * Assigned to this activity in onCreate and cleared when it is destroyed.
     */
    public static Context currentActivity;

    /**
     * Public and static, so it is reachable without an instance. Each onCreate replaces it with a
     * freshly loaded animation, as it does fadeOutAnimation.
     */
    public static Animation fadeInAnimation;

    public static Animation fadeOutAnimation;

    Button directSearchButton;

    LinearLayout launchRemoteLayout;

    TextView startAutoSearchText, titleText;

    /**
     * The list handed to SmartBrandAdapter, holding letter headers mixed in with brands. It is passed
     * to the adapter before it is filled.
     */
    private ArrayList<BrandItem> displayItems = new ArrayList<>();

    /**
     * Sorts the given list by its uppercased first character only, then appends to displayItems a
     * header before each run of equal letters, followed by the brands. Collections.sort is stable,
     * so names with the same first letter keep their insertion order. Every name must be non-empty
     * and non-null, or charAt(0) throws. displayItems is appended to, not cleared, so a second
     * call would repeat every header and brand.
     */
    private void sortAndGroupBrands(ArrayList<BrandItem> brandList) {
        // Sort by first letter (case-insensitive)
        Collections.sort(brandList, new Comparator<BrandItem>() {
            @Override
            public int compare(BrandItem b1, BrandItem b2) {
                // Example: "SAMSUNG" and "Saba" both map to "S" and compare as 0, so they stay in
                // the order they were added.
                return String.valueOf(b1.name.charAt(0)).toUpperCase()
                        .compareTo(String.valueOf(b2.name.charAt(0)).toUpperCase());
            }
        });

        // Add a letter header before each new first letter
        String lastLetter = "";
        // Because the list is sorted, equal letters are adjacent and each letter gets exactly one
        // header. For "TCL", "Teac", "Technika" this gives "T", "TCL", "Teac", "Technika".
        for (BrandItem brand : brandList) {
            String currentLetter = String.valueOf(brand.name.charAt(0)).toUpperCase();
            if (!TextUtils.equals(lastLetter, currentLetter)) {
                // The second constructor argument is true only for these letter headers and false
                // for every brand added in setUpBrandList.
                displayItems.add(new BrandItem(currentLetter, true)); // Add header
                lastLetter = currentLetter;
            }
            displayItems.add(brand);
        }
    }

    /**
     * Finds the list views, attaches SmartBrandAdapter to displayItems while that list is still
     * empty, then fills brandItems and groups them into displayItems. It runs inside onCreate,
     * before setUpButtons and setLocale.
     */
    @SuppressLint("WrongConstant")
    private void setUpBrandList() {
        popularBrandLayout = findViewById(R.id.popular_brand_lo);
        searchEditText = findViewById(R.id.etSearch);
        brandList = findViewById(R.id.lvProducts);

        layoutManager = new LinearLayoutManager(this);
        brandList.setLayoutManager(layoutManager);

        brandAdapter = new SmartBrandAdapter(displayItems, this);
        brandList.setAdapter(brandAdapter);

        // Fill brandItems list
        brandItems.add(new BrandItem(getResources().getString(R.string.Acer), false));
        // Only the first letter is sorted later, so within each letter the displayed order is the
        // order of these calls.
        brandItems.add(new BrandItem(getResources().getString(R.string.Admiral), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.aiwa), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.akai), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.alba), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.aoc), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.apex), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.arcelik), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.asus), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.atec), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.atlanta_dth_stb), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.audioSonic), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.audioVox), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.bauhn), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.bbk), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.beko), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.bgh), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.blaupunkt), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.broksonic), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.bush), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.cce), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.changhong), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.chanllenger_stb), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.chanllenger_tv), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.colby), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.comcast_stb), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.condor), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.continental), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.daewoo), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.dell), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.denon), false));
        brandItems.add(new BrandItem(getResources().getString(R.string.dexp), false));
        // From here on the names are string literals. The entries above come from string
        // resources, resolved with the configuration in force now, because setLocale runs only
        // later in onCreate.
        brandItems.add(new BrandItem("Dick Smith", false));
        brandItems.add(new BrandItem("Durabrand", false));
        brandItems.add(new BrandItem("Dynex", false));
        brandItems.add(new BrandItem("Ecco", false));
        brandItems.add(new BrandItem("EchoStar STB", false));
        brandItems.add(new BrandItem("Elekta", false));
        brandItems.add(new BrandItem("Element", false));
        brandItems.add(new BrandItem("ELENBERG", false));
        brandItems.add(new BrandItem("Emerson", false));
        brandItems.add(new BrandItem("Fujitsu", false));
        brandItems.add(new BrandItem("Funai", false));
        brandItems.add(new BrandItem("GoldMaster STB", false));
        brandItems.add(new BrandItem("GoldStar", false));
        brandItems.add(new BrandItem("Grundig", false));
        brandItems.add(new BrandItem("Haier", false));
        brandItems.add(new BrandItem("HiSense", false));
        brandItems.add(new BrandItem("Hitachi", false));
        brandItems.add(new BrandItem("Horizon STB", false));
        brandItems.add(new BrandItem("Humax", false));
        brandItems.add(new BrandItem("Hyundai", false));
        brandItems.add(new BrandItem("Ilo", false));
        brandItems.add(new BrandItem("Insignia", false));
        brandItems.add(new BrandItem("Isymphony", false));
        brandItems.add(new BrandItem("Jensen", false));
        brandItems.add(new BrandItem("JVC", false));
        brandItems.add(new BrandItem("Kendo", false));
        brandItems.add(new BrandItem("Kogan", false));
        brandItems.add(new BrandItem("Kolin", false));
        brandItems.add(new BrandItem("Konka", false));
        brandItems.add(new BrandItem("LG", false));
        brandItems.add(new BrandItem("Logik", false));
        brandItems.add(new BrandItem("Loewe", false));
        brandItems.add(new BrandItem("Magnavox", false));
        brandItems.add(new BrandItem("Mascom", false));
        brandItems.add(new BrandItem("Medion TV", false));
        brandItems.add(new BrandItem("Micromax", false));
        brandItems.add(new BrandItem("Mitsai", false));
        brandItems.add(new BrandItem("Mitsubishi", false));
        brandItems.add(new BrandItem("Mystery", false));
        brandItems.add(new BrandItem("NEC", false));
        brandItems.add(new BrandItem("NEXT STB", false));
        brandItems.add(new BrandItem("Nexus", false));
        brandItems.add(new BrandItem("NFusion STB", false));
        brandItems.add(new BrandItem("Nikai", false));
        brandItems.add(new BrandItem("Niko", false));
        brandItems.add(new BrandItem("Noblex", false));
        brandItems.add(new BrandItem("OKI", false));
        brandItems.add(new BrandItem("Olevia", false));
        brandItems.add(new BrandItem("Onida", false));
        brandItems.add(new BrandItem("Orange STB", false));
        brandItems.add(new BrandItem("Orion", false));
        brandItems.add(new BrandItem("Palsonic", false));
        brandItems.add(new BrandItem("Panasonic", false));
        brandItems.add(new BrandItem("Philco", false));
        brandItems.add(new BrandItem("PHILIPS", false));
        brandItems.add(new BrandItem("Pioneer", false));
        brandItems.add(new BrandItem("Polaroid", false));
        brandItems.add(new BrandItem("Polytron", false));
        brandItems.add(new BrandItem("Prima", false));
        brandItems.add(new BrandItem("Promac", false));
        brandItems.add(new BrandItem("Proscan", false));
        brandItems.add(new BrandItem("RCA", false));
        brandItems.add(new BrandItem("Reliance STB", false));
        brandItems.add(new BrandItem("Rubin", false));
        brandItems.add(new BrandItem("Saba", false));
        brandItems.add(new BrandItem("SAMSUNG", false));
        brandItems.add(new BrandItem("SAMSUNG 2", false));
        brandItems.add(new BrandItem("Sansui", false));
        brandItems.add(new BrandItem("Sanyo", false));
        brandItems.add(new BrandItem("Scott", false));
        brandItems.add(new BrandItem("SEG", false));
        brandItems.add(new BrandItem("Seiki", false));
        brandItems.add(new BrandItem("SHARP", false));
        brandItems.add(new BrandItem("Shivaki", false));
        brandItems.add(new BrandItem("Singer", false));
        brandItems.add(new BrandItem("Sinotec", false));
        brandItems.add(new BrandItem("Skywirth", false));

        brandItems.add(new BrandItem("Soniq", false));
        brandItems.add(new BrandItem("SONY", false));
        brandItems.add(new BrandItem("Supra", false));
        brandItems.add(new BrandItem("Sylvania", false));
        brandItems.add(new BrandItem("Symphonic", false));
        brandItems.add(new BrandItem("TataSKY STB", false));
        brandItems.add(new BrandItem("Telstra STB", false));
        brandItems.add(new BrandItem("TCL", false));
        brandItems.add(new BrandItem("Teac", false));
        brandItems.add(new BrandItem("Technika", false));
        brandItems.add(new BrandItem("Telefunken", false));
        brandItems.add(new BrandItem("Thomson", false));
        brandItems.add(new BrandItem("Toshiba", false));
        brandItems.add(new BrandItem("Venturer", false));
        brandItems.add(new BrandItem("Veon", false));
        brandItems.add(new BrandItem("Vestel", false));
        brandItems.add(new BrandItem("Videocon STB", false));
        brandItems.add(new BrandItem("Viore", false));
        brandItems.add(new BrandItem("Vivax", false));
        brandItems.add(new BrandItem("Vizio", false));
        brandItems.add(new BrandItem("VU", false));
        // Added after "VU", but the first-letter sort moves it into the U group ahead of every V
        // entry.
        brandItems.add(new BrandItem("UMC", false));
        brandItems.add(new BrandItem("Wansa", false));
        brandItems.add(new BrandItem("Westinghouse", false));
        brandItems.add(new BrandItem("Wharfedale", false));
        brandItems.add(new BrandItem("Zenith", false));

        // Sort and group by letter
        sortAndGroupBrands(brandItems);
    }

    /**
     * Finds the views that onConfigurationChanged and onTvFindResult later use, so it must run
     * before setLocale, which calls onConfigurationChanged. It also styles the ad button, loads a
     * native ad and wires the click listeners.
     */
    private void setUpButtons() {
        samsungButton = findViewById(R.id.samsung_btn);
        lgButton = findViewById(R.id.lg_btn);
        toshibaButton = findViewById(R.id.toshiba_btn);
        tclButton = findViewById(R.id.tcl_btn);
        panasonicButton = findViewById(R.id.panasonic_btn);
        hisenseButton = findViewById(R.id.hisense_btn);
        directSearchButton = findViewById(R.id.direct_search_id);
        launchRemoteLayout = findViewById(R.id.start_auto_search);
        startAutoSearchText = findViewById(R.id.start_auto_search_txt);
        titleText = findViewById(R.id.title_name);

//        Ad call to action button
        Button adCallToActionButton = findViewById(R.id.ad_call_to_action);
        // The cast throws ClassCastException if the background is some other drawable type. The
        // null check covers only a missing background.
        GradientDrawable drawable = (GradientDrawable) adCallToActionButton.getBackground();
        String color = AppPrefs.instance.getNativeAdsColor();
        Log.d("drawable", "setting");
        if (drawable != null) {
            Log.d("drawable", "setting: " + color);
            // The stroke width is 4 pixels. Color.parseColor throws IllegalArgumentException if
            // the stored colour string cannot be parsed.
            drawable.setStroke(4, Color.parseColor(color));  // border
        }

        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
        // Loads a native ad into the placeholder frame inside this activity.
        new NativeAdLoader().loadOtherNativeAd(this, frameLayout, false);

        Animation bounce = AnimationUtils.loadAnimation(this, R.anim.berry_bounce_animation);

        // Bounces the launch layout from the start. onTvFindResult later replaces or clears this
        // animation.
        launchRemoteLayout.startAnimation(bounce);

        samsungButton.setOnClickListener(this);
        lgButton.setOnClickListener(this);
        toshibaButton.setOnClickListener(this);
        tclButton.setOnClickListener(this);
        panasonicButton.setOnClickListener(this);
        hisenseButton.setOnClickListener(this);


        // The direct-search button and the launch layout log the same event and follow the same
        // ad-then-launchRemote path.
        directSearchButton.setOnClickListener(v -> {

            AnalyticsLogger.logEvent(Berry_Select_smart_Brand.this, "univ_brands_screen_direct_btn");
            // launchRemote is passed as the callback and receives whether an interstitial was
            // actually shown.
            InterstitialAdManager.getInstance().showInterstitial(this, this::launchRemote);
        });

        launchRemoteLayout.setOnClickListener(v -> {
            AnalyticsLogger.logEvent(Berry_Select_smart_Brand.this, "univ_brands_screen_direct_btn");
            InterstitialAdManager.getInstance().showInterstitial(this, this::launchRemote);
        });

        findViewById(R.id.how_to_use_btn).setOnClickListener(this::onHowToUseClicked);
    }

    /**
     * The counter goes back to 0 only when an ad was shown. Berry_RemoteActivity is started in
     * both cases, exactly as openRemote does.
     */
    private void launchRemote(boolean adShowed) {
        if (adShowed) {
            AppPrefs.getInstance(this).setUserActionCounter(0);
        }
        startActivity(new Intent(this, Berry_RemoteActivity.class));
    }

    private void onHowToUseClicked(View v) {
        AnalyticsLogger.logEvent(this, "univ_brands_screen_htu_btn");
        InterstitialAdManager.getInstance().showInterstitial(this, this::openHowToUse);
    }

    /**
     * Opens How_to_use_Act with the extra "from" set to "other", after the same counter reset rule
     * as launchRemote.
     */
    private void openHowToUse(boolean adShowed) {
        if (adShowed) {
            AppPrefs.getInstance(this).setUserActionCounter(0);
        }
        startActivity(new Intent(this, How_to_use_Act.class)
                .putExtra("from", "other"));
    }

    /**
     * Builds a Locale from the code, writes it into the resources' configuration and calls
     * onConfigurationChanged directly, so the three texts set there are reloaded in the new
     * language. Text already inflated elsewhere, and the resource brand names already in the list,
     * are not refreshed.
     */
    public void setLocale(String language) {

        Locale myLocale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        // This direct call dereferences directSearchButton, startAutoSearchText and titleText,
        // which are null until setUpButtons has run.
        onConfigurationChanged(conf);
    }

    /**
     * When true, shows the list and the launch layout and attaches a fresh bounce to the launch
     * layout. When false, hides both, shows the no-TV-found layout and bounces the direct-search
     * button instead. Each call loads a new bounce animation.
     */
    @Override
    public void onTvFindResult(boolean tvFind) {
        Log.d("TAG", "isTVFind: " + tvFind);
        Animation bounce = AnimationUtils.loadAnimation(this, R.anim.berry_bounce_animation);

        if (tvFind) {
            findViewById(R.id.no_tv_found_layout).setVisibility(View.GONE);
            findViewById(R.id.recyclerView_layout).setVisibility(View.VISIBLE);
            launchRemoteLayout.setVisibility(View.VISIBLE);

            launchRemoteLayout.setAnimation(bounce);

        } else {


            findViewById(R.id.recyclerView_layout).setVisibility(View.GONE);
            findViewById(R.id.no_tv_found_layout).setVisibility(View.VISIBLE);
            directSearchButton.startAnimation(bounce);

            launchRemoteLayout.setVisibility(View.GONE);
            // Detaches any bounce left on the hidden layout, either from setUpButtons or from an
            // earlier true result.
            launchRemoteLayout.setAnimation(null);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points at this instance. When the activity is
        // recreated, the new instance's onCreate can already have replaced it, and that reference
        // must survive.
        if (currentActivity == this) currentActivity = null;
        super.onDestroy();
    }

    /**
     * Its public (View) signature fits an XML android:onClick handler; no listener is set for it
     * in this file. A stored preference decides whether an interstitial comes before going back.
     */
    public void back_btn_pressed(View v) {

        AnalyticsLogger.logEvent(this, "univ_brands_screen_back_btn");
        if (AppPrefs.instance.isShowInterBackActivity()) {
            InterstitialAdManager.getInstance().showInterstitial(this, this::onBackConfirmed);
        } else {
            onBackPressed();
        }
    }

    /**
     * Resets the counter only if an ad was shown, then performs the normal back navigation.
     */
    private void onBackConfirmed(boolean adShowed) {
        if (adShowed) {
            AppPrefs.getInstance(this).setUserActionCounter(0);
        }
        onBackPressed();
    }

    /**
     * Handles the six popular-brand shortcut buttons registered in setUpButtons. Each logs its own
     * event and then takes the same ad-then-remote path, and any other id is ignored. The wifi
     * remote button has its own listener.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.samsung_btn) {

            AnalyticsLogger.logEvent(this, "univ_brands_screen_samsung_btn");
            launchRemoteWithAd();

        } else if (id == R.id.lg_btn) {

            AnalyticsLogger.logEvent(this, "univ_brands_screen_lg_btn");
            launchRemoteWithAd();

        } else if (id == R.id.toshiba_btn) {

            AnalyticsLogger.logEvent(this, "univ_brands_screen_toshiba_btn");
            launchRemoteWithAd();

        } else if (id == R.id.tcl_btn) {

            AnalyticsLogger.logEvent(this, "univ_brands_screen_tcl_btn");
            launchRemoteWithAd();

        } else if (id == R.id.panasonic_btn) {

            AnalyticsLogger.logEvent(this, "univ_brands_screen_panasonic_btn");
            launchRemoteWithAd();

        } else if (id == R.id.hisense_btn) {

            AnalyticsLogger.logEvent(this, "univ_brands_screen_hisense_btn");
            launchRemoteWithAd();

        }
    }

    /**
     * Every shortcut brand opens the same remote screen; only the logged event differs between
     * them.
     */
    private void launchRemoteWithAd() {
        InterstitialAdManager.getInstance().showInterstitial(this, this::openRemote);
    }

    /**
     * Same behaviour as launchRemote: counter reset when an ad was shown, then
     * Berry_RemoteActivity.
     */
    private void openRemote(boolean adShowed) {
        if (adShowed) {
            AppPrefs.getInstance(this).setUserActionCounter(0);
        }
        startActivity(new Intent(this, Berry_RemoteActivity.class));
    }

    /**
     * Reloads these three labels from resources so they follow the configuration that setLocale
     * just set. It runs before super and needs setUpButtons to have found the views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        directSearchButton.setText(R.string.tap_to_search_txt);
        startAutoSearchText.setText(R.string.start_auto_search);
        titleText.setText(R.string.search_vt_brand);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters. The brand list must exist before the search watcher uses the adapter, and
     * setUpButtons must run before setLocale triggers onConfigurationChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wifi_tv_brands);
        currentActivity = this;
        // Both animations are loaded with the application context and stored in the static fields.
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_animation);

        setUpBrandList();
        setUpButtons();
        AnalyticsLogger.logEvent(this, "universal_brands_screen_showed");

        // Only onTextChanged reacts; the other two callbacks are left empty.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // android.widget.Filter runs the filtering off the UI thread and publishes the
                // result later, so the list updates after this call returns.
                brandAdapter.getFilter().filter(s.toString());
                // The popular-brand section stays hidden while any text is in the box and comes
                // back as soon as it is cleared.
                if (s.length() > 0) {
                    popularBrandLayout.setVisibility(LinearLayout.GONE);
                } else {
                    popularBrandLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        wifiRemoteButton = findViewById(R.id.wifi_remote);
        // Unlike the other launch buttons, this one opens the remote immediately, with no
        // interstitial, no analytics event and no counter reset.
        wifiRemoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Berry_Select_smart_Brand.this, Berry_RemoteActivity.class));
            }
        });

        // Runs last in onCreate, so the stored language is applied after every view that
        // onConfigurationChanged relabels has been found.
        LocaleStore store = LocaleStore.getInstance(this);
        setLocale(store.getLanguageCode());

    }
}
