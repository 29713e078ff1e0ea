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

import o4.a_2;
import o4.c_2;
import o4.h_2;

import app.remote.AnalyticsLogger;
import app.remote.AppPrefs;
import app.remote.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager implements h_2 {
    private final HostActivity activity;
    private BillingClient billingClient;
    private String lifetimeProductId = "purchased_lifetime";
    private AppPrefs subscriptionStore;
    private PurchaseCallback callback;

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
        billingClient = BillingClient.d(activity)
                .b()
                .d(this)
                .a();

        // Start connection
        if (!billingClient.b()) {
            billingClient.h(new c_2() {
                @Override
                public void a(@NonNull BillingResult billingResult) {
                    // 0 = OK
                    if (billingResult.b() == 0) {
                        queryPurchases();
                    }
                }

                @Override
                public void b() {
                }
            });
        }
    }

    @Override
    public void a(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // 0 = OK, 1 = user canceled
        if (billingResult.b() == 0) {
            handlePurchases(list);
        } else if (billingResult.b() == 1) {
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

        billingClient.e("inapp", (billingResult, inappPurchases) -> {
            queryOwnedPurchases(billingResult, inappPurchases);
        });
    }

    private void queryOwnedPurchases(BillingResult billingResult, List<?> list) {
        if (billingResult.b() == 0) {
            if (isBillingClientNull()) {
                return;
            }
            billingClient.f("inapp", (onInappQueryResult, onInappQueryList) -> {
                handleOwnedPurchases(onInappQueryResult, onInappQueryList);
            });
        }
    }

    private void handleOwnedPurchases(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.b() == 0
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

    private boolean handlePurchases(List<Purchase> purchases) {
        if (purchases != null && purchases.size() > 0) {
            Purchase purchase = purchases.get(0);
            // 1 = purchased
            if (purchase.b() == 1
                    && purchase.e().contains(AppUtils.lifetimeSku)) {
                if (purchase.f()) {
                    onLifetimePurchased();
                } else {
                    acknowledgePurchase(purchase);
                }
                return true;
            }
        }
        return false;
    }

    public void acknowledgePurchase(Purchase purchase) {
        a_2 params = a_2.b()
                .b(purchase.c())
                .a();

        if (isBillingClientNull()) {
            return;
        }
        billingClient.a(params, billingResult -> {
            handleAcknowledgement(billingResult);
        });
    }

    private void handleAcknowledgement(BillingResult billingResult) {
        if (billingResult.b() == 0) {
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

        SkuDetailsParams.Builder params = SkuDetailsParams.c();
        params.b(skuList).c("inapp");

        billingClient.g(params.a(), (billingResult, skuDetailsList) -> {
            handleSkuDetailsResponse(billingResult, skuDetailsList);
        });
    }

    private void handleSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.b() == 0
                && skuDetailsList != null && skuDetailsList.size() > 0) {
            Log.e("PurchaseTest", "OneTime Purchased " + skuDetailsList);
            SkuDetails lifeTimeSku = skuDetailsList.stream()
                    .filter(skuDetails -> skuDetails != null)
                    .filter(skuDetails -> skuDetails.b().equals(AppUtils.lifetimeSku))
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
