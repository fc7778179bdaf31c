/*
 * Holds an ad's banner image, interstitial image and click-through URL.
 */
package cyou.joiplay.joiplay.utilities

data class Ad(
  val bannerImage: String,
  val interstitialImage: String,
  val targetUrl: String,
)
