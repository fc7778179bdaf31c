/*
 * Picks a random banner ad from a remote JSON list and hands it to the UI. loadBanner runs on an
 * IO coroutine and filters entries by API level, app version number, language and an nsfw flag
 * checked against the content filter setting. It writes one pick into a shared Ref. loadBannerAd
 * then posts to the main thread either a UiActionRunnable holding that Ref or a task that hides
 * the layout.
 */
package cyou.joiplay.joiplay.utilities

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.api.Servers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.util.Log
import app.config.GlobalStore
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import org.json.JSONArray
import java.net.URL
import java.util.Locale

/**
 * When no entry qualifies, ad.element stays untouched. If an entry lacks bannerImage,
 * interstitialImage or targetUrl, getString throws: the catch only logs, so entries accepted
 * before it are kept and later ones are never read.
 */
suspend fun loadBanner(ad: Ref.ObjectRef<Ad?>) {
    val adsList = mutableListOf<Ad>()
    val currentVersionInt: Int = "120550".toInt()

    val sdkVersion = Build.VERSION.SDK_INT
    try {
        val adsUrl = URL(Servers.url("https://app.example/assets/ads.json"))
        val adsJson = adsUrl.readText()
        val adsJsonArray = JSONArray(adsJson)

        for (i in 0 until adsJsonArray.length()) {
            val adJson = adsJsonArray.getJSONObject(i)

            val bannerImage = adJson.getString("bannerImage")
            val interstitialImage = adJson.getString("interstitialImage")
            val targetUrl = adJson.getString("targetUrl")
            val versionMinInt = adJson.optInt("minVersion", 0)
            // Missing bounds default wide, minVersion 0 to maxVersion 999999 and minApi 1 to
            // maxApi 999, so an entry with no limits passes the range check.
            val versionMaxInt = adJson.optInt("maxVersion", 999999)
            val apiMinInt = adJson.optInt("minApi", 1)
            val apiMaxInt = adJson.optInt("maxApi", 999)
            val language = adJson.optString("language", "") ?: ""
            val nsfw = adJson.optBoolean("nsfw", false)

            // All four bounds are inclusive. For example, SDK 30 passes with minApi 21 and maxApi
            // 33, but is rejected with maxApi 29.
            if (
                apiMinInt <= sdkVersion && sdkVersion <= apiMaxInt &&
                versionMinInt <= currentVersionInt && currentVersionInt <= versionMaxInt
            ) {
                // A blank language matches every locale. Otherwise it must equal the default
                // locale's bare language code, so "en" matches but "en-US" never does.
                if (language.isBlank() || language.contentEquals(Locale.getDefault().language)) {
                    // An nsfw entry is dropped only when contentFilter is true in the app
                    // settings; entries that are not nsfw always pass this check.
                    if (!(nsfw && PrimitiveDataReader.getBoolean("contentFilter", GlobalStore.getSettings().app, false))) {
                        adsList.add(
                        Ad(
                            bannerImage,
                            interstitialImage,
                            targetUrl,
                        ),
                        )
                    }
                }
            }
        }
    } catch (_: Exception) {
        Log.d("JoiPlay", "Can't check ads.")
    }

    if (adsList.isEmpty()) {
        return
    }

    val currentTimeMillis: Long = java.lang.System.currentTimeMillis()
    // nextInt excludes its upper bound, so with 3 ads the index is 0, 1 or 2.
    ad.element = adsList[Random(currentTimeMillis).nextInt(0, adsList.size)]
}

/**
 * Fills the banner area with an ad from the ads list: the banner is added once loaded; with no ad
 * (none matches, or the list can't be read) the area is hidden.
 */
fun loadBannerAd(layout: RelativeLayout) {
    val ad = Ref.ObjectRef<Ad?>()
    // invokeOnCompletion runs after loadBanner returns; ex is null on normal completion, and only
    // then with a picked ad is the banner shown.
    CoroutineScope(Dispatchers.IO).launch {
        loadBanner(ad)
    }.invokeOnCompletion { ex ->
        Handler(Looper.getMainLooper()).post(
            if (ex == null && ad.element != null) UiActionRunnable(layout, ad, 0)
            else Runnable { layout.visibility = View.GONE }
        )
    }
}
