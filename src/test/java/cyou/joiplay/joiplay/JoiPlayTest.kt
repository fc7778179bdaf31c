/*
 * Checks under Robolectric, with JoiPlay as the application, that startup fills JoiPlay's shared
 * state (context, external files directory, an active app job, the settings GlobalStore gives) and
 * that inForeground follows the process lifecycle's start and stop events.
 */
package cyou.joiplay.joiplay

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.config.GlobalStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = JoiPlay::class)
class JoiPlayTest {
    @Test
    fun startFillsAppStateAndFollowsTheProcessLifecycle() {
        assertSame(RuntimeEnvironment.getApplication(), JoiPlay.appContext)
        assertNotNull(JoiPlay.externalFilesDir)
        assertTrue(JoiPlay.appJob.isActive)
        // Settings are filled by GlobalStore on first read and kept.
        assertSame(GlobalStore.getSettings(), JoiPlay.settings)

        // The process lifecycle is driven by hand through its LifecycleRegistry, so no activity
        // has to be started to move it.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Stopped first: the process lifecycle is shared, and an earlier test may have left it resumed.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(JoiPlay.inForeground)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertFalse(JoiPlay.inForeground)
    }
}
