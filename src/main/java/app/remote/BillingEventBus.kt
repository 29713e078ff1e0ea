package app.remote

import androidx.lifecycle.MutableLiveData

/**
 * The purchase event bus: one LiveData of [BillingEvent] for the whole app. The premium screen and
 * the onboarding screen post to it; the VIP buttons observe it. Posting is safe from any thread; the
 * value reaches observers on the main thread.
 */
class BillingEventBus private constructor() : MutableLiveData<BillingEvent>() {

    fun post(event: BillingEvent) = postValue(event)

    companion object {
        @JvmField
        val instance = BillingEventBus()

        fun getInstance(): BillingEventBus = instance
    }
}
