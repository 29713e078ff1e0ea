/*
 * Builds a screen with photo, video, audio and screen-mirroring buttons, plus a VIP button and a
 * native ad slot. onCreate must run before onCreateView, because the view setup reads the AppPrefs
 * and PremiumDialog that onCreate stores. Each media button checks the read permission that fits
 * the Android version, shows an interstitial through InterstitialAdManager and then opens the
 * matching activity. When the permission is missing, the button requests it with code 1, 2 or 3,
 * and onRequestPermissionsResult maps that code back to photos, videos or audio, or to a dialog
 * that links to the app's system settings. onResume reapplies the stored language to the
 * fragment's resources.
 */
package app.settings;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.Berry_AddRemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.audios.Berry_AudiosActivity;
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.photos.Berry_PhotosActivity;
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos.Berry_VideosActivity;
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

import java.util.Locale;
import java.util.Objects;

public class MirroringFragment extends Fragment {
    private ConstraintLayout videoButton, audioButton, photoButton;
    private LinearLayout mirroringButton;
    private CardView vipButton;
    private AppPrefs prefs;
    /**
     * Created once per fragment instance in onCreate and reused by both the VIP and the mirroring
     * click handlers.
     */
    private PremiumDialog premiumDialog;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so it is ready before onCreateView, which reads the purchase flags and the
        // native ad color from it.
        prefs = AppPrefs.getInstance(requireActivity());
        // The cast means the host activity must be a HostActivity; any other activity makes this
        // line throw ClassCastException.
        premiumDialog = new PremiumDialog((HostActivity) requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mirroring, container, false);

        vipButton = view.findViewById(R.id.btn_VIP);
        // Either purchase flag hides the VIP button when the view is inflated; the billing
        // observer below covers a purchase made while the view is alive.
        if (prefs.isAppPurchased() || prefs.isAppPurchasedForever()) vipButton.setVisibility(View.GONE);
        photoButton = view.findViewById(R.id.btn_photo);
        videoButton = view.findViewById(R.id.btn_video);
        audioButton = view.findViewById(R.id.btn_audio);
        mirroringButton = view.findViewById(R.id.btn_mirroring);

        // The setup calls depend on the button fields assigned above; running them earlier would
        // dereference null fields.
        setupVipButton();
        setupPhotoButton();
        setupVideoButton();
        setupAudioButton();
        setupMirroringButton();

        // Tied to the view lifecycle owner, so the observer goes away with the view and is
        // registered again on each onCreateView. String.matches treats the PURCHASED_SUCCESSFULLY
        // status as a regular expression, not as literal text.
        BillingEventBus.Companion.getInstance().observe(getViewLifecycleOwner(), event -> {
            if (event.getStatus().matches(BillingEvent.PURCHASED_SUCCESSFULLY.getStatus())) {
                vipButton.setVisibility(View.GONE);
            }
        });

        // The call-to-action button may be absent from the inflated layout, hence the null check.
        // Color.parseColor accepts strings such as "#FF5722" and throws IllegalArgumentException
        // for a string it cannot parse.
        Button ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        if (ad_call_to_action != null) {
            GradientDrawable drawable = new GradientDrawable();
            int color = Color.parseColor(prefs.getNativeAdsColor());
            drawable.setColor(color);
            ad_call_to_action.setBackground(drawable);
        }

        NativeAdLoader nativeAdLoader = new NativeAdLoader();
        FrameLayout frameLayout = view.findViewById(R.id.native_ad_layout);
        // The ad is placed into native_ad_layout under the nativeAdIdOther unit; the two method
        // references are the empty callbacks below.
        nativeAdLoader.loadNativeAd(
                (HostActivity) requireActivity(),
                frameLayout,
                getString(R.string.nativeAdIdOther),
                true,
                MirroringFragment::onAdLoaded,
                MirroringFragment::onAdDismissed
        );

        return view;
    }


    /**
     * Empty callback for NativeAdLoader, so nothing in the fragment reacts when the ad loads or is
     * dismissed.
     */
    private static void onAdLoaded() {

    }

    private static void onAdDismissed() {

    }

    /**
     * Branches are checked in order: a purchased user opens the cast settings even if also pro, a
     * pro user who has not purchased gets the premium dialog, and a user with neither flag also
     * opens the cast settings. The static ratingPending flag is set before each launch attempt,
     * including one that then fails. The catch turns a failed start, such as
     * ActivityNotFoundException when no cast settings screen exists, into a toast.
     */
    private void setupMirroringButton() {
        mirroringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Purchased users go straight to the system cast settings
                if (prefs.isAppPurchasedForever() || prefs.isAppPurchased()) {
                    try {
                        Berry_AddRemoteActivity.ratingPending = true;
                        Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
                        startActivity(intent);
                    } catch (Exception exception) {
                        AppUtils.showToast(requireActivity(), getString(R.string.device_not_suuporting));
                    }
                } else if (prefs.isAppPro()) {

                    if (premiumDialog != null) {
                        premiumDialog.show((HostActivity) requireActivity(), false);
                    }
                } else {
                    try {
                        Berry_AddRemoteActivity.ratingPending = true;
                        Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
                        startActivity(intent);
                    } catch (Exception exception) {
                        AppUtils.showToast(requireActivity(), getString(R.string.device_not_suuporting));
                    }
                }

            }
        });
    }

    /**
     * The analytics event is logged before the dialog is shown, so the click is recorded even when
     * premiumDialog is null.
     */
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
     * On API 33 (TIRAMISU) and above, the per-media READ_MEDIA_IMAGES permission is checked; below
     * that, READ_EXTERNAL_STORAGE is checked. With permission, the interstitial callback opens
     * Berry_PhotosActivity whether or not the ad was dismissed, and only a dismissal resets the
     * user action counter to 0. Without permission, request code 1 ties the result back to photos.
     */
    private void setupPhotoButton() {
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                        InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
                            if (isAdDismissed) {
                                prefs.setUserActionCounter(0);
                            }
                            startActivity(new Intent(requireActivity(), Berry_PhotosActivity.class));
                        });
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                    }
                } else if (hasReadStoragePermission()) {
                    InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
                        if (isAdDismissed) {
                            prefs.setUserActionCounter(0);
                        }
                        startActivity(new Intent(requireActivity(), Berry_PhotosActivity.class));
                    });

                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });
    }


    /**
     * Same flow as the photo button, using READ_MEDIA_VIDEO and request code 2 and ending in
     * Berry_VideosActivity.
     */
    private void setupVideoButton() {
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                        InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
                            if (isAdDismissed) {
                                prefs.setUserActionCounter(0);
                            }
                            startActivity(new Intent(requireActivity(), Berry_VideosActivity.class));
                        });
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, 2);
                    }
                } else if (hasReadStoragePermission()) {
                    InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
                        if (isAdDismissed) {
                            prefs.setUserActionCounter(0);
                        }
                        startActivity(new Intent(requireActivity(), Berry_VideosActivity.class));
                    });
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                }
            }
        });
    }


    /**
     * Same flow again, using READ_MEDIA_AUDIO and request code 3 and ending in
     * Berry_AudiosActivity.
     */
    private void setupAudioButton() {
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
                            if (isAdDismissed) {
                                prefs.setUserActionCounter(0);
                            }
                            startActivity(new Intent(requireActivity(), Berry_AudiosActivity.class));
                        });
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, 3);
                    }
                } else if (hasReadStoragePermission()) {
                    InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), isAdDismissed -> {
                        if (isAdDismissed) {
                            prefs.setUserActionCounter(0);
                        }
                        startActivity(new Intent(requireActivity(), Berry_AudiosActivity.class));
                    });
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                }
            }
        });
    }


    /**
     * Used only by the request-code-3 branch of onRequestPermissionsResult; it repeats what the
     * inline lambdas in the audio button do.
     */
    private void openAudiosAfterAd(boolean isAdDismissed) {
        if (isAdDismissed) {
            prefs.setUserActionCounter(0);
        }
        startActivity(new Intent(requireActivity(), Berry_AudiosActivity.class));
    }

    /**
     * The codes must match the ones the setup methods send: 1 for photos, 2 for videos, 3 for
     * audio. Each request asks for a single permission, so only grantResults[0] is read. An empty
     * array, which Android returns when the request is interrupted, counts as a denial and shows
     * the settings dialog. After a grant, photos and videos open directly, while audio first
     * passes through the interstitial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(requireActivity(), Berry_PhotosActivity.class));
            } else {
                showPermissionDialog();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(requireActivity(), Berry_VideosActivity.class));
            } else {
                showPermissionDialog();
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                InterstitialAdManager.getInstance().showInterstitial((HostActivity) requireActivity(), this::openAudiosAfterAd);
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * setCancelable(false) means a back press or an outside tap does not close the dialog; only
     * its two buttons dismiss it.
     */
    private void showPermissionDialog() {
        Dialog dialog = new Dialog(requireActivity());

        // The transparent background lets the layout's own shape show; the empty catch ignores the
        // NullPointerException thrown when there is no window.
        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {

        }
        // The title feature has to be requested before setContentView, because Android throws
        // AndroidRuntimeException once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.permission_dialog_berry);
        // Applied after setContentView so the window fills the screen width and wraps its height,
        // instead of using the dialog's default size.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button bt_settings = dialog.findViewById(R.id.setting);
        final ImageView cancel_txt_id = dialog.findViewById(R.id.cancel_txt_id);

        bt_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "package:" URI opens this app's details page in system settings, where the
                // denied permission can be granted by hand.
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + requireActivity().getPackageName()));
                startActivity(intent);
                dialog.dismiss();
            }
        });

        cancel_txt_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Consulted only on versions below API 33; newer versions check the per-media permissions
     * instead.
     */
    public Boolean hasReadStoragePermission() {
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs on every resume, so a language stored while another screen was in front applies here on
     * return; "en" is the default passed for the "lang" key.
     */
    @Override
    public void onResume() {
        super.onResume();
        String l_cod = LocaleStore.getString("lang", "en");
        setLocale(l_cod);

    }

    /**
     * Mutates the shared Resources configuration in place, so string lookups through these
     * resources after this call use the new locale. The direct onConfigurationChanged call only
     * reaches the super implementation, because the override above adds nothing.
     */
    public void setLocale(String localeName) {
        Locale myLocale = new Locale(localeName);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

}
