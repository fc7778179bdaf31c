package app.detect

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test

class EngineDetectorTest {
    private fun folder(vararg files: String): String {
        val dir = Files.createTempDirectory("game").toFile()
        files.forEach { File(dir, it).apply { parentFile.mkdirs(); writeText("x") } }
        return dir.path
    }

    @Test
    fun detectsEnginesByTheirMarkers() {
        assertEquals("rpgmmv", EngineDetector.detectEngine(folder("js/rpg_core.js")))
        assertEquals("rpgmmv", EngineDetector.detectEngine(folder("www/js/rpg_core.js")))
        assertEquals("renpy", EngineDetector.detectEngine(folder("renpy/main.py", "game/script.rpy")))
        assertEquals("", EngineDetector.detectEngine(folder("readme.txt")))
    }

    @Test
    fun firstMatchingCheckWins() {
        // An MZ core beside an MV core, and VX Ace data beside XP data, report the earlier check.
        assertEquals("rpgmmz", EngineDetector.detectEngine(folder("js/rmmz_core.js", "js/rpg_core.js")))
        assertEquals("rpgmvxace", EngineDetector.detectEngine(folder("Data/System.rvdata2", "Data/System.rxdata")))
        // Generic HTML only once no engine marker matched.
        assertEquals("html", EngineDetector.detectEngine(folder("index.html")))
    }
}
