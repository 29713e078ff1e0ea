/*
 * Callback that receives the request now being processed, or null when none is.
 */
package app.logging

import com.facebook.GraphRequest

internal interface RequestChangeListener {
    fun onCurrentRequestChanged(currentRequest: GraphRequest?)
}
