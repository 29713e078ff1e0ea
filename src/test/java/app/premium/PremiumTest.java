/*
 * Drives the premium purchase screen and the purchase manager under Robolectric, checking the
 * purchase flags in AppPrefs and the events posted on BillingEventBus. Each test starts unpaid
 * with an empty event list and opens PremiumDialog on a HostActivity. It then either clicks the
 * dialog's views or calls the billing callbacks directly, reaching private fields and methods by
 * reflection. The restore test swaps PurchaseManager's client for StoreClient, whose callbacks
 * answer synchronously, so the whole query-and-acknowledge chain runs inside one reflective call
 * before the main looper is idled.
 */
package app.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.remote.AppPrefs;
import app.remote.BillingEvent;
import app.remote.BillingEventBus;
import caltavo.universal.smart.tv.remote.control.R;
import host.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private HostActivity activity;
    private AppPrefs prefs;
    /**
     * Collects every event the bus delivers to this test's observer, in order; tests compare it
     * with whole lists, so one extra or repeated event fails them.
     */
    private final List<BillingEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so it can host a dialog.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        prefs = AppPrefs.getInstance(activity);
        // AppPrefs is a shared instance, so both flags are cleared to make every test start unpaid
        // whatever ran before it.
        prefs.setAppPurchased(false);
        prefs.setAppPurchasedForever(false);
        // The observer is registered before idling, so whatever the bus or the activity's startup
        // delivers arrives now and is dropped by the clear below.
        BillingEventBus.instance.observeForever(events::add);
        ShadowLooper.idleMainLooper();
        events.clear();
    }

    /**
     * Shows the dialog with false as the second argument and returns Robolectric's most recently
     * shown dialog.
     */
    private Dialog open(PremiumDialog premium) {
        premium.show(activity, false);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * dialog has no such view.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Reads PremiumDialog's private billingHelper by name so tests can call the purchase callbacks
     * the store would call; renaming that field makes these tests fail with NoSuchFieldException.
     */
    private static BillingHelper helperOf(PremiumDialog premium) throws Exception {
        Field f = PremiumDialog.class.getDeclaredField("billingHelper");
        f.setAccessible(true);
        return (BillingHelper) f.get(premium);
    }

    @Test
    public void screenShowsThreePlansWithPricesAndBuyWithNoStoreLeavesUnpaid() {
        // The screen shows these stored price strings verbatim on the matching tabs.
        prefs.setWeeklyPrice("$2.99");
        prefs.setAnnuallyPrice("$29.99");
        prefs.setMonthlyPrice("$9.99");
        Dialog d = open(new PremiumDialog(activity));
        assertTrue(d.isShowing());
        assertEquals("Weekly", text(d, R.id.tab_weekly_text));
        assertEquals("$2.99", text(d, R.id.txt_weekly_price));
        // The old-price and per-week figures are computed by the dialog, not stored: they have a
        // space after the dollar sign and one decimal, unlike the stored strings.
        assertEquals("$ 6.0", text(d, R.id.txt_old_price));
        d.findViewById(R.id.tab_yearly).performClick();
        assertEquals("Yearly", text(d, R.id.package_title));
        assertEquals("$29.99", text(d, R.id.package_price));
        // On the yearly tab the weekly-price field shows the yearly plan's per-week figure instead
        // of the weekly plan's price.
        assertEquals("$ 0.6", text(d, R.id.txt_weekly_price));
        d.findViewById(R.id.tab_monthly).performClick();
        assertEquals("$9.99", text(d, R.id.package_price));
        assertEquals("$ 2.3", text(d, R.id.txt_weekly_price));

        // The test environment has no billing service, so the buy tap must fail quietly: the
        // dialog stays, neither flag is set and no event is posted.
        d.findViewById(R.id.btn_buy_premium).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(d.isShowing());
        assertFalse(prefs.isAppPurchased());
        assertFalse(prefs.isAppPurchasedForever());
        assertTrue(events.isEmpty());
    }

    @Test
    public void purchaseReportedByTheClientSetsTheFlagAndPostsSuccess() throws Exception {
        PremiumDialog premium = new PremiumDialog(activity);
        Dialog d = open(premium);
        // The purchase is built from the store's JSON form; its product id names the weekly plan.
        Purchase purchase = new Purchase("{\"productId\":\"bb.remote.weekly\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"t1\",\"acknowledged\":true}", "sig");
        // Calling onPurchasesUpdated directly plays the store's part; the main looper must be
        // idled before the flag and the event are checked.
        helperOf(premium).onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), List.of(purchase));
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.isAppPurchased());
        assertEquals(List.of(BillingEvent.PURCHASED_SUCCESSFULLY), events);
        // A successful purchase also dismisses the premium dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void cancelPostsUserCancelled() throws Exception {
        PremiumDialog premium = new PremiumDialog(activity);
        open(premium);
        // A cancel comes with a null purchase list, which the helper must accept.
        helperOf(premium).onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        // The clock is advanced two seconds rather than just idled, so work the helper posts with
        // a delay also runs before the event list is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(List.of(BillingEvent.PURCHASING_USER_CANCELLED), events);
        assertFalse(prefs.isAppPurchased());
    }

    @Test
    public void restoredLifetimePurchaseIsAcknowledgedAndSetsTheLifetimeFlag() throws Exception {
        // The manager gets its own PremiumDialog, which this test never shows.
        PurchaseManager manager = new PurchaseManager(activity, new PremiumDialog(activity));
        StoreClient store = new StoreClient();
        store.owned.add(new Purchase("{\"productId\":\"bb.remote.lifetime\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"life\",\"acknowledged\":false}", "sig"));
        // The private billingClient field is overwritten by name, so the manager talks to
        // StoreClient instead of a connected client.
        Field f = PurchaseManager.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        f.set(manager, store);
        // queryPurchases is private and invoked reflectively; StoreClient's callbacks all run
        // inside invoke, and idling then runs whatever they posted.
        Method restore = PurchaseManager.class.getDeclaredMethod("queryPurchases");
        restore.setAccessible(true);
        restore.invoke(manager);
        ShadowLooper.idleMainLooper();
        // The unacknowledged lifetime purchase must be acknowledged exactly once, by its token,
        // and it must set the lifetime flag.
        assertEquals(List.of("life"), store.acknowledged);
        assertTrue(prefs.isAppPurchasedForever());
        assertEquals(List.of(BillingEvent.PURCHASED_SUCCESSFULLY), events);
    }

    /** A store that owns the given purchases and acknowledges every token. */
    static class StoreClient extends BillingClient {
        /**
         * Returned by every purchase query; the same list object is handed to the listener.
         */
        final List<Purchase> owned = new ArrayList<>();
        /**
         * Tokens passed to acknowledgePurchase, in call order, so a second acknowledgement shows
         * up as a repeated entry.
         */
        final List<String> acknowledged = new ArrayList<>();

        /**
         * History is always reported empty, so only the owned list can yield purchases.
         */
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { l.onPurchaseHistoryResponse(result(0), new ArrayList<>()); }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { l.onQueryPurchasesResponse(result(0), owned); }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            acknowledged.add(p.getPurchaseToken());
            l.onAcknowledgePurchaseResponse(result(0));
        }
        /**
         * Reports a ready client; the remaining overrides are inert: the void ones never call
         * their listeners and the others return null.
         */
        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return 2; }
        @Override public BillingResult isFeatureSupported(String f) { return null; }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return null; }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return null; }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return null; }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return null; }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
        @Override public void endConnection() { }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
        @Override public void startConnection(BillingClientStateListener l) { }
    }
}
