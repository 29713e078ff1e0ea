/*
 * Shows the IR remotes of one brand as swipeable tabs. onCreate wires the views, loads a native ad
 * and reads the brand name from the intent. It then starts AddToRecentTask for the brand and
 * builds a TabPagerAdapter with one page per remote layout. After that it binds the tabs to the
 * pager and sets the title and language. The brand string picks the fragment set through an
 * exact-match switch; an unknown brand shows a toast and leaves the pager empty. Back, from the
 * key or the on-screen button, goes through ReviewHelper, whose callback finishes the activity.
 */
package caltavo.universal.smart.tv.remote.control.Acts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.ads.NativeAdLoader;

import caltavo.universal.smart.tv.remote.control.R;

import locale.LocaleStore;

import remotes.Akai1Fragment;
import remotes.Akai2Fragment;
import remotes.Akai3Fragment;
import remotes.Akai4Fragment;
import remotes.AkaiGenericFragment;
import remotes.Alba1Fragment;
import remotes.AlbaGenericFragment;
import remotes.Aoc1Fragment;
import remotes.Aoc2Fragment;
import remotes.AocGenericFragment;
import remotes.Apex1Fragment;
import remotes.Apex2Fragment;
import remotes.ApexGenericFragment;
import remotes.Atlanta1Fragment;
import remotes.Atlanta2Fragment;
import remotes.Atlanta3Fragment;
import remotes.Atlanta4Fragment;
import remotes.Atlanta5Fragment;
import remotes.Bauhn1Fragment;
import remotes.BauhnGenericFragment;
import remotes.Changhong1Fragment;
import remotes.ChanghongGenericFragment;
import remotes.Daewoo1Fragment;
import remotes.DaewooGenericFragment;
import remotes.DickSmith1Fragment;
import remotes.DickSmithGenericFragment;
import remotes.Durabrand1Fragment;
import remotes.DurabrandGenericFragment;
import remotes.Dynex1Fragment;
import remotes.DynexGenericFragment;
import remotes.Elements1Fragment;
import remotes.Elements2Fragment;
import remotes.ElementsGenericFragment;
import remotes.Emerson1Fragment;
import remotes.EmersonGenericFragment;
import remotes.Funai1Fragment;
import remotes.FunaiGenericFragment;
import remotes.GoldMasterStb2000Fragment;
import remotes.GoldMasterStb35000Fragment;
import remotes.GoldStar1Fragment;
import remotes.GoldStarGenericFragment;
import remotes.Grundig1Fragment;
import remotes.Grundig2Fragment;
import remotes.Grundig3Fragment;
import remotes.Grundig4Fragment;
import remotes.Haier1Fragment;
import remotes.Haier2Fragment;
import remotes.Haier3Fragment;
import remotes.Haier4Fragment;
import remotes.Haier5Fragment;
import remotes.Haier6Fragment;
import remotes.Haier7Fragment;
import remotes.Hyundai1Fragment;
import remotes.Hyundai2Fragment;
import remotes.HyundaiGenericFragment;
import remotes.Jensen1Fragment;
import remotes.JensenGenericFragment;
import remotes.Logik1Fragment;
import remotes.Logik2Fragment;
import remotes.Logik3Fragment;
import remotes.LogikGenericFragment;
import remotes.MascomMc200Fragment;
import remotes.MascomMc2600HdFragment;
import remotes.MascomMc500TFragment;
import remotes.MascomMcSeriesSatellite1Fragment;
import remotes.MascomMcSeriesSatellite2Fragment;
import remotes.Medion1Fragment;
import remotes.Medion2Fragment;
import remotes.Medion3Fragment;
import remotes.MedionGenericFragment;
import remotes.Mitsubishi1Fragment;
import remotes.Mitsubishi2Fragment;
import remotes.Mitsubishi3Fragment;
import remotes.Nec1Fragment;
import remotes.Nec2Fragment;
import remotes.Nec3Fragment;
import remotes.Nec4Fragment;
import remotes.Nec5Fragment;
import remotes.Nec6Fragment;
import remotes.Next2000SeriesFragment;
import remotes.NextMinixHdFragment;
import remotes.NextYe15000HdFragment;
import remotes.Nexus1Fragment;
import remotes.NexusGenericFragment;
import remotes.Niko1Fragment;
import remotes.NikoGenericFragment;
import remotes.Olevia1Fragment;
import remotes.OleviaGenericFragment;
import remotes.Orion1Fragment;
import remotes.Orion2Fragment;
import remotes.Orion3Fragment;
import remotes.Orion4Fragment;
import remotes.Orion5Fragment;
import remotes.Orion6Fragment;
import remotes.Palsonic1Fragment;
import remotes.PalsonicGenericFragment;
import remotes.Philco1Fragment;
import remotes.PhilcoGenericFragment;
import remotes.Pioneer1Fragment;
import remotes.PioneerGenericFragment;
import remotes.Polaroid1Fragment;
import remotes.Polaroid2Fragment;
import remotes.Polaroid3Fragment;
import remotes.Polaroid4Fragment;
import remotes.Polaroid5Fragment;
import remotes.Polaroid6Fragment;
import remotes.PolaroidGenericFragment;
import remotes.Prima1Fragment;
import remotes.PrimaGenericFragment;
import remotes.RcaGenericFragment;
import remotes.RcaTv1Fragment;
import remotes.RcaTv4Fragment;
import remotes.RcaTv5Fragment;
import remotes.RcaTvFragment;
import remotes.Seg1Fragment;
import remotes.SegGenericFragment;
import remotes.Sinotec1Fragment;
import remotes.SinotecGenericFragment;
import remotes.Soniq1Fragment;
import remotes.SoniqGenericFragment;
import remotes.Supra1Fragment;
import remotes.Supra2Fragment;
import remotes.SupraGenericFragment;
import remotes.Sylvania1Fragment;
import remotes.Sylvania2Fragment;
import remotes.SylvaniaGenericFragment;
import remotes.Technika1Fragment;
import remotes.Technika2Fragment;
import remotes.TechnikaGenericFragment;
import remotes.VideoconStb1Fragment;
import remotes.VideoconStb2Fragment;

import tasks.AddToRecentTask;

import app.remote.ReviewHelper;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Berry_IR_Tabs_Activity extends base.BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleView;
    /**
     * Set from the "brand_name" extra in onCreate; it serves as the switch key, the recent entry
     * and the title text.
     */
    String brandName;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Rebuilt on each setupBrandTabs call; the Alba and Akai helpers add to this field, not to a
     * parameter.
     */
    TabPagerAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * super is not called, so back never closes the screen on its own. It closes only when
     * ReviewHelper runs the callback, which finishes the activity.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        ReviewHelper.requestReview(this, () -> closeScreen());
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The on-screen back button takes the same review path as the system back key.
        if (id == R.id.back_btn) {
            onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply back_btn, tablayout, view_pager, title and fl_adplaceholder,
        // since onCreate and initViews look them all up by id.
        setContentView(R.layout.activity_ir_tabs);

        initViews();

        // Fills the fl_adplaceholder container with a native ad; the last argument is passed as
        // false.
        new NativeAdLoader().loadOtherNativeAd(this, findViewById(R.id.fl_adplaceholder), false);

        // A missing extra gives null, and setupBrandTabs would then throw NullPointerException,
        // because a switch on a null String does.
        brandName = getIntent().getStringExtra("brand_name");
      // Offers to save this brand's remote, of type "IR", unless one is saved under its name.
      new AddToRecentTask(this, brandName, "IR").execute();

        // setupBrandTabs runs first so the pager already holds its adapter, and setupWithViewPager
        // then builds one tab per page from getCount and getPageTitle. For an unknown brand no
        // adapter was set, so no tabs are built.
        setupBrandTabs();
        tabLayout.setupWithViewPager(viewPager);

        // The title is the raw brand name from the intent, not a resource string, so applyLanguage
        // below does not change it.
        titleView = findViewById(R.id.title);
        titleView.setText(brandName);
        // Unlike the dashboard, which reads LocaleStore on every resume, this screen applies the
        // stored language only once, in onCreate.
        String lang = LocaleStore.getInstance(this).getLanguageCode();
        applyLanguage(lang);
    }

    /**
     * Must run before setupBrandTabs, which uses viewPager; it only finds views and attaches
     * listeners, and builds no pages.
     */
    private void initViews() {
        backButton = findViewById(R.id.back_btn);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.view_pager);

        // Sync tab click -> viewpager
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Smooth-scrolls the pager to the tapped tab's index; tab and page indexes
                    // match because the tabs are built from the adapter. Any exception here is
                    // dropped.
                    viewPager.setCurrentItem(tab.getPosition(), true);
                } catch (Exception ignored) {}
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            // Left empty, which also ends the sync loop: re-selecting the tab that is already
            // selected lands here and does nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Sync viewpager swipe -> tab
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                try {
                    // Selects the tab at the page's index. getTabAt returns null when no tab
                    // exists there, and the exception from that is swallowed. When the tab is
                    // already selected this ends in onTabReselected, so the two listeners do not
                    // call each other endlessly.
                    tabLayout.getTabAt(position).select();
                } catch (Exception ignored) {}
            }
        });

        backButton.setOnClickListener(this);


    }

    // Holds the remote fragments of a brand together with their tab titles
    public static class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * Kept parallel with titles: addFragment appends to both, so index i holds the fragment
         * for tab i and titles holds its label at the same index.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance made in setupBrandTabs; FragmentPagerAdapter asks for it only
            // when no fragment is already attached for that position.
            return fragments.get(position);
        }

        /**
         * Call only before viewPager.setAdapter. The pager reads getCount when the adapter is set,
         * and ViewPager throws if the count later changes without notifyDataSetChanged.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            // The page count is the number of fragments added, 0 when nothing was added.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives the tab text shown through setupWithViewPager, for example "APEX-1" for
            // position 1 of the Apex set.
            return titles.get(position);
        }
    }

    public void setupBrandTabs() {
        String brand = brandName;


        // A fresh adapter on each call, bound to the activity's support fragment manager.
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Case labels are compared exactly and case-sensitively, so the intent must carry, for
        // example, "Dick Smith" with its space or "Atlanta DTH/STB" with its slash. Each case adds
        // its fragments in order, the first becoming tab 0, which shows first, and then sets the
        // adapter.
        switch (brand) {
            case "Alba":
                // Alba and Akai go through helper methods that fill the same adapter field and set
                // it on the pager, just like the inline cases.
                setupAlbaTabs(viewPager);
                break;
            case "Apex":
                // For example, "Apex" adds three pages, so getCount is 3 and the tabs read
                // APEX-GENERIC, APEX-1 and APEX-2 at positions 0, 1 and 2.
                adapter.addFragment(new ApexGenericFragment(), "APEX-GENERIC");
                adapter.addFragment(new Apex1Fragment(), "APEX-1");
                adapter.addFragment(new Apex2Fragment(), "APEX-2");

                viewPager.setAdapter(adapter);
                break;
            case "AOC":
                adapter.addFragment(new AocGenericFragment(), "AOC-GENERIC");
                adapter.addFragment(new Aoc1Fragment(), "AOC-1");
                adapter.addFragment(new Aoc2Fragment(), "AOC-2");

                viewPager.setAdapter(adapter);
                break;
            case "Akai":
                setupAkaiTabs(viewPager);
                break;
            case "Atlanta DTH/STB":
                // This set has no generic page; the five receiver pages fill positions 0 to 4.
                adapter.addFragment(new Atlanta1Fragment(), "ATLANTA_1-RECEIVER");
                adapter.addFragment(new Atlanta2Fragment(), "ATLANTA_2-RECEIVER");
                adapter.addFragment(new Atlanta3Fragment(), "ATLANTA_3-RECEIVER");
                adapter.addFragment(new Atlanta4Fragment(), "ATLANTA_4-RECEIVER");
                adapter.addFragment(new Atlanta5Fragment(), "ATLANTA_5-RECEIVER");

                viewPager.setAdapter(adapter);
                break;
            case "Bauhn":
                // Two-page brands such as this one, Daewoo and Changhong put the generic remote at
                // position 0 and the single numbered remote at 1.
                adapter.addFragment(new BauhnGenericFragment(), "BAUHN-GENERIC");
                adapter.addFragment(new Bauhn1Fragment(), "BAUHN-1");

                viewPager.setAdapter(adapter);
                break;
            case "Daewoo":
                adapter.addFragment(new DaewooGenericFragment(), "DAEWOO-GENERIC");
                adapter.addFragment(new Daewoo1Fragment(), "DAEWOO-1");

                viewPager.setAdapter(adapter);
                break;
            case "Changhong":
                adapter.addFragment(new ChanghongGenericFragment(), "CHANGHONG-GENERIC");
                adapter.addFragment(new Changhong1Fragment(), "CHANGHONG-1");

                viewPager.setAdapter(adapter);
                break;
            case "Dick Smith":
                adapter.addFragment(new DickSmithGenericFragment(), "DICKSMITH-GENERIC");
                adapter.addFragment(new DickSmith1Fragment(), "DICKSMITH-1");

                viewPager.setAdapter(adapter);
                break;
            case "Durabrand":
                adapter.addFragment(new DurabrandGenericFragment(), "DURA_BRAND-GENERIC");
                adapter.addFragment(new Durabrand1Fragment(), "DURA_BRAND-1");

                viewPager.setAdapter(adapter);
                break;
            case "Dynex":
                adapter.addFragment(new DynexGenericFragment(), "DYNEX-GENERIC");
                adapter.addFragment(new Dynex1Fragment(), "DYNEX-1");

                viewPager.setAdapter(adapter);
                break;
            case "Element":
                // The label is "Element", singular, while the fragments and titles use ELEMENTS;
                // only the exact label selects this set.
                adapter.addFragment(new ElementsGenericFragment(), "ELEMENTS-GENERIC");
                adapter.addFragment(new Elements1Fragment(), "ELEMENTS-1");
                adapter.addFragment(new Elements2Fragment(), "ELEMENTS-2");

                viewPager.setAdapter(adapter);
                break;
            case "Emerson":
                adapter.addFragment(new EmersonGenericFragment(), "EMRSON GENERIC");
                adapter.addFragment(new Emerson1Fragment(), "EMRSON -1");

                viewPager.setAdapter(adapter);
                break;
            case "Funai":
                adapter.addFragment(new FunaiGenericFragment(), "FUNAI-GENERIC");
                adapter.addFragment(new Funai1Fragment(), "FUNAI-1");

                viewPager.setAdapter(adapter);
                break;
            case "GoldMaster STB":
                // Two receiver pages and no generic page, like the other set-top-box cases.
                adapter.addFragment(new GoldMasterStb2000Fragment(), "GOLD_MASTER_STB_2000-RECEIVER");
                adapter.addFragment(new GoldMasterStb35000Fragment(), "GOLD_MASTER_STB_35000-RECEIVER");

                viewPager.setAdapter(adapter);
                break;
            case "GoldStar":
                adapter.addFragment(new GoldStarGenericFragment(), "GOLDSTAR-GENERIC");
                adapter.addFragment(new GoldStar1Fragment(), "GOLDSTAR-1");

                viewPager.setAdapter(adapter);
                break;
            case "Grundig":
                // Grundig starts at GRUNDIG-1 with no generic page, four pages in all.
                adapter.addFragment(new Grundig1Fragment(), "GRUNDIG-1");
                adapter.addFragment(new Grundig2Fragment(), "GRUNDIG -2");
                adapter.addFragment(new Grundig3Fragment(), "GRUNDIG -3");
                adapter.addFragment(new Grundig4Fragment(), "GRUNDIG -4");

                viewPager.setAdapter(adapter);
                break;
            case "Haier":
                // Seven pages, the most of any case along with Polaroid, so the tabs cover
                // positions 0 to 6.
                adapter.addFragment(new Haier1Fragment(), "Haier_1");
                adapter.addFragment(new Haier2Fragment(), "HAIER_2");
                adapter.addFragment( new Haier3Fragment(),"HAIER_3");
                adapter.addFragment( new Haier4Fragment(),"HAIER_4");
                adapter.addFragment( new Haier5Fragment(), "HAIER_5");
                adapter.addFragment( new Haier6Fragment(), "HAIER_6");
                adapter.addFragment( new Haier7Fragment(), "HAIER_7");

                viewPager.setAdapter(adapter);
                break;
            case "Hyundai":
                // Generic page plus two numbered pages; the titles keep their mixed case as
                // written.
                adapter.addFragment(new HyundaiGenericFragment(), "Hyundai-GENERIC");
                adapter.addFragment(new Hyundai1Fragment(), "Hyundai-1");
                adapter.addFragment(new Hyundai2Fragment(), "Hyundai-2");

                viewPager.setAdapter(adapter);
                break;
            case "Jensen":
                adapter.addFragment (new JensenGenericFragment(), "JENSEN-GENERIC");
                adapter.addFragment (new Jensen1Fragment(), "JENSEN-1");

                viewPager.setAdapter(adapter);
                break;
            case "Logik":
                // Four pages at positions 0 to 3, with Logik3Fragment as the last tab.
                adapter.addFragment(new LogikGenericFragment(), "LOGIK-GENERIC");
                adapter.addFragment(new Logik1Fragment(), "LOGIK-1");
                adapter.addFragment(new Logik2Fragment(), "LOGIK-2");
                adapter.addFragment( new Logik3Fragment(), "LOGIK-3");

                viewPager.setAdapter(adapter);
                break;
            case "Mascom":
                // Five receiver pages; each long title becomes the tab text as it stands.
                adapter.addFragment(new MascomMc200Fragment(), "MASCOM_MC_200_RECEIVER");
                adapter.addFragment(new MascomMc500TFragment(), "MASCOM_MC_500_T_RECEIVER");
                adapter.addFragment(new MascomMcSeriesSatellite1Fragment(), "MASCOM_MC_SERIES_SATELLITE_1");
                adapter.addFragment(new MascomMcSeriesSatellite2Fragment(), "MASCOM_MC_SERIES_SATELLITE_2");
                adapter.addFragment(new MascomMc2600HdFragment(),"MASCOM_MC2600HD_IRCI_PVR_SATELLITE_RECEIVER");

                viewPager.setAdapter(adapter);
                break;
            case "Medion TV":
                // The label includes " TV", so a plain "Medion" falls through to the default case.
                adapter.addFragment(new MedionGenericFragment(), "MEDION-GENERIC");
                adapter.addFragment(new Medion1Fragment(), "MEDION-1");
                adapter.addFragment(new Medion2Fragment(), "MEDION-2");
                adapter.addFragment(new Medion3Fragment(), "MEDION-3");

                viewPager.setAdapter(adapter);
                break;
            case "Mitsubishi":
                // Three numbered pages and no generic page.
                adapter.addFragment(new Mitsubishi1Fragment(), "Mitsubishi_1");
                adapter.addFragment(new Mitsubishi2Fragment(), "Mitsubishi_2");
                adapter.addFragment(new Mitsubishi3Fragment(), "Mitsubishi_3");

                viewPager.setAdapter(adapter);
                break;
            case "Nexus":
                // Nexus and Niko give their generic page a differently styled title; the title is
                // only display text and does not change which fragment loads.
                adapter.addFragment(new NexusGenericFragment(), "Berry_Nexus_general");
                adapter.addFragment(new Nexus1Fragment(), "Nexus-1");

                viewPager.setAdapter(adapter);
                break;
            case "Niko":
                adapter.addFragment(new NikoGenericFragment(), "Berry_Niko_general");
                adapter.addFragment(new Niko1Fragment(), "Niko-1");

                viewPager.setAdapter(adapter);
                break;
            case "NEC":
                // NEC, like Orion below, has six numbered pages and no generic page.
                adapter.addFragment( new Nec1Fragment(), "NEC -1");
                adapter.addFragment( new Nec2Fragment(), "NEC -2");
                adapter.addFragment( new Nec3Fragment(), "NEC -3");
                adapter.addFragment( new Nec4Fragment(), "NEC -4");
                adapter.addFragment( new Nec5Fragment(), "NEC -5");
                adapter.addFragment( new Nec6Fragment(), "NEC -6");

                viewPager.setAdapter(adapter);
                break;
            case "NEXT STB":
                   // Three receiver pages at positions 0 to 2, with no generic page.
                   adapter.addFragment( new Next2000SeriesFragment(),"Berry_Next_2000_Series_XCI_Satellite_Receivers" );
                   adapter.addFragment( new NextMinixHdFragment(),"Berry_Next_Minix_HD_YE_Series_Satellite_Receivers" );
                   adapter.addFragment( new NextYe15000HdFragment(),"Berry_Next_YE_15000HD_Satellite_Receiver" );

                viewPager.setAdapter(adapter);
                break;
            case "Olevia":
                adapter.addFragment(new OleviaGenericFragment(), "Berry_Olevia_General");
                adapter.addFragment(new Olevia1Fragment(), "Olveia-1");

                viewPager.setAdapter(adapter);
                break;
            case "Orion":
                // Six numbered pages at positions 0 to 5, with no generic page.
                adapter.addFragment(new Orion1Fragment(), "ORION-1");
                adapter.addFragment(new Orion2Fragment(), "ORION-2");
                adapter.addFragment(new Orion3Fragment(), "ORION-3");
                adapter.addFragment(new Orion4Fragment(), "ORION-4");
                adapter.addFragment(new Orion5Fragment(), "ORION-5");
                adapter.addFragment(new Orion6Fragment(), "ORION-6");

                viewPager.setAdapter(adapter);
                break;
            case "Palsonic":
                adapter.addFragment(new PalsonicGenericFragment(),"PALSONIC-GENERIC");
                adapter.addFragment(new Palsonic1Fragment(), "PALSONIC-1");

                viewPager.setAdapter(adapter);
                break;
            case "Philco":
                adapter.addFragment(new PhilcoGenericFragment(), "PHILCO-GENERIC");
                adapter.addFragment(new Philco1Fragment(), "PHILCO-1");

                viewPager.setAdapter(adapter);
                break;
            case "Pioneer":
                adapter.addFragment(new PioneerGenericFragment(), "PIONEER-GENERIC");
                adapter.addFragment(new Pioneer1Fragment(), "PIONEER-1");

                viewPager.setAdapter(adapter);
                break;
            case "Polaroid":
                // Generic page first, then six numbered pages, seven in all.
                adapter.addFragment(new PolaroidGenericFragment(), "POLAROID-GENERIC");
                adapter.addFragment(new Polaroid1Fragment(), "POLAROID-1");
                adapter.addFragment(new Polaroid2Fragment(), "POLAROID-2");
                adapter.addFragment(new Polaroid3Fragment(), "POLAROID-3");
                adapter.addFragment(new Polaroid4Fragment (), "POLAROID-4");
                adapter.addFragment(new Polaroid5Fragment(), "POLAROID-5");
                adapter.addFragment(new Polaroid6Fragment(), "POLAROID-6");


                viewPager.setAdapter(adapter);
                break;
            case "Prima":
                adapter.addFragment(new PrimaGenericFragment(), "PRIMA-GENERIC");
                adapter.addFragment(new Prima1Fragment(), "PRIMA-1");

                viewPager.setAdapter(adapter);
                break;
            case "RCA":
                // Five pages in this order: generic, RcaTvFragment, then the fragments numbered 1,
                // 4 and 5.
                adapter.addFragment(new RcaGenericFragment(), "RCA-GENERIC");
                adapter.addFragment(new RcaTvFragment(), "RCA-TV");
                adapter.addFragment(new RcaTv1Fragment(), "RCA-TV-1");
                adapter.addFragment(new RcaTv4Fragment(), "RCA-TV-4");
                adapter.addFragment(new RcaTv5Fragment(), "RCA-TV-5");

                viewPager.setAdapter(adapter);
                break;
            case "SEG":
                adapter.addFragment(new SegGenericFragment(), "SEG-GENERIC");
                adapter.addFragment(new Seg1Fragment(), "SEG-1");

                viewPager.setAdapter(adapter);
                break;
            case "Sinotec":
                adapter.addFragment(new SinotecGenericFragment(), "SINOTEC-GENERIC");
                adapter.addFragment(new Sinotec1Fragment(), "SINOTEC-1");

                viewPager.setAdapter(adapter);
                break;
            case "Soniq":
                adapter.addFragment(new SoniqGenericFragment(), "SONIQ-GENERIC");
                adapter.addFragment(new Soniq1Fragment(), "SONIQ-1");

                viewPager.setAdapter(adapter);
                break;
            case "Supra":
                // Supra, Sylvania and Technika each add a generic page and two numbered pages,
                // three tabs apiece.
                adapter.addFragment(new SupraGenericFragment(), "SUPRA-GENERIC");
                adapter.addFragment(new Supra1Fragment(), "SUPRA-1");
                adapter.addFragment(new Supra2Fragment(), "SUPRA-2");

                viewPager.setAdapter(adapter);
                break;
            case "Sylvania":
                adapter.addFragment(new SylvaniaGenericFragment(), "SYLVANIA-GENERIC");
                adapter.addFragment(new Sylvania1Fragment(), "SYLVANIA-1");
                adapter.addFragment(new Sylvania2Fragment(), "SYLVANIA-2");

                viewPager.setAdapter(adapter);
                break;
            case "Technika":
                adapter.addFragment(new TechnikaGenericFragment(), "TECHNIKA-GENERIC");
                adapter.addFragment(new Technika1Fragment(), "TECHNIKA-1");
                adapter.addFragment(new Technika2Fragment(), "TECHNIKA-2");

                viewPager.setAdapter(adapter);
                break;
            case "Videocon STB":
               // The last named case, with two set-top-box pages.
               adapter.addFragment( new VideoconStb1Fragment(),"VIDEOCON_STB-1" );
               adapter.addFragment( new VideoconStb2Fragment(),"VIDEOCON_STB-2");

                viewPager.setAdapter(adapter);
                break;


            default:
                // Any label not matched above shows a short toast with the brand name and returns
                // without setting an adapter. onCreate still goes on to bind the tabs and set the
                // title, which leaves an empty pager.
                Toast.makeText(this, brandName + " Comming Soon", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    /**
     * Same steps as an inline case: the generic page, then ALBA-1, then the adapter is set on the
     * given pager, which is the viewPager field.
     */
    private void setupAlbaTabs(ViewPager viewPager) {
        adapter.addFragment(new AlbaGenericFragment(), "ALBA-GENERIC");
        adapter.addFragment(new Alba1Fragment(), "ALBA-1");
        viewPager.setAdapter(adapter);
    }

    /**
     * Five Akai pages, generic first. Like setupAlbaTabs it relies on adapter having been created
     * just before in setupBrandTabs; called on its own it would find adapter null or already used.
     */
    private void setupAkaiTabs(ViewPager viewPager) {
        adapter.addFragment(new AkaiGenericFragment(), "AKAI-GENERIC");
        adapter.addFragment(new Akai1Fragment(), "AKAI-1");
        adapter.addFragment(new Akai2Fragment(), "AKAI-2");
        adapter.addFragment(new Akai3Fragment(), "AKAI-3");
        adapter.addFragment(new Akai4Fragment(), "AKAI-4");
        viewPager.setAdapter(adapter);
    }

    /**
     * Same steps as the dashboard's applyLanguage: a Locale from the bare code, for example "fr"
     * with no country, is set on the resources' configuration and pushed with updateConfiguration.
     * Here it runs after the layout and tabs are built, so text already inflated is not reloaded;
     * only later resource lookups use the new locale.
     */
    public void applyLanguage(String languageCode) {
        Locale locale = new Locale(languageCode);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);

        onConfigurationChanged(conf);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Called directly from applyLanguage with the updated configuration; it only forwards to
        // the base class, so no view is refreshed here.
        super.onConfigurationChanged(newConfig);
    }



}
