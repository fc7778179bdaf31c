/*
 * Downloads a URL's whole body and decodes it as UTF-8, blocking the calling thread.
 */
package cyou.joiplay.joiplay.utilities

import java.net.URL

fun networkStringFromUrl(url: String): String {
  return String(URL(url).readBytes(), Charsets.UTF_8)
}
