package cyou.joiplay.joiplay.tools

// PENDING (tools): move to src/test/java/cyou/joiplay/joiplay/tools/ when the file manager / ShortcutActivity are
// in the build (they wait on ItemClickListener, PermissionCallback, LauncherUtils); it passed against stand-ins.

import android.content.Intent
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.activities.ShortcutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShortcutActivityTest : ToolsTestBase() {

    /** The intent LauncherUtils.createShortcut puts on the home-screen shortcut. */
    private fun launch(id: String?): ShortcutActivity {
        val i = Intent(app, ShortcutActivity::class.java).setAction(Intent.ACTION_MAIN)
        if (id != null) i.putExtra("id", id)
        return Robolectric.buildActivity(ShortcutActivity::class.java, i).setup().get()
    }

    @Test
    fun launchesTheGameAndFinishes() {
        JoiPlay.gameMap!!.map["g1"] = game("g1", File(app.filesDir, "games/g1"))
        val a = launch("g1")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
        val started = shadowOf(a).nextStartedActivity
        assertEquals("cyou.joiplay.runtime.rpgmmv.run", started.action)
    }

    @Test
    fun unknownIdLaunchesNothing() {
        val a = launch("nope")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
