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
        void onSkuDetailsFailed(SkuDetails details);
        void onPurchaseCancelled(SkuDetails details);
        void onPurchaseSuccess();
        void onPurchaseTimeout();
        void setSkuDetails(SkuDetails sku);
    }

    private final BillingCallback callback;

    public BillingManager(HostActivity activity, BillingCallback callback) {
        this.callback = callback;
        new BillingHelper(activity, this);
    }

    @Override
    public void onLifetimeSkuLoaded(SkuDetails skuDetails) {
        callback.onSkuDetailsLoaded(skuDetails);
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

    /** No purchase starts from the onboarding screen, so there is no plan to name. */
    @Override
    public void onSubscriptionCanceled() {
        callback.onPurchaseCancelled(null);
    }

    @Override
    public void onSubscriptionSucceeded() {
        callback.onPurchaseSuccess();
    }

    @Override
    public void onPurchaseTimeout() {
        callback.onPurchaseTimeout();
    }
}
