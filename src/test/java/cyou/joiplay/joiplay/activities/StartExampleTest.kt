package cyou.joiplay.joiplay.activities

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start example (README, "Start"): the Application is built, SplashActivity starts and is
 * followed to the next screen, which is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartExampleTest {
    @Test
    fun start() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = StartScreens.awaitStartedIntent()
        val screen = StartScreens.start(next).get()
        StartScreens.settle()
        println("Screen: ${screen.javaClass.simpleName}")
        StartScreens.visibleTexts(screen).forEach { println("  $it") }
    }
}
