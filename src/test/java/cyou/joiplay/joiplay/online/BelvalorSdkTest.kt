/*
 * Starts the Belvalor SDK with a plain Application and asks AdManager for a rewarded ad. The test
 * expects two failure callbacks, onAdsFailed and then onFailed, and no onSuccess.
 */
package cyou.joiplay.joiplay.online

import com.belvalor.sdk.AdManager
import com.belvalor.sdk.OnAdShowResult
import com.belvalor.sdk.SDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The SDK is started with a plain Application, as an app that embeds it would.
@Config(application = android.app.Application::class)
class BelvalorSdkTest {
    @Test
    fun withTheUnpaidAdServiceAnAdRequestFails() {
        SDK.initSDK(RuntimeEnvironment.getApplication())
        val events = mutableListOf<String>()
        AdManager.getInstance().showRewardedAd(object : OnAdShowResult {
            override fun onSuccess() { events.add("success") }
            override fun onFailed() { events.add("failed") }
            override fun onAdsFailed() { events.add("adsFailed") }
        })
        // The list is checked right after the call, so both callbacks must have run before
        // showRewardedAd returned, and in this order.
        assertEquals(listOf("adsFailed", "failed"), events)
    }
}
