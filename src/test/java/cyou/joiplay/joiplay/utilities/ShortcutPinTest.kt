/*
 * Checks that DispatchRunnable pins a home-screen shortcut for a game through ShortcutManager,
 * using the game id as the shortcut id and its title as the short label, and that an empty title
 * pins nothing.
 */
package cyou.joiplay.joiplay.utilities

import android.app.Application
import android.content.Intent
import android.content.pm.ShortcutManager
import androidx.core.graphics.drawable.IconCompat
import cyou.joiplay.commons.models.Game
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShortcutPinTest {
    private val context = RuntimeEnvironment.getApplication()
    private val shortcuts = context.getSystemService(ShortcutManager::class.java)!!

    private fun pin(title: String) {
        val game = Game(title = title, id = "g1", folder = "/games/g1", type = "renpy")
        // An empty icon Ref; the tests only look at the id and the label.
        val icon = Ref.ObjectRef<IconCompat?>()
        // Called through run() directly, so the pinning happens on the test thread before the
        // assertions.
        DispatchRunnable(context, game, icon, Intent(Intent.ACTION_MAIN), 1).run()
    }

    @Test
    fun gameShortcutIsPinnedWithItsTitle() {
        pin("Quest")
        val pinned = shortcuts.pinnedShortcuts
        assertEquals(1, pinned.size)
        assertEquals("g1", pinned[0].id)
        assertEquals("Quest", pinned[0].shortLabel.toString())
    }

    @Test
    fun emptyTitleIsRejectedAndNothingIsPinned() {
        pin("")
        assertTrue(shortcuts.pinnedShortcuts.isEmpty())
    }
}
