/*
 * Shows a TV-brand picker screen: a fixed brand list is sorted by first letter, letter headers are
 * inserted into displayItems, and BrandAdapter shows that list. The search box sends each edit to
 * the adapter's filter. The adapter was given this activity as its TvFindCallback, and
 * onTvFindResult switches between the list and a "no TV found" layout. Popular-brand shortcuts,
 * smart search, auto search, how-to-use and back each go through
 * InterstitialAdManager.showInterstitial, which resets the user action counter when an ad was
 * shown and navigates inside the callback. onCreate must build the list and views before it
 * attaches the search watcher and applies the saved locale, because both steps use those fields.
 */
package caltavo.universal.smart.tv.remote.control.Acts;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdLoader;
import app.remote.AppPrefs;
import model.BrandItem;
import locale.LocaleStore;
import base.BaseActivity;
import adapter.BrandAdapter;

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

import caltavo.universal.smart.tv.remote.control.R;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Berry_Select_tv_Brand extends BaseActivity implements View.OnClickListener, BrandAdapter.TvFindCallback {

    /**
     * Loaded in onCreate from the application context; being static, they are reachable without a
     * reference to the activity, and every new instance overwrites them.
     */
    public static Animation fadeInAnimation;
    public static Animation fadeOutAnimation;
    /**
     * Points at the most recently created instance; onCreate sets it and onDestroy clears it only
     * if it still refers to the instance being destroyed, so an older instance dying later cannot
     * wipe a newer one's reference.
     */
    public static Context activityContext;

    EditText etSearch;
    RecyclerView brandList;
    BrandAdapter brandAdapter;
    LinearLayoutManager linearLayoutManager;
    TextView wifi_remote;

    /**
     * Popular-brand shortcuts; onClick passes each one's displayed text, not a fixed key, as the
     * brand name.
     */
    TextView samsung_btn, lg_btn, toshiba_btn, tcl_btn, panasonic_btn, hisense_btn;
    Button direct_search_id;
    LinearLayout start_auto_search;
    TextView start_auto_search_txt;
    TextView title_name;
    LinearLayout popular_brand_lo;

    /**
     * Source list filled once in initBrandList and then sorted in place by groupBrandsByInitial.
     */
    private final ArrayList<BrandItem> allBrands = new ArrayList<>();
    /**
     * The same list instance BrandAdapter renders: header items (flag true) interleaved with brand
     * items (flag false).
     */
    private ArrayList<BrandItem> displayItems = new ArrayList<>();

    // Sorts by first letter and inserts a header item before each new letter.
    private void groupBrandsByInitial(ArrayList<BrandItem> list) {
        // Only the uppercased first character is compared, and Collections.sort is stable, so
        // brands sharing an initial keep their insertion order: "SAMSUNG", "SAMSUNG 2", "Sansui"
        // stay as listed, "Telstra STB" stays before "TCL", and "UMC" moves ahead of "VU". An
        // empty name would throw StringIndexOutOfBoundsException at charAt(0).
        Collections.sort(list, new Comparator<BrandItem>() {
            @Override
            public int compare(BrandItem o1, BrandItem o2) {
                String firstLetter1 = String.valueOf(o1.name.charAt(0)).toUpperCase();
                String firstLetter2 = String.valueOf(o2.name.charAt(0)).toUpperCase();
                return firstLetter1.compareTo(firstLetter2);
            }
        });

        String currentInitial = "";
        for (BrandItem brand : list) {
            // Trace after sorting: Acer, Admiral, aiwa all give "A" (lowercase is uppercased), so
            // displayItems becomes header A, Acer, Admiral, aiwa, …; then Bauhn gives "B" and a B
            // header goes in before it.
            String currentBrandInitial = String.valueOf(brand.name.charAt(0)).toUpperCase();
            if (!TextUtils.equals(currentInitial, currentBrandInitial)){
                currentInitial = currentBrandInitial;
                // A header is added only when the initial changes. displayItems is appended to and
                // never cleared, so a second call would duplicate every header and brand.
                displayItems.add(new BrandItem(currentInitial, true));
                displayItems.add(brand);
            }
            else {
                displayItems.add(brand);
            }
        }
    }

    /**
     * Builds the search box, the RecyclerView and the brand data. The adapter is handed
     * displayItems before it is filled, so the grouped items reach it through that same list
     * instance rather than through a separate update.
     */
    @SuppressLint("WrongConstant")
    private void initBrandList() {
        popular_brand_lo = findViewById(R.id.popular_brand_lo);
        etSearch = findViewById(R.id.etSearch);
        brandList = findViewById(R.id.lvProducts);
        linearLayoutManager = new LinearLayoutManager(this);
        brandList.setLayoutManager(linearLayoutManager);
        brandAdapter = new BrandAdapter(displayItems, this);
        brandList.setAdapter(brandAdapter);
        // Names mix string resources, looked up in whatever locale the resources hold at this
        // point, and literals that never change with language. Insertion order matters only within
        // one initial, because the sort reorders everything else.
        allBrands.add(new BrandItem(getResources().getString(R.string.Acer), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.Admiral), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.aiwa), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.akai), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.alba), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.aoc), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.apex), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.arcelik), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.asus), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.atec), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.atlanta_dth_stb), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.audioSonic), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.audioVox), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.bauhn), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.bbk), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.beko), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.bgh), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.blaupunkt), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.broksonic), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.bush), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.cce), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.changhong), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.chanllenger_stb), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.chanllenger_tv), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.colby), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.comcast_stb), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.condor), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.continental), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.daewoo), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.dell), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.denon), false));
        allBrands.add(new BrandItem(getResources().getString(R.string.dexp), false));
        allBrands.add(new BrandItem("Dick Smith", false));
        allBrands.add(new BrandItem("Durabrand", false));
        allBrands.add(new BrandItem("Dynex", false));
        allBrands.add(new BrandItem("Ecco", false));
        allBrands.add(new BrandItem("EchoStar STB", false));
        allBrands.add(new BrandItem("Elekta", false));
        allBrands.add(new BrandItem("Element", false));
        allBrands.add(new BrandItem("ELENBERG", false));
        allBrands.add(new BrandItem("Emerson", false));
        allBrands.add(new BrandItem("Fujitsu", false));
        allBrands.add(new BrandItem("Funai", false));
        allBrands.add(new BrandItem("GoldMaster STB", false));
        allBrands.add(new BrandItem("GoldStar", false));
        allBrands.add(new BrandItem("Grundig", false));
        allBrands.add(new BrandItem("Haier", false));
        allBrands.add(new BrandItem("HiSense", false));
        allBrands.add(new BrandItem("Hitachi", false));
        allBrands.add(new BrandItem("Horizon STB", false));
        allBrands.add(new BrandItem("Humax", false));
        allBrands.add(new BrandItem("Hyundai", false));
        allBrands.add(new BrandItem("Ilo", false));
        allBrands.add(new BrandItem("Insignia", false));
        allBrands.add(new BrandItem("Isymphony", false));
        allBrands.add(new BrandItem("Jensen", false));
        allBrands.add(new BrandItem("JVC", false));
        allBrands.add(new BrandItem("Kendo", false));
        allBrands.add(new BrandItem("Kogan", false));
        allBrands.add(new BrandItem("Kolin", false));
        allBrands.add(new BrandItem("Konka", false));
        allBrands.add(new BrandItem("LG", false));
        allBrands.add(new BrandItem("Logik", false));
        allBrands.add(new BrandItem("Loewe", false));
        allBrands.add(new BrandItem("Magnavox", false));
        allBrands.add(new BrandItem("Mascom", false));
        allBrands.add(new BrandItem("Medion TV", false));
        allBrands.add(new BrandItem("Micromax", false));
        allBrands.add(new BrandItem("Mitsai", false));
        allBrands.add(new BrandItem("Mitsubishi", false));
        allBrands.add(new BrandItem("Mystery", false));
        allBrands.add(new BrandItem("NEC", false));
        allBrands.add(new BrandItem("NEXT STB", false));
        allBrands.add(new BrandItem("Nexus", false));
        allBrands.add(new BrandItem("NFusion STB", false));
        allBrands.add(new BrandItem("Nikai", false));
        allBrands.add(new BrandItem("Niko", false));
        allBrands.add(new BrandItem("Noblex", false));
        allBrands.add(new BrandItem("OKI", false));
        allBrands.add(new BrandItem("Olevia", false));
        allBrands.add(new BrandItem("Onida", false));
        allBrands.add(new BrandItem("Orange STB", false));
        allBrands.add(new BrandItem("Orion", false));
        allBrands.add(new BrandItem("Palsonic", false));
        allBrands.add(new BrandItem("Panasonic", false));
        allBrands.add(new BrandItem("Philco", false));
        allBrands.add(new BrandItem("PHILIPS", false));
        allBrands.add(new BrandItem("Pioneer", false));
        allBrands.add(new BrandItem("Polaroid", false));
        allBrands.add(new BrandItem("Polytron", false));
        allBrands.add(new BrandItem("Prima", false));
        allBrands.add(new BrandItem("Promac", false));
        allBrands.add(new BrandItem("Proscan", false));
        allBrands.add(new BrandItem("RCA", false));
        allBrands.add(new BrandItem("Reliance STB", false));
        allBrands.add(new BrandItem("Rubin", false));
        allBrands.add(new BrandItem("Saba", false));
        allBrands.add(new BrandItem("SAMSUNG", false));
        allBrands.add(new BrandItem("SAMSUNG 2", false));
        allBrands.add(new BrandItem("Sansui", false));
        allBrands.add(new BrandItem("Sanyo", false));
        allBrands.add(new BrandItem("Scott", false));
        allBrands.add(new BrandItem("SEG", false));
        allBrands.add(new BrandItem("Seiki", false));
        allBrands.add(new BrandItem("SHARP", false));
        allBrands.add(new BrandItem("Shivaki", false));
        allBrands.add(new BrandItem("Singer", false));
        allBrands.add(new BrandItem("Sinotec", false));
        allBrands.add(new BrandItem("Skywirth", false));
        allBrands.add(new BrandItem("Soniq", false));
        allBrands.add(new BrandItem("SONY", false));
        allBrands.add(new BrandItem("Supra", false));
        allBrands.add(new BrandItem("Sylvania", false));
        allBrands.add(new BrandItem("Symphonic", false));
        allBrands.add(new BrandItem("TataSKY STB", false));
        allBrands.add(new BrandItem("Telstra STB", false));
        allBrands.add(new BrandItem("TCL", false));
        allBrands.add(new BrandItem("Teac", false));
        allBrands.add(new BrandItem("Technika", false));
        allBrands.add(new BrandItem("Telefunken", false));
        allBrands.add(new BrandItem("Thomson", false));
        allBrands.add(new BrandItem("Toshiba", false));
        allBrands.add(new BrandItem("Venturer", false));
        allBrands.add(new BrandItem("Veon", false));
        allBrands.add(new BrandItem("Vestel", false));
        allBrands.add(new BrandItem("Videocon STB", false));
        allBrands.add(new BrandItem("Viore", false));
        allBrands.add(new BrandItem("Vivax", false));
        allBrands.add(new BrandItem("Vizio", false));
        allBrands.add(new BrandItem("VU", false));
        allBrands.add(new BrandItem("UMC", false));
        allBrands.add(new BrandItem("Wansa", false));
        allBrands.add(new BrandItem("Westinghouse", false));
        allBrands.add(new BrandItem("Wharfedale", false));
        allBrands.add(new BrandItem("Zenith", false));

        // Because allBrands is a final field that only ever grows, calling initBrandList a second
        // time would add every brand twice before grouping.
        groupBrandsByInitial(allBrands);
    }

    /**
     * Depends on setContentView having run, because every field here comes from findViewById on
     * the current layout.
     */
    private void initViews() {
        samsung_btn = findViewById(R.id.samsung_btn);
        lg_btn = findViewById(R.id.lg_btn);
        toshiba_btn = findViewById(R.id.toshiba_btn);
        tcl_btn = findViewById(R.id.tcl_btn);
        panasonic_btn = findViewById(R.id.panasonic_btn);
        hisense_btn = findViewById(R.id.hisense_btn);
        direct_search_id = findViewById(R.id.direct_search_id);
        start_auto_search = findViewById(R.id.start_auto_search);
        start_auto_search_txt = findViewById(R.id.start_auto_search_txt);
        title_name = findViewById(R.id.title_name);


        Button button = findViewById(R.id.ad_call_to_action);
        // The background is cast straight to GradientDrawable, so a different drawable type raises
        // ClassCastException before the null check. Color.parseColor throws
        // IllegalArgumentException for a stored string it can't parse; the stroke width is 4
        // pixels.
        GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground();
        String colorString = AppPrefs.instance.getNativeAdsColor();
        Log.d("drawable", "setting");
        if (gradientDrawable != null) {
            Log.d("drawable", "setting: "+colorString);
            gradientDrawable.setStroke(4, Color.parseColor(colorString));
        }

        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
        // Fills the fl_adplaceholder frame with a native ad through the loader.
        NativeAdLoader loader = new NativeAdLoader();
        loader.loadOtherNativeAd(this, frameLayout, false);

        // The bounce animation starts once on entry; onTvFindResult later sets or clears it as the
        // list's match state changes.
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.berry_bounce_animation);
        start_auto_search.startAnimation(myAnim);

        samsung_btn.setOnClickListener(this);
        lg_btn.setOnClickListener(this);
        toshiba_btn.setOnClickListener(this);
        tcl_btn.setOnClickListener(this);
        panasonic_btn.setOnClickListener(this);
        hisense_btn.setOnClickListener(this);

        // Smart search opens Berry_RemoteActivity and then finishes this screen, so Back from the
        // remote doesn't return here; auto search below leaves this screen on the back stack.
        direct_search_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation sits inside the callback, so it runs only when the ad manager calls
                // back, whether or not an ad appeared; the counter resets to 0 only when one was
                // actually shown.
                InterstitialAdManager.getInstance().showInterstitial(Berry_Select_tv_Brand.this, adShown -> {
                    if (adShown) {
                        AppPrefs.getInstance(Berry_Select_tv_Brand.this).setUserActionCounter(0);
                    }

                    Intent intent = new Intent(Berry_Select_tv_Brand.this, Berry_RemoteActivity.class);
                    startActivity(intent);
                    finish();
                });
            }
        });
        start_auto_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InterstitialAdManager.getInstance().showInterstitial(Berry_Select_tv_Brand.this, adShown -> {
                    if (adShown) {
                        AppPrefs.getInstance(Berry_Select_tv_Brand.this).setUserActionCounter(0);
                    }

                    Intent intent = new Intent(Berry_Select_tv_Brand.this, Berry_RemoteActivity.class);
                    startActivity(intent);
                });
            }
        });

        // A method reference keeps the how-to-use flow in its own method with the same
        // ad-then-navigate pattern.
        findViewById(R.id.how_to_use_btn).setOnClickListener(this::onHowToUseClicked);
    }

    private void onHowToUseClicked(View view) {
        InterstitialAdManager.getInstance().showInterstitial(Berry_Select_tv_Brand.this, adShown -> {
            if (adShown) {
                AppPrefs.getInstance(Berry_Select_tv_Brand.this).setUserActionCounter(0);
            }

            // Opens the how-to-use screen with the extra "from" set to "other".
            startActivity(new Intent(Berry_Select_tv_Brand.this, How_to_use_Act.class).putExtra("from", "other"));
        });
    }

    /**
     * Builds a Locale from the code, writes it into the activity's Resources configuration through
     * updateConfiguration, and then calls onConfigurationChanged directly so the three translated
     * labels reload. It must run after initViews, because onConfigurationChanged dereferences
     * those views. Brand names read from resources in initBrandList were fetched before this runs
     * and are not fetched again.
     */
    public void setAppLocale(String lang_code) {
        Locale locale = new Locale(lang_code);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);

        this.onConfigurationChanged(configuration);
    }

    @Override
    public void onTvFindResult(boolean isTVFind) {
        Log.d("TAG", "isTVFind: " + isTVFind);
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.berry_bounce_animation);
        if (isTVFind) {
            findViewById(R.id.no_tv_found_layout).setVisibility(View.GONE);
            findViewById(R.id.recyclerView_layout).setVisibility(View.VISIBLE);
            start_auto_search.setVisibility(View.VISIBLE);
            start_auto_search.setAnimation(myAnim);


        } else {
            findViewById(R.id.recyclerView_layout).setVisibility(View.GONE);
            findViewById(R.id.no_tv_found_layout).setVisibility(View.VISIBLE);

            direct_search_id.startAnimation(myAnim);

            start_auto_search.setVisibility(View.GONE);
            start_auto_search.setAnimation(null);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onDestroy() {
        // The identity check is what keeps a newer instance's static reference alive when an older
        // instance is destroyed afterwards.
        if (activityContext == this) activityContext = null;
        super.onDestroy();
    }

    /**
     * The public (View) signature fits an android:onClick layout binding. A remote-config flag in
     * AppPrefs decides whether an interstitial comes before going back; either way, onBackPressed
     * runs exactly once.
     */
    public void back_btn_pressed(View view) {

        if (AppPrefs.instance.isShowInterBackActivity()) {

            InterstitialAdManager.getInstance().showInterstitial(Berry_Select_tv_Brand.this, adShown -> {

                if (adShown) {
                    AppPrefs.getInstance(Berry_Select_tv_Brand.this).setUserActionCounter(0);
                }


                onBackPressed();
            });
        } else {

            onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.samsung_btn) {
            openIrMain(samsung_btn.getText().toString());
        } else if (id == R.id.lg_btn) {
            openIrMain(lg_btn.getText().toString());
        } else if (id == R.id.toshiba_btn) {
            openIrMain(toshiba_btn.getText().toString());
        } else if (id == R.id.tcl_btn) {
            openIrMain(tcl_btn.getText().toString());
        } else if (id == R.id.panasonic_btn) {
            openIrMain(panasonic_btn.getText().toString());
        } else if (id == R.id.hisense_btn) {
            openIrMain(hisense_btn.getText().toString());

        }
    }

    /**
     * Launches Berry_IR_Main_Activity with the chosen name in the "brand_name" extra, after the
     * same ad step and counter reset used elsewhere, and leaves this screen on the back stack.
     */
    private void openIrMain(String brandName) {
        InterstitialAdManager.getInstance().showInterstitial(Berry_Select_tv_Brand.this, adShown -> {

            if (adShown) {
                AppPrefs.getInstance(Berry_Select_tv_Brand.this).setUserActionCounter(0);
            }

            startActivity(new Intent(Berry_Select_tv_Brand.this, Berry_IR_Main_Activity.class).putExtra("brand_name", brandName));
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        direct_search_id.setText(R.string.try_smart);
        start_auto_search_txt.setText(R.string.start_auto_search);
        title_name.setText(R.string.search_vt_brand);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tv__brands);
        activityContext = this;


        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_animation);


        initBrandList();
        initViews();

        // Runs on every edit. The query goes to the adapter's filter, whose outcome returns
        // through onTvFindResult. The popular-brands block hides while the text is non-empty:
        // typing "s" hides it, and deleting back to nothing shows it again.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                brandAdapter.getFilter().filter(s.toString());
                if (s.length() > 0) {
                    popular_brand_lo.setVisibility(View.GONE);
                } else {
                    popular_brand_lo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // The Wi-Fi remote link opens Berry_RemoteActivity directly, with no interstitial and
        // without finishing this screen.
        wifi_remote = findViewById(R.id.wifi_remote);
        wifi_remote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Berry_Select_tv_Brand.this, Berry_RemoteActivity.class);
                startActivity(i);
            }
        });


        // The language code stored in LocaleStore is applied last, after every view that
        // onConfigurationChanged touches has been found.
        setAppLocale(LocaleStore.getInstance(this).getLanguageCode());
    }

}
