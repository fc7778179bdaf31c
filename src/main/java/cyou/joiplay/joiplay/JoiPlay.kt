package cyou.joiplay.joiplay

import F1.d_2
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.M_2
import androidx.lifecycle.w
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.o_2
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.joidec.JoiDec
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.utilities.AppConstants
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import app.documents.DocumentImporter
import java.io.File
import kotlinx.coroutines.A_2
import kotlinx.coroutines.J_2
import kotlinx.coroutines.internal.e
import kotlinx.coroutines.internal.m_2
import kotlinx.coroutines.w0_2
import okhttp3.x_2
import okhttp3.y_2

internal class JoiPlay : Application() {
    /**
     * Runs at construction, before attachBaseContext and onCreate, so appScope and the native
     * library exist before any lifecycle callback.
     */
    init {
        appJob = w0_2(null)
        // read only for its class initialization
        J_2.a
        appScope = A_2.a(appJob + m_2.a)
        // Throws UnsatisfiedLinkError if the library is missing, which aborts application
        // creation.
        System.loadLibrary("joiplay")
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    companion object {
        val httpClient = y_2(x_2())
        lateinit var preferenceStore: RuntimeDetector
        var externalFilesDir: File? = null
        var isReady: Boolean = false
        var launchCount: Int? = null
        lateinit var gameMap: GameMap
        lateinit var gameDataManager: AppConstants
        lateinit var dataStore: DocumentImporter
        lateinit var settings: Settings
        lateinit var appJob: w0_2
        lateinit var appScope: e
        lateinit var appContext: Context

        /**
         * Only JoiLifecycleObserver writes this flag.
         */
        var inForeground = false
            internal set

        internal class GameMapSaveWorker(appContext: Context, workerParams: WorkerParameters) :
            Worker(appContext, workerParams) {
            override fun doWork(): Result {
                // gameMap is lateinit, so running before it is assigned throws
                // UninitializedPropertyAccessException.
                cyou.joiplay.joiplay.models.save(gameMap)
                Log.d("JoiPlay", "Saved game map.")
                return o_2()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        M_2.y.v.a(JoiLifecycleObserver())

        appContext = applicationContext

        // May be null when shared storage is unavailable, hence the nullable field.
        externalFilesDir = getExternalFilesDir("")
        // Mode 0 is MODE_PRIVATE; the returned instance is discarded.
        getSharedPreferences("Configuration", 0)

        preferenceStore = RuntimeDetector(applicationContext)
        // read only for its class initialization
        F1.e.a
        registerActivityLifecycleCallbacks(d_2())

        JoiDec.init()
    }

    /**
     * Only a and g set the flag and only f and h clear it; b and c leave it unchanged.
     */
    internal class JoiLifecycleObserver : androidx.lifecycle.e {
        override fun a(owner: w) {
            inForeground = true
        }

        override fun b(owner: w) {
        }

        override fun c(owner: w) {
        }

        override fun f(owner: w) {
            inForeground = false
        }

        override fun g(owner: w) {
            inForeground = true
        }

        override fun h(owner: w) {
            inForeground = false
        }
    }
}
