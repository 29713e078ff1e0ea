package app.network.route

import okhttp3.Route
import kotlin.jvm.Synchronized

/**
 * A blocklist of failed routes.
 */
class RouteDatabase {
  /**
   * Guarded by this instance's lock, since every access goes through a synchronized method.
   */
  private val failedRoutes = mutableSetOf<Route>()

  /** Removes [route] from the failed routes. */
  @Synchronized fun removeFailedRoute(route: Route) {
    failedRoutes.remove(route)
  }

  /** Records a failure connecting to [failedRoute]. */
  @Synchronized fun addFailedRoute(failedRoute: Route) {
    // Adding a route that is already recorded leaves the set unchanged.
    failedRoutes.add(failedRoute)
  }

  /** Returns true if [route] is recorded as failed. */
  @Synchronized fun containsRoute(route: Route) : Boolean = route in failedRoutes
}
