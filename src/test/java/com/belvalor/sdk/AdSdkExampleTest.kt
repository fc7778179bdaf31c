package com.belvalor.sdk

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The ad SDK's example (README, "Ad SDK example"): what an app that embeds com.belvalor.sdk does,
 * SDK.initSDK from its Application, then one rewarded and one interstitial ad request, printing
 * the answers. The ad service is the stand-in, which answers as for an unpaid app (no ad).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdSdkExampleTest {
    @Test
    fun example() {
        SDK.initSDK(RuntimeEnvironment.getApplication())
        fun answer(request: String) = object : OnAdShowResult {
            override fun onSuccess() = println("$request: success")
            override fun onFailed() = println("$request: failed")
            override fun onAdsFailed() = println("$request: no ad")
        }
        AdManager.getInstance().showRewardedAd(answer("Rewarded ad"))
        AdManager.getInstance().showInterAd(answer("Interstitial ad"))
    }
}
