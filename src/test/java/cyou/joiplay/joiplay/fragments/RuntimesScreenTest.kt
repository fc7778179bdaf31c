package cyou.joiplay.joiplay.fragments

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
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
        JoiPlay.runtimeDetector = null
    }

    @After
    fun stopServer() = server.stop()

    private fun runtimeJson(label: String, pkg: String, code: Int, name: String, types: String, abi: String = Build.SUPPORTED_ABIS[0]) =
        """{"label":"$label","packageName":"$pkg","versionCode":$code,"versionName":"$name","minSDK":21,
           "supportedABIs":["$abi"],"supportedTypes":[$types],"supportedVersion":"1",
           "downloadLinks":["${server.baseUrl}/files/$pkg.apk"]}"""

    /** A runtime app installed on the device with this version code. */
    private fun install(pkg: String, label: String, type: String, code: Int) {
        // Version name 7.4 exists only on the installed package; the list shows the server's
        // version name instead, as the first test expects 7.5.
        val info = PackageInfo().apply {
            packageName = pkg; versionName = "7.4"
            // The installed version code is compared with the served versionCode, so installed 2
            // against served 3 gives upgrade_available.
            @Suppress("DEPRECATION") versionCode = code
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg; nonLocalizedLabel = label
                // The runtime's package, with the description its dialog shows.
                sourceDir = File.createTempFile(pkg, ".apk").apply {
                    ZipOutputStream(outputStream()).use { zip ->
                        listOf("info" to "<b>$label</b> plays games.", "license" to "Free.").forEach { (name, text) ->
                            zip.putNextEntry(ZipEntry("assets/html/$name.html")); zip.write(text.toByteArray())
                        }
                    }
                }.absolutePath
                publicSourceDir = sourceDir
                metaData = Bundle().apply {
                    putString("cyou.joiplay.runtime.types", type); putString("cyou.joiplay.runtime.version", "70411")
                }
            }
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    private fun openRuntimes(count: Int): RecyclerView {
        val main = LibraryScreens.mainScreen()
        // Waits until the helper holds count runtimes, as many as the JSON serves in each test,
        // before the screen is opened.
        LibraryScreens.waitFor { GlobalStore.getHelper().runtimes.size == count }
        shadowOf(main).clickMenuItem(R.id.joiplay_runtimes)
        StartScreens.settle()

        val screen = MainActivity.findTopFragment(main.supportFragmentManager) as RuntimeFragment
        val list = screen.requireView().findViewById<RecyclerView>(R.id.fileList)
        // Measuring and laying out at 1080 x 1920 creates the row views, so that childCount and
        // getChildAt can see them.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun listsTheInstalledRuntimeAndTheServersDownloadableOnes() {
        install("cyou.joiplay.renpy", "Ren'Py runtime", "renpy", 2)
        server.putText("/assets/json/runtimes.json", "[" +
            runtimeJson("Ren'Py runtime", "cyou.joiplay.renpy", 3, "7.5", "\"renpy\"") + "," +
            runtimeJson("RPG Maker MV runtime", "cyou.joiplay.rpgmmv", 5, "1.5", "\"rpgmmv\",\"rpgmmz\"") + "]")

        val list = openRuntimes(2)
        // Turns each row into its name, version, types and status text; the filter below keeps
        // only names ending in " runtime", which leaves out the app's own player.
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

    @Test
    fun theRuntimeDialogOffersWhatTheRuntimesStateAllows() {
        // Installed against served versions: Ren'Py at 3 against 3 is current, XP at 2 against 4
        // has an update, MV is served but not installed, and Flash is served only for the mips
        // ABI.
        install("cyou.joiplay.renpy", "Ren'Py runtime", "renpy", 3)
        install("cyou.joiplay.rpgmxp", "RPG Maker XP runtime", "rpgmxp", 2)
        server.putText("/assets/json/runtimes.json", "[" +
            runtimeJson("Ren'Py runtime", "cyou.joiplay.renpy", 3, "7.5", "\"renpy\"") + "," +
            runtimeJson("RPG Maker XP runtime", "cyou.joiplay.rpgmxp", 4, "2.0", "\"rpgmxp\"") + "," +
            runtimeJson("RPG Maker MV runtime", "cyou.joiplay.rpgmmv", 5, "1.5", "\"rpgmmv\"") + "," +
            runtimeJson("Flash runtime", "cyou.joiplay.flash", 1, "1.0", "\"flash\"", abi = "mips") + "]")
        val list = openRuntimes(4)

        // Each runtime's dialog: its shown buttons' labels and its description.
        val offered = (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.runtime_name).text.toString() to it }
            .filter { it.first.endsWith(" runtime") }.sortedBy { it.first }
            .map { (name, row) ->
                row.performClick()
                // Runs the looper so the dialog opened by the click is shown.
                StartScreens.settle()
                val dialog = LibraryScreens.latestDialog()
                val buttons = listOf(R.id.runtime_negative_button, R.id.runtime_positive_button)
                    .map { dialog.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
                // Runs pending looper work once more before closing; the description is read after
                // dismiss from the same dialog object.
                StartScreens.settle()
                dialog.dismiss()
                // Pairs each name with its visible button labels followed by the description,
                // where an installed package's info and license HTML show joined and without tags.
                name to buttons + dialog.findViewById<TextView>(R.id.runtime_description).text.toString()
            }
        // An installed runtime's dialog loads the description from its package.
        assertEquals(listOf(
            "Flash runtime" to listOf("Supports: Flash Player"),
            "RPG Maker MV runtime" to listOf("Download", "Supports: RPG Maker MV"),
            "RPG Maker XP runtime" to listOf("Uninstall", "Update", "RPG Maker XP runtime plays games.Free."),
            "Ren'Py runtime" to listOf("Uninstall", "Ren'Py runtime plays games.Free."),
        ), offered)
    }
}
