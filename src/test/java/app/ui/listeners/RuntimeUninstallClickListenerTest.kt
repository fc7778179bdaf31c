/*
 * Checks under Robolectric that clicking a runtime's uninstall entry asks the system to remove
 * that runtime's package and closes the dialog it was picked from. The listener gets a
 * RuntimeDetector, a number, the RuntimeInfo and the open dialog, and onClick is called directly
 * with a null view.
 */
package app.ui.listeners

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.utilities.RuntimeDetector
import cyou.joiplay.joiplay.utilities.RuntimeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RuntimeUninstallClickListenerTest {
    @Test
    fun clickStartsTheUninstallAndClosesTheDialog() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = MaterialDialog(activity).also { it.show() }
        // Of these fields only the package name is checked, since the delete intent's data is
        // "package:" followed by it.
        val runtime = RuntimeInfo("Ren'Py", "cyou.joiplay.renpy", 1, "1", 21, listOf("arm64-v8a"), listOf("renpy"), "1", listOf())

        RuntimeUninstallClickListener(RuntimeDetector(app), 3, runtime, dialog).onClick(null)

        // nextStartedActivity is the intent Robolectric recorded from startActivity, so no package
        // installer has to exist.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, started.action)
        assertEquals("package:cyou.joiplay.renpy", started.dataString)
        assertFalse(dialog.isShowing)
    }
}
