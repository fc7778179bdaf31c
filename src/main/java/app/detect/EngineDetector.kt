/*
 * Identifies which game engine a directory holds by probing for marker files, folder names and
 * file extensions, mostly among the directory's direct children. detectEngine runs an ordered
 * chain of checks and returns the id of the first one that matches; the helper predicates each
 * answer one such probe. getEngineDisplayName turns an id into a readable name through
 * engineNames. The only shared state is the two read-only collections, so calls need no particular
 * order.
 */
package app.detect

import java.io.File
import java.io.FileNotFoundException

object EngineDetector {
    /**
     * Both "nscripter" and "onscripter" map to the same display name, so the name alone cannot
     * tell them apart.
     */
    val engineNames = mapOf(
        "renpy" to "Ren'Py", "renpy7" to "Ren'Py (Python2)", "renpy8" to "Ren'Py (Python3)",
        "legacyrenpy" to "Ren'Py (7.4.11)", "rpgmxp" to "RPG Maker XP", "rpgmvx" to "RPG Maker VX",
        "rpgmvxace" to "RPG Maker VX Ace", "rpgmmv" to "RPG Maker MV", "rpgmmz" to "RPG Maker MZ",
        "mkxp-z" to "RPG Maker (mkxp-z)", "flash" to "Adobe Flash", "tyrano" to "TyranoBuilder",
        "twine" to "Twine", "construct" to "Construct", "artemis" to "Artemis",
        "kirikiri2" to "Kirikiri2", "nscripter" to "NScripter", "onscripter" to "NScripter",
        "html" to "HTML", "unity" to "Unity", "love" to "Löve",
        "livemaker" to "LiveMaker", "gamemaker" to "GameMaker Studio", "wolfrpg" to "Wolf RPG Editor",
        "panda3d" to "Panda3D", "rage" to "RAGE", "godot" to "Godot",
        "buildengine" to "Build Engine", "libgdx" to "libGDX", "electron" to "Electron"
    )

    /**
     * Holds 21 ids, so some ids that detectEngine can return, such as "unity", "love" and
     * "artemis", are not in this list.
     */
    val knownEngineIds = listOf("renpy", "renpy7", "renpy8", "legacyrenpy", "rpgmxp", "rpgmvx", "rpgmvxace", "rpgmmv", "rpgmmz", "mkxp-z", "flash", "tyrano", "twine", "construct", "html", "nscripter", "onscripter", "kirikiri2", "gamemaker", "electron", "godot")

    /**
     * A missing lib folder gives a null listing, treated as empty, so the result is false; any
     * entry name containing "2.", for example "python2.7", makes it true.
     */
    fun hasVersion2Lib(path: String): Boolean = (java.io.File("$path/lib").list() ?: emptyArray()).any { it.contains("2.") }

    /**
     * Ids with no entry come back unchanged, for example "foo" gives "foo".
     */
    fun getEngineDisplayName(engine: String): String = engineNames.getOrDefault(engine, engine)

    /**
     * Checks run top to bottom and the first hit wins, so order decides overlaps: a folder with
     * both Data/System.rvdata2 and an x64-msvcrt-ruby file reports "rpgmvxace", not "mkxp-z". The
     * Twine check opens HTML files for reading, which is where FileNotFoundException can arise.
     */
    @Throws(FileNotFoundException::class)
    fun detectEngine(path: String): String {
        if (java.io.File("$path/js/rmmz_core.js").exists()) return "rpgmmz"
        // The infix `or` evaluates both sides, so both paths are always checked.
        if (java.io.File("$path/www/js/rpg_core.js").exists() or java.io.File("$path/js/rpg_core.js").exists()) return "rpgmmv"
        // listFiles gives null when the path is not a readable directory, and `?: false` turns
        // that into no match.
        if (java.io.File("$path/Data/System.rvdata2").exists() or (java.io.File(path).listFiles()?.any { it.extension.lowercase().contentEquals("rgss3a") } ?: false)) return "rpgmvxace"
        if (java.io.File("$path/Data/System.rvdata").exists() or (java.io.File(path).listFiles()?.any { it.extension.lowercase().contentEquals("rgss2a") } ?: false)) return "rpgmvx"
        if (hasRubyMsvcrtFile(path)) return "mkxp-z"
        if (java.io.File("$path/Data/System.rxdata").exists() or (java.io.File(path).listFiles()?.any { it.extension.lowercase().contentEquals("rgssad") } ?: false)) return "rpgmxp"
        if (java.io.File("$path/tyrano").exists()) return "tyrano"
        if (java.io.File("$path/package.nw").exists()) return "construct"
        if (java.io.File("$path/root.pfs").exists()) return "artemis"
        if (hasXp3File(path) or java.io.File("$path/data/startup.tjs").exists()) return "kirikiri2"
        if (hasNscripterFile(path)) return "nscripter"
        // Only .html files under 50 * 1024 * 1024 = 52,428,800 bytes are read, line by line,
        // stopping at the first line with a Twine marker; `&&` keeps other files from being opened
        // at all.
        if (File(path).listFiles()?.any { it.extension.lowercase().contentEquals("html") and (it.length() < 50 * 1024 * 1024) && it.bufferedReader().useLines { lines -> lines.any { line -> line.contains("twine-position") or line.contains("creator=\"Twine\"") } } } ?: false) return "twine"
        if (File(path).listFiles()?.any { it.extension.lowercase().contentEquals("swf") } ?: false) return "flash"
        if ((File("$path/renpy").exists() and File("$path/game").exists())) return "renpy"
        if (File("$path/UnityPlayer.dll").exists()) return "unity"
        // Matches an exe with a sibling folder of the same base name, for example Game.exe beside
        // Game_Data.
        if (File(path).listFiles()?.any { it.extension.lowercase().contentEquals("exe") && File("$path/${it.nameWithoutExtension}_Data").exists() } ?: false) return "unity"
        if (File("$path/love.dll").exists()) return "love"
        if (hasWinDir(path)) return "gamemaker"
        if (hasWolfDir(path)) return "wolfrpg"
        if (!hasXp3File(path)) {
            if (java.io.File("$path/libpanda.dll").exists()) return "panda3d"
            if (hasRpfFile(path)) return "rage"
            if (hasGrpFile(path)) return "buildengine"
            if (hasPckFile(path)) return "godot"
            if (File("$path/gdx.dll").exists() or File("$path/gdx64.dll").exists()) return "libgdx"
            if (File("$path/live.dll").exists()) return "livemaker"
            if (File("$path/resources/app.asar").exists() || File("$path/resources/app").exists()) return "electron"
            // A top-level .html file or a www folder is the last fallback, after every more
            // specific engine marker has failed.
            if (File(path).listFiles()?.any { it.extension.lowercase().contentEquals("html") } ?: false) return "html"
            if (File("$path/www").exists()) return "html"
            return ""
        }
        return "kirikiri2"
    }

    /**
     * Looks only at direct children and lowercases the extension, so "ART.GRP" matches; a null
     * listing gives false.
     */
    fun hasGrpFile(path: String): Boolean {
        File(path).listFiles()?.forEach {
            if (it.extension.lowercase().contentEquals("grp")) {
                return true
            }
        }
        return false
    }

    fun hasWinDir(path: String): Boolean {
        File(path).listFiles()?.forEach { walkTop ->
            if (walkTop.extension.lowercase().contentEquals("win")) {
                return true
            }
        }
        return false
    }

    fun hasPckFile(path: String): Boolean {
        File(path).listFiles()?.forEach { walkTop ->
            if (walkTop.extension.lowercase().contentEquals("pck")) {
                return true
            }
        }
        return false
    }

    /**
     * Besides any .xp3 archive, the presence of data/KAGLayer.tjs or data/startup.tjs also counts.
     */
    fun hasXp3File(path: String): Boolean {
        File(path).listFiles()?.forEach { walkTop ->
            if (walkTop.extension.lowercase().contentEquals("xp3")) {
                return true
            }
        }
        if (File("$path/data/KAGLayer.tjs").exists()) {
            return true
        }
        if (File("$path/data/startup.tjs").exists()) {
            return true
        }
        return false
    }

    fun hasRubyMsvcrtFile(path: String): Boolean {
        // matches requires the whole name to fit, so the name must start with this prefix;
        // "x64-msvcrt-ruby310.dll" matches.
        val regex = Regex("x64-msvcrt-ruby.*")
        File(path).listFiles()?.forEach {
            if (it.name.matches(regex)) {
                return true
            }
        }
        return false
    }

    fun hasNscripterFile(path: String): Boolean {
        // Only existence is tested, so a directory with one of these names also counts.
        val names = listOf("0.txt", "00.txt", "00.ns2", "arc.sar", "arc.nsa", "nscr_sec.dat", "nscript.___", "nscript.dat", "pscript.dat")
        for (name in names) {
            if (File("$path/$name").exists()) {
                return true
            }
        }
        return false
    }

    fun hasRpfFile(path: String): Boolean {
        File(path).listFiles()?.forEach { walkTop ->
            if (walkTop.extension.lowercase().contentEquals("rpf")) {
                return true
            }
        }
        return false
    }

    fun hasWolfDir(path: String): Boolean {
        File(path).listFiles()?.forEach { walkTop ->
            if (walkTop.extension.lowercase().contentEquals("wolf")) {
                return true
            }
        }
        return false
    }

}
