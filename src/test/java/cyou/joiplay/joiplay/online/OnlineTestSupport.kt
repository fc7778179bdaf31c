package cyou.joiplay.joiplay.online

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.config.GlobalStore
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.api.Servers
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Starts the stand-in server on 127.0.0.1 and an ephemeral port and points the app's setting at it. */
fun startServer(): StandInServer {
    // The app is in the foreground while a test uses its screens (its dialogs show only then);
    // Robolectric doesn't run the process-lifecycle provider that reports it on a device.
    (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    val server = StandInServer(0).start()
    GlobalStore.getSettings().app[Servers.SETTING] = primitiveDataOf(server.baseUrl)
    return server
}

/** Runs the main looper until the condition holds (work on IO threads posts back to it). */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
}
