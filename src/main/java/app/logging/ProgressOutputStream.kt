package app.logging

import android.os.Handler
import com.facebook.GraphRequest as h_2
import com.facebook.RequestProgress as p_2
import java.io.OutputStream

// Discards written bytes and only counts them as progress of the current request.
internal class ProgressOutputStream(
    private val callbackHandler: Handler
) : OutputStream(), RequestChangeListener {
    private var currentRequest: h_2? = null
    private var currentProgress: p_2? = null
    var batchProgress = 0
        private set

    val progressMap: MutableMap<h_2?, p_2?> = HashMap()

    override fun onCurrentRequestChanged(currentRequest: h_2?) {
        this.currentRequest = currentRequest

        if (currentRequest != null) {
            // Resumes the request's earlier tracker, or null until its first write creates one.
            currentProgress = progressMap[currentRequest]
        } else {
            currentProgress = null
        }
    }

    fun addProgress(size: Long) {
        // With no current request, bytes are dropped uncounted.
        if (currentRequest == null) {
            return
        }

        if (currentProgress == null) {
            currentProgress = p_2(callbackHandler, currentRequest!!)
            progressMap[currentRequest] = currentProgress
        }

        currentProgress?.addToMax(size)

        // Total across all requests; toInt() truncates, and the Int sum can overflow.
        batchProgress += size.toInt()
    }

    override fun write(buffer: ByteArray) {
        addProgress(buffer.size.toLong())
    }

    /**
     * Counts only length; buffer contents and offset are ignored.
     */
    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        addProgress(length.toLong())
    }

    override fun write(oneByte: Int) {
        addProgress(1)
    }
}
