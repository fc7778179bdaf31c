package cyou.joiplay.joiplay.fragments

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.save
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** Tapping a game's card on the main screen launches it through the runtime run action. */
@RunWith(RobolectricTestRunner::class)
class LaunchGameTest {
    private lateinit var server: StandInServer

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun tappingACardSendsTheRunIntentWithTheGameAndItsSettings() {
        val gameDir = File(RuntimeEnvironment.getApplication().filesDir, "games/Forest Tale").apply { mkdirs() }
        // A js/rpg_core.js file is the folder's MV marker; the test later expects the engine type
        // "rpgmmv" in the run action.
        File(gameDir, "js").mkdirs(); File(gameDir, "js/rpg_core.js").writeText("")
        GameMap(mutableMapOf("forest" to Game(title = "Forest Tale", id = "forest", folder = gameDir.absolutePath, type = "rpgmmv"))).save()
        // Clears JoiPlay.gameMap after saving, so the map the screen starts from is the one just
        // written.
        JoiPlay.gameMap = null

        StartScreens.ensureWorkManager()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get() as FragmentActivity
        StartScreens.settle()
        val launcher = MainActivity.findTopFragment(main.supportFragmentManager) as LauncherFragment
        val list = launcher.requireView().findViewById<RecyclerView>(cyou.joiplay.joiplay.R.id.gameList)
        // Gives the list a 1080 by 1920 frame so it binds child views; without this, getChildAt(0)
        // below would have no card to click.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        StartScreens.settle()
        list.getChildAt(0).performClick()

        val run = StartScreens.awaitStartedIntent()
        // The run action carries the game's engine type, "rpgmmv" here.
        assertEquals("cyou.joiplay.runtime.rpgmmv.run", run.action)
        assertEquals("forest", JSONObject(run.getStringExtra("game")!!).getString("id"))
        // Only checks that the settings extra is present and parses as a JSON object; either
        // failure throws and fails the test.
        JSONObject(run.getStringExtra("settings")!!)
    }
}
