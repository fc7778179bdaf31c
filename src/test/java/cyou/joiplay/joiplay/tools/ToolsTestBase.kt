package cyou.joiplay.joiplay.tools

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.models.GameMap
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app as started (JoiPlay is the Application), in the foreground, with an empty game list. */
abstract class ToolsTestBase {
    lateinit var app: Application

    @Before
    fun startState() {
        app = RuntimeEnvironment.getApplication()
        JoiPlay.gameMap = GameMap(LinkedHashMap())
        // RESUMED, as the online tests leave it: ON_START after them would be a step down (a pause)
        // that clears JoiPlay.inForeground, and every SafeMaterialDialog would hide at once.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    fun game(id: String, folder: File) = Game(title = id, id = id, folder = folder.absolutePath, type = "rpgmmv")

    /** Runs the main looper until the background work the screen started has shown its result. */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
