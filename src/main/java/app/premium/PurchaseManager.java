/*
 * Checks for and completes the lifetime in-app purchase through a Play Billing client built in the
 * constructor. Once the connection reports OK, it queries purchase history and then owned in-app
 * purchases. If the first owned purchase is the purchased lifetime product, it is acknowledged
 * when needed and then recorded. Otherwise the lifetime flag is cleared and the product's
 * SkuDetails are fetched. New purchases arrive through onPurchasesUpdated and reuse
 * handlePurchases, and every result reaches PurchaseCallback through activity.runOnUiThread.
 */
package app.premium;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import host.HostActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;
import app.remote.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener {
    private final HostActivity activity;
    private BillingClient billingClient;
    private String lifetimeProductId = "purchased_lifetime";
    private AppPrefs subscriptionStore;
    private PurchaseCallback callback;

    /**
     * Implemented by PremiumDialog. The success and cancel calls always come after this class has
     * already written the lifetime flag to AppPrefs.
     */
    public interface PurchaseCallback {
        void onLifetimeSkuLoaded(SkuDetails details);
        void onPurchaseSucceeded();
        void onPurchaseCanceled();
    }

    public PurchaseManager(HostActivity activity, PurchaseCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.subscriptionStore = AppPrefs.getInstance(activity);

        // Initialize billing
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Start connection
        if (!billingClient.isReady()) {
            // Started once, from the constructor. onBillingServiceDisconnected does nothing, and a
            // non-zero setup code means no purchase check runs and no callback fires.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // 0 = OK
                    if (billingResult.getResponseCode() == 0) {
                        queryPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * A new purchase (code 0) goes through the same handlePurchases as the startup check, which
     * also handles a null list. On a user cancel (code 1), while AppUtils.enabled is true,
     * AppUtils.state cycles 0 → 1 → 2 → 0; from 2 it becomes 3 and is reset to 0. Other codes are
     * ignored, and a non-lifetime purchase here triggers no callback.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // 0 = OK, 1 = user canceled
        if (billingResult.getResponseCode() == 0) {
            handlePurchases(list);
        } else if (billingResult.getResponseCode() == 1) {
            if (AppUtils.enabled) {
                AppUtils.state++;
                if (AppUtils.state == 3)
                    AppUtils.state = 0;
            }
        }
    }

    private void queryPurchases() {
        if (isBillingClientNull()) {
            return;
        }

        billingClient.queryPurchaseHistoryAsync("inapp", (billingResult, inappPurchases) -> {
            queryOwnedPurchases(billingResult, inappPurchases);
        });
    }

    /**
     * Only a 0 code from the history query leads on to the owned-purchases query; otherwise the
     * chain ends with no callback and no SKU query.
     */
    private void queryOwnedPurchases(BillingResult billingResult, List<?> list) {
        if (billingResult.getResponseCode() == 0) {
            if (isBillingClientNull()) {
                return;
            }
            billingClient.queryPurchasesAsync("inapp", (onInappQueryResult, onInappQueryList) -> {
                handleOwnedPurchases(onInappQueryResult, onInappQueryList);
            });
        }
    }

    /**
     * A failed query and a list without a purchased lifetime product both take the else path. That
     * path clears the lifetime flag, reports a cancel and loads the product details so the product
     * can be bought.
     */
    private void handleOwnedPurchases(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0
                && handlePurchases(list)) {
            // Purchase handled
        } else {
            onLifetimeNotPurchased();
            querySkuDetails(); // Query product details
        }
    }

    private void onLifetimeNotPurchased() {
        AppPrefs.getInstance(activity).setAppPurchasedForever(false);
        activity.runOnUiThread(() -> notifyPurchaseCanceled());
    }

    /**
     * Only the first purchase in the list is examined. The method returns true when that purchase
     * is in state 1 and includes AppUtils.lifetimeSku, whether or not the acknowledgement that
     * follows succeeds. An unacknowledged purchase is reported only after acknowledgement returns
     * 0, and null, empty or pending lists return false.
     */
    private boolean handlePurchases(List<Purchase> purchases) {
        if (purchases != null && purchases.size() > 0) {
            Purchase purchase = purchases.get(0);
            // 1 = purchased
            if (purchase.getPurchaseState() == 1
                    && purchase.getProducts().contains(AppUtils.lifetimeSku)) {
                if (purchase.isAcknowledged()) {
                    onLifetimePurchased();
                } else {
                    acknowledgePurchase(purchase);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A failed acknowledgement calls nothing back, even though handlePurchases has already
     * returned true for this purchase.
     */
    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        if (isBillingClientNull()) {
            return;
        }
        billingClient.acknowledgePurchase(params, billingResult -> {
            handleAcknowledgement(billingResult);
        });
    }

    private void handleAcknowledgement(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            onLifetimePurchased();
        }
    }

    private void onLifetimePurchased() {
        AnalyticsLogger.logEvent(activity, "IAP_life_time_successful");
        AppPrefs.getInstance(activity).setAppPurchasedForever(true);
        activity.runOnUiThread(() -> notifyPurchaseSucceeded());
    }

    private void notifyPurchaseSucceeded() {
        if (callback != null) {
            callback.onPurchaseSucceeded();
        }
    }

    private void notifyPurchaseCanceled() {
        if (callback != null) {
            callback.onPurchaseCanceled();
        }
    }

    public boolean isBillingClientNull() {
        return billingClient == null;
    }

    public void querySkuDetails() {
        if (isBillingClientNull()) {
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(AppUtils.lifetimeSku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            handleSkuDetailsResponse(billingResult, skuDetailsList);
        });
    }

    /**
     * Picks the entry whose SKU equals AppUtils.lifetimeSku and passes null to the callback if
     * none matches. A failed or empty response calls nothing at all.
     */
    private void handleSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == 0
                && skuDetailsList != null && skuDetailsList.size() > 0) {
            Log.e("PurchaseTest", "OneTime Purchased " + skuDetailsList);
            SkuDetails lifeTimeSku = skuDetailsList.stream()
                    .filter(skuDetails -> skuDetails != null)
                    .filter(skuDetails -> skuDetails.getSku().equals(AppUtils.lifetimeSku))
                    .findFirst()
                    .orElse(null);

            activity.runOnUiThread(() -> notifyLifetimeSkuLoaded(lifeTimeSku));
        }
    }

    private void notifyLifetimeSkuLoaded(SkuDetails details) {
        if (callback != null) {
            callback.onLifetimeSkuLoaded(details);
        }
    }
}
