/*
 * Lists the saved remotes from AppDatabase in a single column, alongside Samsung, Roku, LG and
 * Android shortcut buttons, two add-remote buttons, a VIP button and a native ad. loadRemotes
 * reads all rows in a background AsyncTask, reverses them, attaches a fresh RecentRemotesAdapter
 * and switches between the list and the empty-state layout; removals through the adapter toggle
 * the same views. An observer on AppUtils.remoteSavedLiveData is registered in onCreate and
 * removed in onDestroy, and it reloads the list on every save signal. Navigation goes through
 * InterstitialAdManager, whose callback resets the user action counter only after a dismissed ad
 * and then starts the target activity.
 */
package app.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import caltavo.universal.smart.tv.remote.control.Acts.Berry_Dashboard_Activity;
import caltavo.universal.smart.tv.remote.control.Acts.Berry_IR_Main_Activity;
import caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.RecentRemotesAdapter;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_localization.Berry_Select_Language;
import caltavo.universal.smart.tv.remote.control.R;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdLoader;

import app.premium.PremiumDialog;

import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;
import app.remote.AppUtils;
import app.remote.BillingEvent;
import app.remote.BillingEventBus;

import locale.LocaleStore;

import host.HostActivity;

import database.AppDatabase;
import database.RemoteEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RemotesFragment extends Fragment implements RecentRemotesAdapter.EmptyListListener {

    private RecyclerView remotesRecyclerView;
    private CardView samsungButton, rokuButton, androidButton, lgButton, addRemoteButton, addNewRemoteButton;
    private LinearLayout adRemoteLayout;
    private Button vipButton;
    private AppPrefs prefs;
    /**
     * doInBackground assigns this field and returns the same list object, so the
     * Collections.reverse in onPostExecute reverses the field as well.
     */
    private List<RemoteEntity> remotes;
    private PremiumDialog premiumDialog;
    public static boolean initialized = false;
    /**
     * Kept in a field so onCreate and onDestroy hand the same instance to remoteSavedLiveData.
     */
    private final Observer<Boolean> remoteSavedObserver = b -> {
        onRemoteSaved(b);
    };

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // observeForever ignores lifecycle, so saves still trigger reloads while the fragment has
        // no view. The removal in onDestroy is what stops the LiveData from holding this fragment.
        AppUtils.remoteSavedLiveData.observeForever(remoteSavedObserver);
        prefs = AppPrefs.getInstance(requireActivity());
        premiumDialog = new PremiumDialog((HostActivity) requireActivity());
    }

    /**
     * Empty callbacks for NativeAdLoader; the fragment does nothing when the ad loads or is
     * dismissed.
     */
    private static void onAdLoaded() {

    }

    private static void onAdDismissed() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remotes, container, false);

        remotesRecyclerView = view.findViewById(R.id.remotes_recyclerView);
        addRemoteButton = view.findViewById(R.id.btn_add_remote);
        addNewRemoteButton = view.findViewById(R.id.btn_add_new_remote);
        adRemoteLayout = view.findViewById(R.id.ad_remote_layout);
        samsungButton = view.findViewById(R.id.btn_add_samsung);
        rokuButton = view.findViewById(R.id.btn_add_roku);
        androidButton = view.findViewById(R.id.btn_add_android);
        lgButton = view.findViewById(R.id.btn_add_lg);
        vipButton = view.findViewById(R.id.btn_VIP);
        // Either purchase flag hides the VIP button at inflation; the billing observer below
        // covers a purchase made while the view is alive.
        if (prefs.isAppPurchased() || prefs.isAppPurchasedForever()) vipButton.setVisibility(View.GONE);

        setupAddRemoteButtons();
        setupSamsungButton();
        setupRokuButton();
        setupAndroidButton();
        setupLgButton();
        setupVipButton();

        // Scoped to the view lifecycle and matched with String.matches, so the
        // PURCHASED_SUCCESSFULLY status is treated as a regular expression.
        BillingEventBus.Companion.getInstance().observe(getViewLifecycleOwner(), event -> {
            if (event.getStatus().matches(BillingEvent.PURCHASED_SUCCESSFULLY.getStatus())) {
                vipButton.setVisibility(View.GONE);
            }
        });


        // A span count of 1 makes the grid a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 1);
        remotesRecyclerView.setLayoutManager(gridLayoutManager);
        // The layout manager is set first; the adapter is attached only when the background query
        // finishes.
        loadRemotes();

        Button ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        if (ad_call_to_action != null) {
            GradientDrawable drawable = new GradientDrawable();
            int color = Color.parseColor(prefs.getNativeAdsColor());
            drawable.setColor(color);
            ad_call_to_action.setBackground(drawable);
        }

        NativeAdLoader nativeAdLoader = new NativeAdLoader();
        FrameLayout frameLayout = view.findViewById(R.id.native_ad_layout);
        // The ad goes into native_ad_layout under the nativeAdIdMain unit, with the empty
        // callbacks above.
        nativeAdLoader.loadNativeAd(
                (HostActivity) requireActivity(),
                frameLayout,
                getString(R.string.nativeAdIdMain),
                true,
                RemotesFragment::onAdLoaded,
                RemotesFragment::onAdDismissed
        );

        return view;
    }


    /**
     * The LG, Samsung and Roku buttons differ only in the brand label they pass to
     * openBrandRemote.
     */
    private void setupLgButton() {
        lgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrandRemote("LG");
            }
        });
    }

    private void setupSamsungButton() {
        samsungButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrandRemote("Samsung");
            }
        });
    }

    private void setupRokuButton() {
        rokuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrandRemote("Roku");
            }
        });
    }

    private void setupVipButton() {
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(requireActivity(), "main_screen_VIP_btn");
                if (premiumDialog != null) {
                    premiumDialog.show((HostActivity) requireActivity(), false);
                }
            }
        });
    }


    /**
     * Unlike the brand buttons, this opens Berry_RemoteActivity with no brand extra, and it
     * fetches AppPrefs again instead of using the prefs field.
     */
    private void setupAndroidButton() {
        androidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
                    if (isAdDismissed) {
                        AppPrefs.getInstance(requireActivity()).setUserActionCounter(0);
                    }
                    startActivity(new Intent(requireActivity(), Berry_RemoteActivity.class));
                });
            }
        });
    }

    /**
     * The label goes into the "brand_name" extra of Berry_IR_Main_Activity; the Roku button, for
     * example, sends "Roku". The activity starts whether or not the ad was dismissed, and only a
     * dismissal resets the counter to 0.
     */
    private void openBrandRemote(String brandName) {
        InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
            if (isAdDismissed) {
                AppPrefs.getInstance(requireActivity()).setUserActionCounter(0);
            }
            startActivity(new Intent(requireActivity(), Berry_IR_Main_Activity.class)
                    .putExtra("brand_name", brandName));
        });
    }


    /**
     * The value is ignored; any save reloads the saved remotes.
     */
    private void onRemoteSaved(Boolean saved) {
        loadRemotes();
    }

    /**
     * Passing the same field instance that was given to observeForever is what lets removeObserver
     * find and detach it.
     */
    @Override
    public void onDestroy() {
        AppUtils.remoteSavedLiveData.removeObserver(remoteSavedObserver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, with "en" as the default passed for the "lang" key.
        String language = LocaleStore.getString("lang", "en");
        setLocale(language);
    }

    /**
     * Changes the shared Resources configuration in place; onConfigurationChanged here only
     * forwards the change to the super implementation.
     */
    public void setLocale(String localeName) {
        Locale myLocale = new Locale(localeName);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        config.locale = myLocale;
        res.updateConfiguration(config, dm);
        onConfigurationChanged(config);
    }

    /**
     * Part of the EmptyListListener contract; it shows the empty-state layout but leaves the
     * visibility of the list and the add-new button unchanged.
     */
    @Override
    public void onListEmpty() {
        adRemoteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * doInBackground runs the database query off the main thread, and onPostExecute does the view
     * work on the main thread. Each call creates a new adapter with its own data observer, so a
     * reload fully replaces the previous adapter.
     */
    public void loadRemotes() {
        class LoadRemotesTask extends AsyncTask<Void, Void, List<RemoteEntity>> {
            @Override
            protected List<RemoteEntity> doInBackground(Void... voids) {
                // requireActivity throws IllegalStateException when the fragment is detached, so a
                // detached fragment returns an empty list instead of querying.
                if (isAdded()) {
                    remotes = AppDatabase.getInstance(requireActivity()).getDatabase().remoteDao().getAll();
                    return remotes;
                } else {
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(List<RemoteEntity> remotes) {
                super.onPostExecute(remotes);
                // The fragment can be detached while the query runs; in that case the views and
                // requireActivity are left untouched.
                if (!isAdded()) {
                    return;
                }
                // Reversal puts the last rows returned by getAll first: rows A, B, C are shown as
                // C, B, A.
                Collections.reverse(remotes);

                // This task's own rows, just loaded and reversed, decide the empty state.
                if (!remotes.isEmpty()) {
                    adRemoteLayout.setVisibility(View.GONE);
                    remotesRecyclerView.setVisibility(View.VISIBLE);
                    addNewRemoteButton.setVisibility(View.VISIBLE);
                } else {
                    adRemoteLayout.setVisibility(View.VISIBLE);
                    addNewRemoteButton.setVisibility(View.GONE);
                    remotesRecyclerView.setVisibility(View.GONE);
                }

                // The adapter gets this task's list object, so changes the adapter makes to that
                // list are reflected in the remotes field.
                RecentRemotesAdapter adapter = new RecentRemotesAdapter((HostActivity) requireActivity(), remotes);
                remotesRecyclerView.setAdapter(adapter);

                // Toggle the empty state when items are removed from the list
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        super.onItemRangeRemoved(positionStart, itemCount);
                        Log.d("RecyclerView", "Items removed. Current item count: " + adapter.getItemCount());

                        // Removing the only remote leaves getItemCount at 0, which brings back the
                        // empty-state layout; with one or more items left, the list stays visible.
                        if (adapter.getItemCount() == 0) {
                            adRemoteLayout.setVisibility(View.VISIBLE);
                            remotesRecyclerView.setVisibility(View.GONE);
                            addNewRemoteButton.setVisibility(View.GONE);
                        } else {
                            adRemoteLayout.setVisibility(View.GONE);
                            addNewRemoteButton.setVisibility(View.VISIBLE);
                            remotesRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        }
        // execute uses AsyncTask's default serial executor, so overlapping reloads run one after
        // another.
        new LoadRemotesTask().execute();
    }

    /**
     * Both add buttons run the same handler: log one analytics event, show the interstitial, then
     * open Berry_Select_Language when isShowIntroTwice and isLanguageDialogShow are both set, and
     * otherwise open Berry_Dashboard_Activity.
     */
    private void setupAddRemoteButtons() {
        addRemoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(requireActivity(), "add_remote_screen_add_remote_btn");
                InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
                    if (isAdDismissed) {
                        prefs.setUserActionCounter(0);
                    }
                    if (prefs.isShowIntroTwice() && prefs.isLanguageDialogShow()) {
                        // The flag is cleared before the language screen starts, so the next click
                        // with isShowIntroTwice still set goes to the dashboard.
                        prefs.setIsLanguageDialogShow(false);
                        startActivity(new Intent(requireActivity(), Berry_Select_Language.class)
                                .putExtra("isFirstTime", true));
                    } else {
                        // setFlags replaces any existing flags on the intent with
                        // FLAG_ACTIVITY_NO_ANIMATION, which suppresses the transition animation.
                        startActivity(new Intent(requireActivity(), Berry_Dashboard_Activity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    }
                });
            }
        });
        // loadRemotes makes this button visible only when the list has rows, and hides it in the
        // empty state.
        addNewRemoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(requireActivity(), "add_remote_screen_add_remote_btn");
                InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
                    if (isAdDismissed) {
                        prefs.setUserActionCounter(0);
                    }
                    if (prefs.isShowIntroTwice() && prefs.isLanguageDialogShow()) {
                        prefs.setIsLanguageDialogShow(false);
                        startActivity(new Intent(requireActivity(), Berry_Select_Language.class)
                                .putExtra("isFirstTime", true));
                    } else {
                        startActivity(new Intent(requireActivity(), Berry_Dashboard_Activity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    }
                });
            }
        });
    }
}
