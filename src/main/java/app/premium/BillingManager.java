package app.premium;

import com.android.billingclient.api.SkuDetails;

import host.HostActivity;

/**
 * The billing helper as the onboarding screen takes it: a {@link BillingHelper} whose outcomes
 * reach a {@link BillingCallback}.
 */
public class BillingManager implements BillingHelper.BillingHelperListener {

    public interface BillingCallback {
        void onSkuDetailsLoaded(SkuDetails details);
        void onLifetimeSkuLoaded(SkuDetails details);
        void onSkuDetailsFailed(SkuDetails details);
        void onPurchaseCancelled(SkuDetails details);
        void onPurchaseSuccess();
        void onPurchaseTimeout();
        void setSkuDetails(SkuDetails sku);
    }

    private final BillingCallback callback;
    private final BillingHelper billingHelper;
    private SkuDetails purchasingSku;

    public BillingManager(HostActivity activity, BillingCallback callback) {
        this.callback = callback;
        this.billingHelper = new BillingHelper(activity, this);
    }

    public boolean isReady() {
        return billingHelper.isReady();
    }

    public void launchPurchase(SkuDetails sku, String event) {
        purchasingSku = sku;
        callback.setSkuDetails(sku);
        billingHelper.launchPurchase(sku, event);
    }

    @Override
    public void onLifetimeSkuLoaded(SkuDetails skuDetails) {
        callback.onLifetimeSkuLoaded(skuDetails);
    }

    @Override
    public void onOtherSkuLoaded(SkuDetails skuDetails) {
        callback.onSkuDetailsLoaded(skuDetails);
    }

    @Override
    public void onYearlySkuLoaded(SkuDetails skuDetails) {
        callback.onSkuDetailsLoaded(skuDetails);
    }

    @Override
    public void onMonthlySkuLoaded(SkuDetails skuDetails) {
        callback.onSkuDetailsLoaded(skuDetails);
    }

    @Override
    public void onWeeklySkuLoaded(SkuDetails skuDetails) {
        callback.onSkuDetailsLoaded(skuDetails);
    }

    @Override
    public void onSubscriptionCanceled() {
        callback.onPurchaseCancelled(purchasingSku);
    }

    @Override
    public void onSubscriptionSucceeded() {
        callback.onPurchaseSuccess();
    }

    @Override
    public void onPurchaseFailed(SkuDetails skuDetails) {
        callback.onSkuDetailsFailed(skuDetails);
    }

    @Override
    public void onPurchaseTimeout() {
        callback.onPurchaseTimeout();
    }
}
