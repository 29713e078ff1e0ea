package http2

import java.io.IOException

/**
 * The error code is kept as a field and also appears in the message.
 */
public class StreamResetException(
  @JvmField public val errorCode: ErrorCode,
) : IOException("stream was reset: $errorCode")
