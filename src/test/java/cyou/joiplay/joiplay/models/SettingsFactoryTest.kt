/*
 * Checks SettingsFactory loading against settings.json in the configuration folder. A missing file
 * gives defaults split into the app, gamepad, rpg and ruffle sections, a saved object loads back
 * equal, unknown keys are ignored, and a file that is not JSON gives the same result as
 * loadDefault. The app context is set before each test, ahead of any GlobalStore use.
 */
package cyou.joiplay.joiplay.models

import android.app.Application
import app.config.GlobalStore
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.JoiPlay
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsFactoryTest {
    @Before
    fun setUp() {
        JoiPlay.appContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun missingFileGivesDefaultsInTheirSections() {
        val settings = SettingsFactory.load()
        // The fallback given here (true) is the opposite of the expected value, so the check only
        // passes if lockscreen is actually stored as false. The same holds for the fallbacks of 0
        // and "" below. The key comes first for getBoolean but second for getInt and getString.
        assertEquals(false, PrimitiveDataReader.getBoolean("lockscreen", settings.app, true))
        assertEquals(50, PrimitiveDataReader.getInt(settings.gamepad, "btnOpacity", 0))
        // windowSize is kept as a string, not a number.
        assertEquals("640x480", PrimitiveDataReader.getString(settings.rpg, "windowSize", ""))
        assertEquals("opengl", PrimitiveDataReader.getString(settings.ruffle, "backend", ""))
    }

    @Test
    fun savedSettingsLoadBack() {
        val settings = SettingsFactory.loadDefault()
        settings.app["layoutMode"] = primitiveDataOf("List")
        // Saves with a null second argument. Equality afterwards needs the changed layoutMode to
        // be written and read back.
        SettingsFactory.save(settings, null)
        assertEquals(settings, SettingsFactory.load())
    }

    @Test
    fun unknownKeysAreIgnoredAndBrokenFileGivesDefaults() {
        val file = File(GlobalStore.getConfigurationDir(), "settings.json")
        // Each value is stored as an object with int, string and boolean fields. Here only the
        // boolean is set, and the top-level "future" key is unknown.
        file.writeText("{\"app\":{\"cheats\":{\"int\":null,\"string\":null,\"boolean\":false}},\"future\":1}")
        assertEquals(false, PrimitiveDataReader.getBoolean("cheats", SettingsFactory.load().app, true))
        file.writeText("not json")
        // Text that is not JSON gives exactly the defaults.
        assertEquals(SettingsFactory.loadDefault(), SettingsFactory.load())
    }
}
