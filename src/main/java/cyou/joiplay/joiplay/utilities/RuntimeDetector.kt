/*
 * Finds installed runtime apps and picks one for a game. listInstalledRuntimes builds a
 * RuntimeInfo for each package whose name starts with cyou.joiplay. and declares runtime
 * meta-data. findRuntime takes such a list and a Game, reads a script version from the game's
 * files or falls back to type and library checks, and returns a match. getCompatibilityMessage
 * compares a given RuntimeInfo against a fresh scan and the device ABIs to choose a status string
 * resource.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import paths.GamePaths.resolvePath
import java.io.File
import kotlin.math.pow

class RuntimeDetector(val context: Context) {
    val packageManager: PackageManager = context.packageManager
    val runtimes = arrayListOf<RuntimeInfo>()

    /**
     * Builds a new list on each call; a package that throws while being read, such as one with no
     * meta-data bundle, is skipped instead of failing the scan.
     */
    fun listInstalledRuntimes(): ArrayList<RuntimeInfo> {
        val packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        val runtimes = arrayListOf<RuntimeInfo>()

        for (pkg in packages) {
            val pkgName = pkg.packageName
            if (!pkgName.startsWith("cyou.joiplay.")) continue

            try {
                val appInfo = packageManager.getApplicationInfo(pkg.packageName, PackageManager.GET_META_DATA)
                val metadata = appInfo.metaData

                // Only packages that declare a runtime types key count as runtimes.
                if (!metadata.containsKey("cyou.joiplay.runtime.types")) continue

                val supportedTypesString = metadata.getString("cyou.joiplay.runtime.types")
                // Types are semicolon-separated, e.g. "renpy7;renpy" gives [renpy7, renpy]; a null
                // string becomes an empty list below.
                val supportedTypes = supportedTypesString?.split(";")
                // get() plus toString() accepts a version stored as an integer or as a string; an
                // absent key becomes "0" below.
                val supportedVersionString = metadata.get("cyou.joiplay.runtime.version")?.toString()
                // The declared version as is: findRuntime and findLatestRuntime read it with toInt().
                val supportedVersion = supportedVersionString

                // Both list arguments are passed empty; only the label, package, version code and
                // name, types and declared version come from the package.
                val runtimeInfo = RuntimeInfo(
                    packageManager.getApplicationLabel(appInfo).toString(),
                    pkg.packageName,
                    pkg.versionCode,
                    pkg.versionName ?: "",
                    emptyList(),
                    supportedTypes ?: emptyList(),
                    supportedVersion ?: "0",
                    emptyList(),
                )

                runtimes.add(runtimeInfo)
            } catch (e: Exception) {
                // Ignore any errors and continue
            }
        }

        return runtimes
    }

    companion object {
        /**
         * Picks a runtime from script_version.txt, else from script_version.rpy, else, when
         * script_version.rpyc is absent too, from type and library checks. With only the .rpyc
         * present, scriptVersion stays 0.
         */
        fun findRuntime(game: Game, runtimes: ArrayList<RuntimeInfo>): RuntimeInfo? {
            val scriptVersionTxtFile = File(resolvePath(game, StringBuilder(), "/game/script_version.txt"))
            val renpyVersionFile = File(resolvePath(game, StringBuilder(), "/game/script_version.rpy"))
            val renpyVersionFileC = File(resolvePath(game, StringBuilder(), "/game/script_version.rpyc"))
            var scriptVersion = 0

            if (scriptVersionTxtFile.exists()) {
                // Preset so that a failed parse leaves a value no runtime reaches, and the result
                // falls through to the latest compatible runtime.
                scriptVersion = 999999
                try {
                    // Keeps only digits and commas, then splits; e.g. "7, 4, 11" becomes [7, 4,
                    // 11].
                    val version = scriptVersionTxtFile.readText().replace("[^0-9,]".toRegex(), "")
                        .split(",")
                    val bigVersion =
                        if (version[0].toInt() > 9) version[0] else padVersionPart(version[0])
                    val mediumVersion =
                        if (version[1].toInt() > 9) version[1] else padVersionPart(version[1])
                    var littleVersion = "00"
                    if (version.size == 3) {
                        littleVersion =
                            if (version[2].toInt() > 9) version[2] else padVersionPart(version[2])
                    }

                    // Each part is two digits, so [7, 4, 11] gives "070411" = 70411, and [8, 0]
                    // gives "080000" = 80000.
                    scriptVersion = (bigVersion + mediumVersion + littleVersion).toInt()
                } catch (_: Exception) {
                }
            } else if (renpyVersionFile.exists()) {
                try {
                    val content = renpyVersionFile.readText()
                    // If script_version is absent, indexOf returns -1 and substring throws; this
                    // branch has no preset, so scriptVersion stays 0.
                    val extractedContent = content.substring(
                        startIndex = content.indexOf("script_version", ignoreCase = false),
                        endIndex = content.length
                    )
                    val version = extractedContent.replace("[^0-9,]".toRegex(), "").split(",")
                    val bigVersion =
                        if (version[0].toInt() > 9) version[0] else padVersionPart(version[0])
                    val mediumVersion =
                        if (version[1].toInt() > 9) version[1] else padVersionPart(version[1])
                    var littleVersion = "00"
                    if (version.size == 3) {
                        littleVersion =
                            if (version[2].toInt() > 9) version[2] else padVersionPart(version[2])
                    }

                    scriptVersion = (bigVersion + mediumVersion + littleVersion).toInt()
                } catch (_: Exception) {
                }
            } else if (!renpyVersionFileC.exists()) {
                val compatibleRuntimes = runtimes
                    .filter { runtime -> game.type in runtime.supportedTypes }

                // Games whose type contains 7 or legacy, or that ship lib/pythonlib2.7, prefer
                // runtimes declaring a version below 80000; all others prefer 80000 and up.
                if (game.type.contains("7") or game.type.contains("legacy") || File(
                        resolvePath(game, StringBuilder(), "/lib/pythonlib2.7")
                    ).exists()
                ) {
                    val renpy7Runtimes =
                        compatibleRuntimes.filter { runtime -> runtime.supportedVersion.toInt() < 80000 }.ifEmpty {
                            null
                        }

                    // With nothing in the preferred range, the latest of all compatible runtimes
                    // is used; that is null when no runtime supports the game type.
                    return renpy7Runtimes?.let { findLatestRuntime(it) }
                        ?: findLatestRuntime(compatibleRuntimes)
                }

                val renpy8Runtimes =
                    compatibleRuntimes.filter { runtime -> runtime.supportedVersion.toInt() >= 80000 }.ifEmpty {
                        null
                    }

                return renpy8Runtimes?.let { findLatestRuntime(it) }
                    ?: findLatestRuntime(compatibleRuntimes)
            }

            val compatibleRuntimes = runtimes.filter { runtime -> game.type in runtime.supportedTypes }

            // Returns the first compatible runtime in RuntimeVersionComparator order whose
            // declared version is at least scriptVersion.
            compatibleRuntimes.sortedWith(RuntimeVersionComparator()).forEach { runtime ->
                if (runtime.supportedVersion.toInt() >= scriptVersion) {
                    return runtime
                }
            }

            // Reached when no runtime meets scriptVersion; null if nothing is compatible.
            return findLatestRuntime(compatibleRuntimes)
        }

        fun padVersionPart(part: String): String {
            // 10.0.pow(1.0) is 10, and "10" minus its leading 1 is "0", so one zero is prefixed:
            // "7" becomes "07".
            return 10.0.pow(1.0).toInt().toString().removePrefix("1") + part
        }

        fun findLatestRuntime(runtimes: List<RuntimeInfo>): RuntimeInfo? {
            return runtimes.maxByOrNull { it.supportedVersion.toInt() }
        }

        /**
         * Thresholds are powers of 1024, e.g. 1536 gives 1.50KB; 1024^3 or more comes back as a
         * bare number with no unit.
         */
        fun formatSize(length: Long): String {
            return when {
                length < 1024 -> "${length}B"
                length < 1024 * 1024 -> String.format("%.2fKB", length.toFloat() / 1024)
                length < 1024 * 1024 * 1024 -> String.format(
                    "%.2fMB",
                    length.toFloat() / (1024 * 1024)
                )

                else -> length.toString()
            }
        }

        fun getRuntimeDisplayName(type: String): String {
            // Unknown type keys are returned unchanged.
            return when (type) {
                "renpy" -> "Ren'Py"
                "legacyrenpy" -> "Ren'Py 7.4.11"
                "renpy7" -> "Ren'Py 7.x.x"
                "renpy8" -> "Ren'Py 8.x.x"

                "rpgmxp" -> "RPG Maker XP"
                "rpgmvx" -> "RPG Maker VX"
                "rpgmvxace" -> "RPG Maker VX Ace"
                "rpgmmv" -> "RPG Maker MV"
                "rpgmmz" -> "RPG Maker MZ"

                "twine" -> "Twine"
                "html" -> "HTML"
                "tyrano" -> "TyranoBuilder"

                "construct" -> "Construct 2&3"

                "godot3" -> "Godot 3"
                "godot4" -> "Godot 4"

                "mkxp-z" -> "mkxp-z"
                "flash" -> "Flash Player"
                "ruffle" -> "Ruffle"
                else -> type
            }
        }
    }

    /**
     * Not installed: available if any of runtimeInfo's ABIs is in Build.SUPPORTED_ABIS, else
     * unavailable. Installed with a version code at least runtimeInfo's: installed. Older install:
     * upgrade_available on an ABI match, else unavailable.
     */
    fun getCompatibilityMessage(runtimeInfo: RuntimeInfo): Int {
        val deviceABIs = Build.SUPPORTED_ABIS
        val runtimes = listInstalledRuntimes()
        var foundRuntime: RuntimeInfo? = null

        runtimes.forEach { runtime ->
            if (runtime.packageName == runtimeInfo.packageName) foundRuntime = runtime
        }

        val runtimeABIs = runtimeInfo.supportedABIs

        if (foundRuntime == null) {
            runtimeABIs.forEach { abi ->
                if (deviceABIs.contains(abi)) return R.string.available
            }

            return R.string.unavailable
        }

        val foundVersion = (foundRuntime?.versionCode ?: 0)
        if (foundVersion >= runtimeInfo.versionCode)
            return R.string.installed

        runtimeABIs.forEach { abi ->
            if (deviceABIs.contains(abi)) return R.string.upgrade_available
        }

        return R.string.unavailable
    }
}
