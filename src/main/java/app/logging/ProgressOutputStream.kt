/*
 * Counts the bytes written to it without storing them, and credits each count to the request most
 * recently passed to onCurrentRequestChanged. Per-request totals live in progressMap as
 * RequestProgress objects, created on a request's first write, while batchProgress sums the bytes
 * written for every request. Callers must set the current request before writing, or those bytes
 * are not counted.
 */
package app.logging

import android.os.Handler
import com.facebook.GraphRequest
import com.facebook.RequestProgress
import java.io.OutputStream

// Discards written bytes and only counts them as progress of the current request.
internal class ProgressOutputStream(
    private val callbackHandler: Handler
) : OutputStream(), RequestChangeListener {
    private var currentRequest: GraphRequest? = null
    private var currentProgress: RequestProgress? = null
    var batchProgress = 0
        private set

    val progressMap: MutableMap<GraphRequest?, RequestProgress?> = HashMap()

    override fun onCurrentRequestChanged(currentRequest: GraphRequest?) {
        this.currentRequest = currentRequest

        if (currentRequest != null) {
            // Reuses any tracker already made for this request, so switching back to it keeps
            // adding to the same total.
            currentProgress = progressMap[currentRequest]
        } else {
            currentProgress = null
        }
    }

    fun addProgress(size: Long) {
        if (currentRequest == null) {
            // Writes made while no request is current are ignored entirely, including in
            // batchProgress.
            return
        }

        // The tracker is stored in progressMap so that a later switch back to this request finds
        // it.
        if (currentProgress == null) {
            currentProgress = RequestProgress(callbackHandler, currentRequest!!)
            progressMap[currentRequest] = currentProgress
        }

        currentProgress?.addToMax(size)

        batchProgress += size.toInt()
    }

    override fun write(buffer: ByteArray) {
        addProgress(buffer.size.toLong())
    }

    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        addProgress(length.toLong())
    }

    override fun write(oneByte: Int) {
        addProgress(1)
    }
}
