package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.net.Uri
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import java.io.File

/** Opening a .swf file with the app launches it as a Flash game through the runtime run action. */
@RunWith(RobolectricTestRunner::class)
class OpenSwfFileTest {
    private lateinit var server: StandInServer

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun anSwfFileIsLaunchedAsAFlashGame() {
        // The upper-case extension still leads to the flash launch, and the title drops it: "Sky
        // Race.SWF" gives "Sky Race".
        val swf = File(RuntimeEnvironment.getApplication().filesDir, "Downloads/Sky Race.SWF").apply { parentFile!!.mkdirs(); writeText("FWS") }
        StartScreens.ensureWorkManager()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(swf))).setup().get()

        val run = StartScreens.awaitStartedIntent()
        assertEquals("cyou.joiplay.runtime.flash.run", run.action)
        val game = JSONObject(run.getStringExtra("game")!!)
        assertEquals("Sky Race", game.getString("title"))
        assertEquals(swf.parentFile!!.absolutePath, game.getString("folder"))
        assertEquals("flash", game.getString("type"))
        assertTrue(main.isFinishing)
    }
}
