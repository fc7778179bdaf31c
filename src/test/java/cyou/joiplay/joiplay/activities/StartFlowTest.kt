package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.net.Uri
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import app.config.GlobalStore
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.LauncherFragment
import cyou.joiplay.joiplay.fragments.LockScreenFragment
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.Intro
import cyou.joiplay.joiplay.models.IntroLoader
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.models.save
import java.io.File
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

/** The program's start: splash, the intro with its two policies, the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private lateinit var server: StandInServer

    @Before
    fun freshState() {
        server = StartScreens.freshStateWithServer()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Writes a one-game map to storage and clears JoiPlay.gameMap, so the screen under test loads
     * the game from disk rather than from the cache; it returns the title the launcher should
     * show.
     */
    private fun saveOneGame(): String {
        val gameDir = File(RuntimeEnvironment.getApplication().filesDir, "games/Forest Tale").apply { mkdirs() }
        GameMap(mutableMapOf("forest" to Game(title = "Forest Tale", id = "forest", folder = gameDir.absolutePath, type = "rpgmmv"))).save()
        JoiPlay.gameMap = null
        return "Forest Tale"
    }

    @Test
    fun firstStartOpensTheIntro() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = StartScreens.awaitStartedIntent()
        assertEquals(IntroActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun introWaitsForBothPolicies() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // Four clicks pass the first pages; the fifth, below, reaches the terms page.
        repeat(4) { StartScreens.button(intro, "Next").performClick() }
        val terms = intro.getString(R.string.tos_title)
        StartScreens.button(intro, "Next").performClick()
        assertTrue(StartScreens.visibleTexts(intro).contains(terms))
        // Ticking the terms checkbox is what lets the next click reach the privacy page.
        intro.findViewById<CheckBox>(R.id.checkbox)!!.performClick()
        StartScreens.button(intro, "Next").performClick()
        val privacy = intro.getString(R.string.privacy_policy)
        assertTrue(StartScreens.visibleTexts(intro).contains(privacy))
        // While the privacy box is unticked, another Next click leaves the privacy page showing.
        StartScreens.button(intro, "Next").performClick()
        assertTrue(StartScreens.visibleTexts(intro).contains(privacy))
    }

    @Test
    fun policiesAndDoneLeadToTheMainScreenWithTheSavedGames() {
        val title = saveOneGame()
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        repeat(4) { StartScreens.button(intro, "Next").performClick() }
        intro.findViewById<CheckBox>(R.id.checkbox)!!.performClick()
        StartScreens.button(intro, "Next").performClick()
        // The privacy page's box uses id checkBox, which differs in case from the terms page's
        // R.id.checkbox.
        intro.findViewById<CheckBox>(R.id.checkBox)!!.performClick()
        StartScreens.button(intro, "Next").performClick()
        // Done is confirmed with the dialog's OK button; the assertions below show this saves the
        // intro as finished and starts MainActivity.
        StartScreens.button(intro, intro.getString(R.string.dialog_ok)).performClick()

        assertTrue(IntroLoader.INSTANCE.load().finished)
        val next = StartScreens.awaitStartedIntent()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Started by hand, since Robolectric records the next activity but does not launch it.
        val main = StartScreens.start(next).get() as FragmentActivity
        StartScreens.settle()
        assertTrue(MainActivity.findTopFragment(main.supportFragmentManager) is LauncherFragment)
        assertTrue(StartScreens.visibleTexts(main).contains(title))
    }

    @Test
    fun secondStartOpensTheMainScreenWithTheLink() {
        // A saved finished intro makes this a second start.
        Intro(true).save()
        val link = Uri.parse("content://cyou.joiplay.test/game.swf")
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
        val next = StartScreens.awaitStartedIntent()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(link, next.data)
    }

    @Test
    fun theLockScreenComesFirstWhileTheLockIsOn() {
        val settings = GlobalStore.getSettings()
        // The lock setting is saved to storage before MainActivity is built, so the activity finds
        // it at startup.
        settings.app["lockscreen"] = primitiveDataOf(true)
        SettingsFactory.save(settings, null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StartScreens.settle()
        assertTrue(MainActivity.findTopFragment(main.supportFragmentManager) is LockScreenFragment)
    }
}
