/*
 * Checks loadBannerAd against an ads list served by the StandInServer. A matching ad adds one
 * clickable ImageView to the RelativeLayout that opens its target URL. When no ad fits the app
 * version and API level, the layout is hidden and left empty. The server is started before each
 * test and stopped after it.
 */
package cyou.joiplay.joiplay.online

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import cyou.joiplay.joiplay.utilities.loadBannerAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Builds one ad as JSON. The extra text is placed inside the braces and must start with a
     * comma.
     */
    private fun ad(target: String, extra: String = "") =
        """{"bannerImage":"${server.baseUrl}/images/ads/banner.png","interstitialImage":"","targetUrl":"$target"$extra}"""

    /**
     * Each call builds a new activity whose content view is a new RelativeLayout, ready to hold
     * the banner.
     */
    private fun bannerArea(): Pair<Activity, RelativeLayout> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = RelativeLayout(activity)
        activity.setContentView(layout)
        return activity to layout
    }

    @Test
    fun bannerIsShownAndOpensItsTarget() {
        server.putText("/assets/ads.json", "[" + ad("https://ads.example/one") + "]")
        val (activity, layout) = bannerArea()
        loadBannerAd(layout)
        waitFor { layout.childCount == 1 }
        (layout.getChildAt(0) as ImageView).performClick()
        // The click is expected to start an ACTION_VIEW intent whose data is the ad's targetUrl.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://ads.example/one", opened.dataString)
    }

    @Test
    fun adsOutsideTheAppVersionOrApiRangeAreNotShown() {
        // This build is 120550 and the tests run on API 35.
        server.putText(
            "/assets/ads.json",
            "[" + ad("https://ads.example/new-app", ",\"minVersion\":120551") + "," +
                ad("https://ads.example/old-app", ",\"maxVersion\":120549") + "," +
                ad("https://ads.example/old-api", ",\"maxApi\":34") + "," +
                ad("https://ads.example/new-api", ",\"minApi\":36") + "]"
        )
        val (_, layout) = bannerArea()
        loadBannerAd(layout)
        // Each of the four ads misses the range by one, for example minVersion 120551 against
        // build 120550. So none is shown, and the layout is hidden.
        waitFor { layout.visibility == View.GONE }
        assertEquals(0, layout.childCount)

        // All four bounds equal the current build and API level, so the limits are inclusive on
        // both ends.
        server.putText("/assets/ads.json", "[" + ad("https://ads.example/fits", ",\"minVersion\":120550,\"maxVersion\":120550,\"minApi\":35,\"maxApi\":35") + "]")
        val (_, shown) = bannerArea()
        loadBannerAd(shown)
        waitFor { shown.childCount == 1 }
    }
}
