/*
 * Walks the app's start screens and its hub under Robolectric. On first start it goes through the
 * splash, the language choice and onboarding; it then covers the hub's premium dialog, settings,
 * rating and feedback, the saved-remotes tab and both brand pickers. The static helpers are shared
 * with other test classes. start builds an activity and runs its posted work, next asserts which
 * activity was started, settle waits for queued database work, tapRow clicks a RecyclerView row
 * after forcing a layout, and touch delivers a tap through the window. Stored preferences, the
 * locale, saved remotes and a static rating flag outlive a test, so resetState puts each back
 * after every test.
 */
package caltavo.universal.smart.tv.remote.control.Acts;

import static database.SavedRemotesTest.onDb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.remote.AppPrefs;
import app.settings.SettingsFragment;
import caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.Berry_AddRemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_localization.Berry_Select_Language;
import caltavo.universal.smart.tv.remote.control.R;
import database.AppDatabase;
import database.RemoteEntity;
import database.SavedRemotesTest;
import locale.LocaleStore;

@RunWith(RobolectricTestRunner.class)
public class StartAndHubTest {
    /**
     * setup() takes the activity through create, start, resume and visible, and idling afterwards
     * runs what those steps posted; tests pass a null intent when they need no extras.
     */
    public static <A extends Activity> A start(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Intent next(Activity from, Class<?> expected) {
        // Takes the oldest started intent not yet read; if nothing was started the intent is null
        // and the class check throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted back. */
    public static void settle() throws Exception {
        // The job returns null and does nothing else: it serves only as the wait before idling
        // delivers results to the screens.
        onDb(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tapRow(Activity activity, int listId, int row) {
        RecyclerView list = activity.findViewById(listId);
        // Robolectric does no real layout, so the list is measured and laid out at 1000 by 4000
        // pixels to create view holders; a row outside that area has no holder and the click
        // throws NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** A finger down and up at the middle of the view, dispatched to its window as a real tap is
     * (so a view lying over it takes the tap first), then the click it posts runs. */
    public static void touch(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The coordinates are the view's centre in window space, which is where the decor view
        // expects them.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching through the decor view rather than the target lets any overlay take the
        // events first, as with a real tap.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down, well short of a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click when the up event arrives, so idling is needed before the click
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetState() throws Exception {
        // Each piece of state these tests change is reset here: no saved remotes, the first-start
        // flag cleared, English with no selected row, unpaid, no feedback address and no rating
        // pending.
        SavedRemotesTest.resetStore();
        LocaleStore.saveBoolean("langUpdate", false);
        LocaleStore.saveString("lang", "en");
        LocaleStore.getInstance(RuntimeEnvironment.getApplication()).setSelectedIndex(-1);
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setAppPurchased(false);
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setDestinationEmailFeedback("");
        Berry_AddRemoteActivity.ratingPending = false;
    }

    @Test
    public void firstStartGoesThroughLanguageAndOnboardingToTheHub() {
        // With langUpdate false the splash sends the user to the language screen and marks the
        // intent with isFirstTime.
        Intent toLanguage = next(start(Berry_Splash.class, null), Berry_Select_Language.class);
        assertTrue(toLanguage.getBooleanExtra("isFirstTime", false));

        Berry_Select_Language language = start(Berry_Select_Language.class, toLanguage);
        // Row 1 is the language whose code is es, as the assertion below shows; one second passes
        // so any delayed selection work runs before Open is pressed.
        tapRow(language, R.id.recyclerView, 1);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        language.findViewById(R.id.btn_open).performClick();
        assertEquals("es", LocaleStore.getString("lang", "en"));
        Intent toOnboarding = next(language, How_to_use_Act.class);
        assertEquals("splash", toOnboarding.getStringExtra("from"));

        How_to_use_Act onboarding = start(How_to_use_Act.class, toOnboarding);
        // Onboarding is created after the language is saved, so its resources already use the
        // chosen language and its skip label is that language's string.
        assertEquals("es", onboarding.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Omitir", ((TextView) onboarding.findViewById(R.id.skip_btn_layout)).getText().toString());
        onboarding.findViewById(R.id.skip_btn_layout).performClick();
        next(onboarding, Berry_AddRemoteActivity.class);
    }

    @Test
    public void offlineFirstRunTapOnALanguageRowReachesItThroughTheVeil() {
        // With no active network the language screen shows its blur view over the list.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent toLanguage = next(start(Berry_Splash.class, null), Berry_Select_Language.class);
        Berry_Select_Language language = start(Berry_Select_Language.class, toLanguage);
        assertEquals(View.VISIBLE, language.findViewById(R.id.blurView).getVisibility());

        RecyclerView list = language.findViewById(R.id.recyclerView);
        // touch is used instead of performClick, so the tap goes through the window and must get
        // past the blur view to reach row 4.
        touch(language, list.findViewHolderForAdapterPosition(4).itemView);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The tapped row's background comes from language_tile_bg, and Open becomes visible once a
        // language is chosen.
        assertEquals(R.drawable.language_tile_bg,
                shadowOf(list.findViewHolderForAdapterPosition(4).itemView.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, language.findViewById(R.id.btn_open).getVisibility());
    }

    @Test
    public void laterStartOpensTheHubWhereAnUnpaidUserSeesThePremiumScreen() {
        // langUpdate true marks the language as already chosen, so the splash goes straight to the
        // hub.
        LocaleStore.saveBoolean("langUpdate", true);
        Intent toHub = next(start(Berry_Splash.class, null), Berry_AddRemoteActivity.class);
        start(Berry_AddRemoteActivity.class, toHub);
        // An unpaid start shows the premium dialog; finding its buy button shows the latest dialog
        // is that one.
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        assertNotNull(premium.findViewById(R.id.btn_buy_premium));
    }

    @Test
    public void tabsSwitchAndVibrationToggles() {
        Berry_AddRemoteActivity hub = start(Berry_AddRemoteActivity.class, null);
        // The settings tab replaces the fragment in fragment_layout once the main looper is idled.
        hub.findViewById(R.id.btn_nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        assertTrue(shown instanceof SettingsFragment);

        boolean before = AppPrefs.getInstance(hub).isVibration();
        // The new value is read from AppPrefs right after the click, with no idling, so the toggle
        // must write it synchronously.
        shown.requireView().findViewById(R.id.btn_vibration).performClick();
        assertEquals(!before, AppPrefs.getInstance(hub).isVibration());
    }

    @Test
    public void aPaidUsersSettingsTabShowsNoPremiumHeading() {
        // The flag is set before the hub starts; isShown is also false when an ancestor is hidden.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setAppPurchased(true);
        Berry_AddRemoteActivity hub = start(Berry_AddRemoteActivity.class, null);
        hub.findViewById(R.id.btn_nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hub.findViewById(R.id.txt_premium_heading).isShown());
    }

    @Test
    public void feedbackGoesToTheSetAddressAndWithoutTheMailAppIsNotShownAsSent() {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setDestinationEmailFeedback("help@tv.example");
        // Together with ratingPending, these settings make the hub show the rating dialog when it
        // starts.
        prefs.setShownRateUs(false);
        Berry_AddRemoteActivity.ratingPending = true;
        Berry_AddRemoteActivity hub = start(Berry_AddRemoteActivity.class, null);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.rating_bar)).getChildAt(1).performClick();
        // The rating bar's child at index 1 was clicked before submit, and submit must start a
        // mail intent whose recipients are exactly the configured address.
        rating.findViewById(R.id.submit).performClick();
        Intent mail = shadowOf(hub).getNextStartedActivity();
        assertArrayEquals(new String[]{"help@tv.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // checkActivities(true) makes Robolectric refuse intents that no installed activity
        // resolves, as on a device without a mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app
        hub.findViewById(R.id.btn_nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.btn_feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("The buttons are too small");
        // The failed send must keep the feedback dialog open and show the error toast.
        feedback.findViewById(R.id.submit).performClick();
        assertTrue(feedback.isShowing());
        assertEquals(hub.getString(R.string.opps_something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remotesTabListsOpensAndDeletesASavedRemote() throws Exception {
        RemoteEntity saved = new RemoteEntity();
        saved.setBrandName("Akai");
        saved.setRemoteName("Bedroom TV");
        saved.setType("IR");
        saved.setIconIndex(2);
        // A saved remote stores the class name of the screen that reopens it, here the IR tabs
        // screen.
        saved.setActivityName(Berry_IR_Tabs_Activity.class.getName());
        // The insert goes through onDb before the hub starts, so the hub's first load finds it.
        onDb(() -> {
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase().remoteDao().insert(saved);
            return null;
        });

        Berry_AddRemoteActivity hub = start(Berry_AddRemoteActivity.class, null);
        // settle lets the hub's load of saved remotes finish before the rows are counted.
        settle();
        RecyclerView list = hub.findViewById(R.id.remotes_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(hub, R.id.remotes_recyclerView, 0);
        assertEquals("Akai", next(hub, Berry_IR_Tabs_Activity.class).getStringExtra("brand_name"));

        // Delete asks for confirmation, and only the dialog's remove button deletes; settle then
        // lets the delete and the reload finish before the adapter and the database are checked.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_ir).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(onDb(() -> AppDatabase.getInstance(hub).getDatabase().remoteDao().getAll()).isEmpty());
    }

    @Test
    public void irBrandSearchNarrowsTheListAndATapOpensTheBrandsTabsOrAPopularBrandsRemote() {
        Berry_Select_tv_Brand brands = start(Berry_Select_tv_Brand.class, null);
        RecyclerView list = brands.findViewById(R.id.lvProducts);
        // The full count is taken before filtering, so the later check that it exceeded one shows
        // the search actually narrowed the list.
        int all = list.getAdapter().getItemCount();
        ((EditText) brands.findViewById(R.id.etSearch)).setText("akai");
        // The list filters as the search text changes; idling lets the result reach the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(all > 1);
        // The lower-case query still finds its brand, shown with a capital first letter, so
        // matching ignores case.
        tapRow(brands, R.id.lvProducts, 0);
        assertEquals("Akai", next(brands, Berry_IR_Tabs_Activity.class).getStringExtra("brand_name"));
        ((EditText) brands.findViewById(R.id.etSearch)).setText("samsung");
        // The second brand opens Berry_IR_Main_Activity instead, with its name in upper case, so
        // the target screen depends on the brand.
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(brands, R.id.lvProducts, 0);
        assertEquals("SAMSUNG", next(brands, Berry_IR_Main_Activity.class).getStringExtra("brand_name"));

        ((EditText) brands.findViewById(R.id.etSearch)).setText("no such brand");
        // A query that matches nothing shows the no-TV layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, brands.findViewById(R.id.no_tv_found_layout).getVisibility());
    }

    @Test
    public void wifiBrandTapOpensTheWifiRemote() {
        Berry_Select_smart_Brand brands = start(Berry_Select_smart_Brand.class, null);
        RecyclerView list = brands.findViewById(R.id.lvProducts);
        // The list is laid out by hand so row 0 has a view holder to read before tapRow lays it
        // out again.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Row 0 is a header whose brand_name holds a single character, so the first brand is at
        // row 1.
        TextView header = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.brand_name);
        assertEquals(1, header.getText().length());
        tapRow(brands, R.id.lvProducts, 1);
        next(brands, Berry_RemoteActivity.class);
        // Exactly one activity is started, and the brand screen stays open rather than finishing.
        assertNull(shadowOf(brands).getNextStartedActivity());
        assertFalse(brands.isFinishing());
    }
}
