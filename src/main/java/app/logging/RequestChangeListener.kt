package app.logging

import com.facebook.GraphRequest as h_2

internal interface RequestChangeListener {
    /**
     * Null means no request is current; later writes then count nothing.
     */
    fun onCurrentRequestChanged(currentRequest: h_2?)
}
