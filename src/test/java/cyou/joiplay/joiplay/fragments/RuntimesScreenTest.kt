package cyou.joiplay.joiplay.fragments

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.GlobalStore
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.activities.StartScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The runtimes screen (menu "Runtimes"): installed runtimes and the server's downloadable ones. */
@RunWith(RobolectricTestRunner::class)
class RuntimesScreenTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
        JoiPlay.preferenceStore = null
    }

    @After
    fun stopServer() = server.stop()

    private fun runtimeJson(label: String, pkg: String, code: Int, name: String, types: String) =
        """{"label":"$label","packageName":"$pkg","versionCode":$code,"versionName":"$name","minSDK":21,
           "supportedABIs":["${Build.SUPPORTED_ABIS[0]}"],"supportedTypes":[$types],"supportedVersion":"1",
           "downloadLinks":["${server.baseUrl}/files/$pkg.apk"]}"""

    @Test
    fun listsTheInstalledRuntimeAndTheServersDownloadableOnes() {
        val info = PackageInfo().apply {
            packageName = "cyou.joiplay.renpy"; versionName = "7.4"
            @Suppress("DEPRECATION") versionCode = 2
            applicationInfo = ApplicationInfo().apply {
                packageName = "cyou.joiplay.renpy"; nonLocalizedLabel = "Ren'Py runtime"
                metaData = Bundle().apply {
                    putString("cyou.joiplay.runtime.types", "renpy"); putString("cyou.joiplay.runtime.version", "70411")
                }
            }
        }
        shadowOf(app.packageManager).installPackage(info)
        server.putText("/assets/json/runtimes.json", "[" +
            runtimeJson("Ren'Py runtime", "cyou.joiplay.renpy", 3, "7.5", "\"renpy\"") + "," +
            runtimeJson("RPG Maker MV runtime", "cyou.joiplay.rpgmmv", 5, "1.5", "\"rpgmmv\",\"rpgmmz\"") + "]")

        val main = LibraryScreens.mainScreen()
        LibraryScreens.waitFor { GlobalStore.getHelper().runtimes.size == 2 }
        shadowOf(main).clickMenuItem(R.id.joiplay_runtimes)
        StartScreens.settle()

        val screen = MainActivity.findTopFragment(main.supportFragmentManager) as RuntimeFragment
        val list = screen.requireView().findViewById<RecyclerView>(R.id.fileList)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { i ->
            listOf(R.id.runtime_name, R.id.runtime_version, R.id.runtime_types, R.id.runtime_message)
                .map { list.getChildAt(i).findViewById<TextView>(it).text.toString() }
        }
        // The installed Ren'Py runtime (version code 2) shows as the server's newer 7.5 with an
        // upgrade; the MV runtime is not installed. (The app's own HTML player, declared in its manifest, is listed too.)
        assertEquals(listOf(
            listOf("RPG Maker MV runtime", "1.5", "RPG Maker MV, RPG Maker MZ", app.getString(R.string.available)),
            listOf("Ren'Py runtime", "7.5", "Ren'Py", app.getString(R.string.upgrade_available)),
        ), rows.filter { it[0].endsWith(" runtime") }.sortedBy { it[0] })
    }
}
