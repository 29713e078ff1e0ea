/*
 * Defines per-stream callbacks for resets, response headers, request headers and data.
 * defaultListener returns true from every callback and discards any data it receives.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

public interface StreamListener {
  public fun rstStream(streamId: Int, errorCode: ErrorCode)

  public fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

  public fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

  public fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

  public companion object {
    @JvmField
    public val defaultListener: StreamListener = object : StreamListener {
      override fun rstStream(streamId: Int, errorCode: ErrorCode) {
      }

      override fun onData(
        streamId: Int,
        source: BufferedSource,
        byteCount: Int,
        last: Boolean,
      ): Boolean {
        // This skips exactly byteCount bytes, so the payload is consumed from the source even
        // though nothing uses it.
        source.skip(byteCount.toLong())
        return true
      }

      override fun onHeaders(
        streamId: Int,
        responseHeaders: List<Header>,
        last: Boolean,
      ): Boolean {
        return true
      }

      override fun onRequest(
        streamId: Int,
        requestHeaders: List<Header>,
      ): Boolean {
        return true
      }
    }
  }
}
