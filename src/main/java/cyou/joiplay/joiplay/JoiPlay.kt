/*
 * Sets up process-wide state for the app. Construction creates a job and a main-thread coroutine
 * scope and loads the native library. onCreate then records the application context, the external
 * files directory and a runtime detector before JoiDec.init runs. The companion object holds this
 * state as global fields, most of them nullable and null until something assigns them. A process
 * lifecycle observer keeps inForeground in step with the app's visibility, and a WorkManager
 * worker saves the game map taken from GlobalStore.
 */
package cyou.joiplay.joiplay

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Worker
import androidx.work.WorkerParameters
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.joidec.JoiDec
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.save
import cyou.joiplay.joiplay.utilities.AppConstants
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import app.config.GlobalStore
import app.documents.DocumentImporter
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient

internal class JoiPlay : Application() {
    /**
     * Runs when the Application instance is constructed, before attachBaseContext and onCreate, so
     * appJob and appScope are ready before any other component starts; loadLibrary throws
     * UnsatisfiedLinkError if the native library cannot be found.
     */
    init {
        appJob = Job()
        // read only for its class initialization
        Dispatchers.Default
        // Coroutines launched in appScope run on the main thread, and all of them are cancelled if
        // appJob is cancelled.
        appScope = CoroutineScope(appJob + Dispatchers.Main)
        System.loadLibrary("joiplay")
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    companion object {
        val httpClient = OkHttpClient()
        var runtimeDetector: RuntimeDetector? = null
        var externalFilesDir: File? = null
        var isReady: Boolean = false
        var colorPrimaryDark: Int? = null
        var gameMap: GameMap? = null
        var appConstants: AppConstants? = null
        var documentImporter: DocumentImporter? = null
        var settings: Settings? = null
        lateinit var appJob: Job
        lateinit var appScope: CoroutineScope
        /**
         * Reading appContext before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context

        var inForeground = false
            internal set

        internal class GameMapSaveWorker(appContext: Context, workerParams: WorkerParameters) :
            Worker(appContext, workerParams) {
            /**
             * Runs on a WorkManager background thread and reports success whenever save returns
             * without throwing.
             */
            override fun doWork(): Result {
                // Loaded through GlobalStore when nothing has read it yet.
                GlobalStore.getGameMap().save()
                Log.d("JoiPlay", "Saved game map.")
                return Result.success()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // ProcessLifecycleOwner reports on the whole process, so inForeground follows the app as a
        // whole rather than any single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(JoiLifecycleObserver())

        appContext = applicationContext

        // May be null when shared storage is not available.
        externalFilesDir = getExternalFilesDir("")
        // The returned instance is discarded.
        getSharedPreferences("Configuration", Context.MODE_PRIVATE)

        runtimeDetector = RuntimeDetector(applicationContext)

        JoiDec.init()
    }

    /**
     * Only onStart and onResume set the flag and only onStop and onPause clear it; onCreate and
     * onDestroy leave it unchanged.
     */
    internal class JoiLifecycleObserver : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            inForeground = true
        }

        override fun onCreate(owner: LifecycleOwner) {
        }

        override fun onDestroy(owner: LifecycleOwner) {
        }

        override fun onStop(owner: LifecycleOwner) {
            inForeground = false
        }

        override fun onResume(owner: LifecycleOwner) {
            inForeground = true
        }

        override fun onPause(owner: LifecycleOwner) {
            inForeground = false
        }
    }
}
