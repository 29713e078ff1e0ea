package app.remote;

/**
 * A purchase outcome, posted on the purchase event bus ({@link BillingEventBus}). Observers compare
 * {@link #getStatus()} values.
 */
public enum BillingEvent {
    PURCHASED_SUCCESSFULLY("purchased_successfully"),
    PURCHASING_USER_CANCELLED("purchasing_user_cancelled");

    private final String status;

    BillingEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
