/*
 * A suspending function whose body throws NullPointerException on every call.
 */
package cyou.joiplay.joiplay.utilities

internal suspend fun imageLoaderRequest() {
  throw NullPointerException()
}
