package app.network.route

import java.io.IOException

/**
 * An exception thrown to indicate a problem creating a route.
 */
class RouteException(firstConnectException: IOException) : RuntimeException(firstConnectException) {
  val firstConnectException: IOException

  var lastConnectException: IOException
    private set

  init {
    this.firstConnectException = firstConnectException
    // With only one failure, the first and last exception are the same object.
    this.lastConnectException = firstConnectException
  }

  /** Adds [e] as suppressed to the first exception and keeps it as the last one. */
  internal fun addSuppressedException(e: IOException) {
    // Later failures are attached to the first as suppressed exceptions, so one stack trace shows
    // every attempt.
    firstConnectException.addSuppressed(e)
    lastConnectException = e
  }
}
