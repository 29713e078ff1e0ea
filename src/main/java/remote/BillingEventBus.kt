package remote

import app.remote.Analytics

/** The name the remotes and mirroring tabs use for the purchase event bus, [Analytics]. */
class BillingEventBus private constructor() {
    companion object {
        fun getInstance(): Analytics = Analytics.instance
    }
}
