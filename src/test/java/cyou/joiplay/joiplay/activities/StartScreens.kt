package cyou.joiplay.joiplay.activities

import app.config.GlobalStore
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import android.app.Application

/** Helpers of the start tests: follow the screens the way the user sees them. */
object StartScreens {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper until the app starts its next activity (the splash's work runs on an
     * IO thread) and returns that intent.
     */
    fun awaitStartedIntent(timeoutMs: Long = 20_000): Intent {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no activity was started")
    }

    /**
     * Runs the main looper a few times (with its clock, so layout passes happen), letting IO work
     * post its results back.
     */
    fun settle(rounds: Int = 10) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every test starts from its own files (the companion keeps what GlobalStore loaded), and the
     * main screen's startup checks and workers ask the stand-in server, which the setting points at.
     */
    fun freshStateWithServer(): standin.StandInServer {
        cyou.joiplay.joiplay.JoiPlay.settings = null
        cyou.joiplay.joiplay.JoiPlay.gameMap = null
        cyou.joiplay.joiplay.JoiPlay.isReady = false
        val server = standin.StandInServer().apply { start() }
        val settings = GlobalStore.getSettings()
        settings.app["serverAddress"] = cyou.joiplay.commons.models.primitiveDataOf(server.baseUrl)
        cyou.joiplay.joiplay.models.SettingsFactory.save(settings, null)
        return server
    }

    /**
     * The host's part, which its startup providers set up on a device: WorkManager for this test's
     * app (WorkManager keeps one instance per process: an earlier test's holds that test's app),
     * running work in the app's own process, and the process in the foreground while a screen shows
     * (the app's dialogs show only then).
     */
    fun ensureWorkManager() {
        val config = androidx.work.Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build()
        (androidx.lifecycle.ProcessLifecycleOwner.get().lifecycle as androidx.lifecycle.LifecycleRegistry)
            .handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
        val executor = androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(config.taskExecutor)
        androidx.work.impl.WorkManagerImpl.setDelegate(androidx.work.impl.WorkManagerImpl(app, config, executor))
    }

    /** Starts the activity that the intent names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): ActivityController<Activity> {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        ensureWorkManager()
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The texts of the non-empty text views on the screen (not the pages beside it), top to bottom. */
    fun visibleTexts(activity: Activity): List<String> {
        settle(1)
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown || !v.getGlobalVisibleRect(Rect())) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** The shown button with this text. */
    fun button(activity: Activity, text: String): Button {
        settle(1)
        var found: Button? = null
        fun walk(v: View) {
            if (found != null || !v.isShown || !v.getGlobalVisibleRect(Rect())) return
            if (v is Button && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found ?: throw AssertionError("no button \"$text\" in ${visibleTexts(activity)}")
    }
}
