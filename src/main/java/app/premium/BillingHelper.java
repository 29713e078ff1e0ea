package app.premium;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import host.HostActivity;

import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;
import app.remote.AppUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Google Play billing for the premium plans. Connects, loads the SkuDetails of the products that
 * AppUtils names (keeping their prices in AppPrefs), launches a purchase and reports its outcome
 * to the listener on the UI thread. Only a purchase that the billing client reports as PURCHASED
 * (and acknowledged) is reported as a success; the listener sets the purchased flags.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    public interface BillingHelperListener {
        void onLifetimeSkuLoaded(SkuDetails skuDetails);
        void onOtherSkuLoaded(SkuDetails skuDetails);
        void onYearlySkuLoaded(SkuDetails skuDetails);
        void onMonthlySkuLoaded(SkuDetails skuDetails);
        void onWeeklySkuLoaded(SkuDetails skuDetails);
        void onSubscriptionCanceled();
        void onSubscriptionSucceeded();

        /** The store did not answer the purchase in time. */
        default void onPurchaseTimeout() {
        }
    }

    private final HostActivity activity;
    private final BillingHelperListener listener;
    private final AppPrefs subscriptionStore;
    private final BillingClient billingClient;
    private String purchaseEvent;

    public BillingHelper(HostActivity activity, BillingHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.subscriptionStore = AppPrefs.getInstance(activity);
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(BillingClient.SkuType.SUBS, Arrays.asList(AppUtils.weeklySku,
                            AppUtils.weeklyIntroSku, AppUtils.monthlySku, AppUtils.yearlySku));
                    querySkuDetails(BillingClient.SkuType.INAPP, Collections.singletonList(AppUtils.lifetimeSku));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    private void querySkuDetails(String type, List<String> skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (SkuDetails details : list) {
                    activity.runOnUiThread(() -> onSkuLoaded(details));
                }
            }
        });
    }

    private void onSkuLoaded(SkuDetails details) {
        String sku = details.getSku();
        if (sku.equals(AppUtils.weeklySku)) {
            subscriptionStore.setWeeklyPrice(details.getPrice());
            listener.onWeeklySkuLoaded(details);
        } else if (sku.equals(AppUtils.monthlySku)) {
            subscriptionStore.setMonthlyPrice(details.getPrice());
            listener.onMonthlySkuLoaded(details);
        } else if (sku.equals(AppUtils.yearlySku)) {
            subscriptionStore.setAnnuallyPrice(details.getPrice());
            listener.onYearlySkuLoaded(details);
        } else if (sku.equals(AppUtils.lifetimeSku)) {
            subscriptionStore.setLifeTimePrice(details.getPrice());
            listener.onLifetimeSkuLoaded(details);
        } else if (sku.equals(AppUtils.weeklyIntroSku)) {
            subscriptionStore.setIntroWeeklyPrice(details.getPrice());
            listener.onOtherSkuLoaded(details);
        }
    }

    /** Opens the store's purchase sheet; event names the analytics event of a success. */
    public void launchPurchase(SkuDetails sku, String event) {
        purchaseEvent = event;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                if (purchase.isAcknowledged()) {
                    onPurchased();
                } else {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(params, result -> {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            onPurchased();
                        }
                    });
                }
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            activity.runOnUiThread(listener::onSubscriptionCanceled);
        } else if (code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            activity.runOnUiThread(listener::onPurchaseTimeout);
        }
    }

    private void onPurchased() {
        if (purchaseEvent != null) {
            AnalyticsLogger.logEvent(activity, purchaseEvent + "_successful");
        }
        activity.runOnUiThread(listener::onSubscriptionSucceeded);
    }
}
