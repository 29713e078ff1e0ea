package app.logging

import com.facebook.h_2

internal interface RequestChangeListener {
    /**
     * Null means no request is current; later writes then count nothing.
     */
    fun onCurrentRequestChanged(currentRequest: h_2?)
}
