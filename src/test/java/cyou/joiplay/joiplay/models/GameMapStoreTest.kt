/*
 * Checks that a GameMap saved to games.json in the configuration folder loads back equal, and that
 * a truncated games.json gives an empty map instead of an error. The app context is set before
 * each test, ahead of any GlobalStore or loader call.
 */
package cyou.joiplay.joiplay.models

import android.app.Application
import app.config.GlobalStore
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameMapStoreTest {
    @Before
    fun setUp() {
        JoiPlay.appContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun savedMapLoadsBackFromGamesJson() {
        val game = Game(title = "Quest", id = "g1", folder = "/games/quest", type = "renpy", playCount = 3)
        // playCount is set to a non-default value, so the equality check also covers that field
        // surviving the round trip.
        GameMap(mutableMapOf("g1" to game)).save()
        assertTrue(File(GlobalStore.getConfigurationDir(), "games.json").exists())
        assertEquals(game, GameMapLoader.INSTANCE.load().map["g1"])
    }

    @Test
    fun unreadableGamesJsonGivesEmptyMap() {
        // The JSON is cut off after "map", so parsing fails, and the loader is expected to fall
        // back to an empty map.
        File(GlobalStore.getConfigurationDir(), "games.json").writeText("{\"map\":")
        assertTrue(GameMapLoader.INSTANCE.load().map.isEmpty())
    }
}
