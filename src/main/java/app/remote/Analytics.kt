package app.remote

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * The purchase event bus: one LiveData of [BillingEvent] for the whole app. The premium screen and
 * the onboarding screen post to it (as `instance` and `logger`); the VIP buttons observe it (also
 * through remote.BillingEventBus). Posting is safe from any thread; the value reaches observers
 * on the main thread.
 */
class Analytics private constructor() : MutableLiveData<BillingEvent>() {

    fun post(event: BillingEvent) = postValue(event)

    fun log(event: BillingEvent) = postValue(event)

    fun observePurchaseStatus(owner: LifecycleOwner, observer: Observer<BillingEvent>) = observe(owner, observer)

    companion object {
        @JvmField
        val instance = Analytics()

        @JvmField
        val logger = instance

        fun getInstance(): Analytics = instance
    }
}
