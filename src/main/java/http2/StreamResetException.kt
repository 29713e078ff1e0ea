/*
 * An IOException carrying the ErrorCode the stream was reset with, which also appears in its
 * message.
 */
package http2

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

public class StreamResetException(
  @JvmField public val errorCode: ErrorCode,
) : IOException("stream was reset: $errorCode")
