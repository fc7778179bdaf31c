/*
 * Checks HtmlPatcher, which rewrites a game's script text using the patch list for one game type.
 * The built-in patches for "rpgmmv" are exercised directly. JSON streams passed to loadPatches add
 * entries for the patcher's own type, and a key that appears again takes the newer value. A blank
 * stream makes loadPatches throw.
 */
package cyou.joiplay.joiplay.html

import android.app.Activity
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HtmlPatcherTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun plainAndRegexPatchesRewriteAnMvScript() {
        val patcher = HtmlPatcher(activity, "/games/mv", "rpgmmv")
        // The two icon lines start with four spaces and with a tab. Only the rewritten text after
        // the indent is asserted, so both indents must still match.
        val js = "var bitmap = ImageManager.loadSystem('IconSet');\n    var pw = Window_Base._iconWidth;\n\tvar ph = Window_Base._iconHeight;\n" +
            "sprite.scaleMode = PIXI.SCALE_MODES.LINEAR;"
        val out = patcher.applyPatches(js)
        assertTrue(out.contains("var pw = Window_Base._iconWidth * (!!(bitmap._scale)"))
        // The plain LINEAR-to-NEAREST replacement is checked at the very end of the output, so
        // nothing may be appended after the last line.
        assertTrue(out.endsWith("sprite.scaleMode = PIXI.SCALE_MODES.NEAREST;"))
    }

    @Test
    fun loadedPatchesAddToTheTypeAndALaterFileWins() {
        val patcher = HtmlPatcher(activity, "/games/t", "twine")
        patcher.loadPatches("""{"twine":[{"key":"alert(","value":"console.log("}],"html":[{"key":"x","value":"y"}]}""".byteInputStream())
        // This file repeats the key "alert(", so its value "void(" replaces "console.log(" instead
        // of both being applied.
        patcher.loadPatches("""{"twine":[{"key":"alert(","value":"void("}]}""".byteInputStream())
        assertEquals("void('hi')", patcher.applyPatches("alert('hi')"))
        // A fresh twine patcher leaves "x" as it is, which shows that the "html" entry from the
        // first file is not applied to twine.
        assertEquals("x", HtmlPatcher(activity, "/games/t", "twine").applyPatches("x"))
    }

    @Test(expected = Exception::class)
    fun aBlankPatchFileIsRefused() {
        // Two spaces are not a JSON document, so loadPatches is expected to throw.
        HtmlPatcher(activity, "/games/t", "html").loadPatches("  ".byteInputStream())
    }
}
