/*
 * Tests RuntimeDetector and RuntimeVersionComparator against a shadowed package manager and temp
 * game folders. Runtime apps are faked as PackageInfo entries whose meta-data carry the types and
 * version, and listInstalledRuntimes reads them back. findRuntime chooses among them for a Game by
 * its type and by files in its folder: lib/pythonlib2.7, or game/script_version.txt or .rpy.
 * Versions are numeric strings compared as numbers, and the size and display-name helpers are
 * checked last.
 */
package cyou.joiplay.joiplay.utilities

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import cyou.joiplay.commons.models.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RuntimeDetectorTest {
    /**
     * Gives each test fresh folders that are deleted after it.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * A getter, so the current test's application is read on every use.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** Installs a runtime app the way the runtimes declare themselves: meta-data types and version. */
    private fun installRuntime(pkg: String, label: String, types: String, version: String, versionCode: Int = 1) {
        val app = ApplicationInfo()
        app.packageName = pkg
        app.nonLocalizedLabel = label
        // Types are a semicolon-separated list and the version a numeric string, both read from
        // the application's meta-data.
        app.metaData = Bundle().apply {
            putString("cyou.joiplay.runtime.types", types)
            putString("cyou.joiplay.runtime.version", version)
        }
        val info = PackageInfo()
        info.packageName = pkg
        info.versionName = "1.0"
        @Suppress("DEPRECATION")
        info.versionCode = versionCode
        info.applicationInfo = app
        // Makes the package visible to the context's package manager.
        shadowOf(context.packageManager).installPackage(info)
    }

    private fun game(type: String, folder: File) = Game(title = "G", id = "g", folder = folder.absolutePath, type = type)

    @Test
    fun installedRuntimesAreFoundAndARenpy8GameGetsTheRenpy8Runtime() {
        installRuntime("cyou.joiplay.renpy7", "Ren'Py 7", "renpy;renpy7", "70411")
        installRuntime("cyou.joiplay.renpy8", "Ren'Py 8", "renpy;renpy8", "80100")
        // Declares renpy too, under a package outside cyou.joiplay.
        installRuntime("org.other.app", "Other", "renpy", "99999")

        val runtimes = RuntimeDetector(context).listInstalledRuntimes()
        val names = runtimes.map { it.packageName }.sorted()
        assertEquals(listOf("cyou.joiplay.renpy7", "cyou.joiplay.renpy8"), names.filter { it.contains("renpy") })
        // renpy;renpy8 splits into the supported types, in order.
        assertEquals(listOf("renpy", "renpy8"), runtimes.first { it.packageName == "cyou.joiplay.renpy8" }.supportedTypes)

        // No version file: a plain Ren'Py game without python 2 libraries goes to Ren'Py 8.
        val folder = tmp.newFolder("game8")
        assertEquals("cyou.joiplay.renpy8", RuntimeDetector.findRuntime(game("renpy", folder), runtimes)?.packageName)
        // With lib/pythonlib2.7 it is a Ren'Py 7 game.
        File(folder, "lib/pythonlib2.7").mkdirs()
        assertEquals("cyou.joiplay.renpy7", RuntimeDetector.findRuntime(game("renpy", folder), runtimes)?.packageName)
    }

    private fun runtime(pkg: String, types: List<String>, version: String) =
        RuntimeInfo(pkg, pkg, 1, "1", emptyList(), types, version, emptyList())

    @Test
    fun scriptVersionPicksTheLowestRuntimeThatReachesIt() {
        // Listed out of version order, so the choice cannot come from list position.
        val runtimes = arrayListOf(
            runtime("new", listOf("renpy"), "80100"),
            runtime("old", listOf("renpy"), "70411"),
            runtime("mid", listOf("renpy"), "70500"),
            runtime("rpg", listOf("rpgmxp"), "10000"),
        )
        val folder = tmp.newFolder("g")
        File(folder, "game").mkdirs()
        // "7,4,11" reads as 07 04 11 = 70411: the oldest runtime that reaches it.
        File(folder, "game/script_version.txt").writeText("(7, 4, 11)")
        // rpg supports only rpgmxp, so despite the lowest version, 10000, it is never a candidate
        // for a renpy game.
        assertEquals("old", RuntimeDetector.findRuntime(game("renpy", folder), runtimes)?.packageName)
        // 7.5 -> 70500 (missing third part = 00)
        File(folder, "game/script_version.txt").writeText("7,5")
        assertEquals("mid", RuntimeDetector.findRuntime(game("renpy", folder), runtimes)?.packageName)
        // Newer than every runtime: the latest one is used.
        File(folder, "game/script_version.txt").writeText("8,3,0")
        // 80300 is above new's 80100.
        assertEquals("new", RuntimeDetector.findRuntime(game("renpy", folder), runtimes)?.packageName)
        // script_version.rpy is read when the .txt is absent.
        File(folder, "game/script_version.txt").delete()
        File(folder, "game/script_version.rpy").writeText("init -1 python:\n    config.script_version = (7, 5, 0)\n")
        // The .rpy's (7, 5, 0) gives 70500, so mid again.
        assertEquals("mid", RuntimeDetector.findRuntime(game("renpy", folder), runtimes)?.packageName)
        // No runtime supports the type.
        assertNull(RuntimeDetector.findRuntime(game("godot4", folder), runtimes))
    }

    @Test
    fun versionComparatorPutsUnparsableVersionsWith999999() {
        val sorted = listOf(
            runtime("x", emptyList(), "1.2"),
            runtime("b", emptyList(), "80000"),
            runtime("big", emptyList(), "1000000"),
            runtime("a", emptyList(), "70000"),
        ).sortedWith(RuntimeVersionComparator())
        // 1.2 does not parse and sorts as 999999: after 80000 and before 1000000.
        assertEquals(listOf("a", "b", "x", "big"), sorted.map { it.packageName })
    }

    @Test
    fun sizesAndDisplayNames() {
        // Under 1024 bytes the size stays in bytes with no decimals. 1536 / 1024 = 1.5 gives
        // 1.50KB, and 2 MiB gives 2.00MB, built with String.format so the decimal mark follows the
        // default locale.
        assertEquals("512B", RuntimeDetector.formatSize(512))
        assertEquals(String.format("%.2fKB", 1.5f), RuntimeDetector.formatSize(1536))
        assertEquals(String.format("%.2fMB", 2f), RuntimeDetector.formatSize(2L * 1024 * 1024))
        assertEquals("Ren'Py 8.x.x", RuntimeDetector.getRuntimeDisplayName("renpy8"))
        // A type with no known display name comes back unchanged.
        assertEquals("unknown-engine", RuntimeDetector.getRuntimeDisplayName("unknown-engine"))
    }
}
