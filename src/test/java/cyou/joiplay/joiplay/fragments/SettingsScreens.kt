/*
 * Helpers that drive MainActivity and its settings screen under Robolectric, as a user would. Each
 * step that can post work (launching, navigating, clicking, picking) ends by idling the main
 * looper, so the queued tasks run before the next step. Dialog rows are reached by laying the
 * dialog's RecyclerView out in a tall frame and tapping a row's view. waitFor polls a condition
 * for a bounded time, and read decodes a settings file.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.config.GlobalStore
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.getListAdapter
import com.afollestad.materialdialogs.list.getRecyclerView
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import java.io.File
import kotlinx.serialization.json.Json
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Drives MainActivity and its settings and lock screens as a user would. */
object SettingsScreens {
    /**
     * Runs the main looper's tasks that are due now.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun launchMain(): MainActivity {
        cyou.joiplay.joiplay.activities.StartScreens.ensureWorkManager()
        // setup() takes the activity through create, start, post-create, resume and visible.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * After a navigate, the screen on top is the nav host's primary navigation fragment.
     */
    fun top(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    fun openSettings(activity: MainActivity): SettingsFragment {
        activity.navController.navigate(R.id.settingsFragment)
        idle()
        // The cast throws unless navigation left a SettingsFragment on top.
        return top(activity) as SettingsFragment
    }

    fun click(view: View) {
        view.performClick()
        idle()
    }

    /**
     * The newest dialog Robolectric saw; the cast throws if it is not a MaterialDialog.
     */
    fun latestDialog(): MaterialDialog = ShadowDialog.getLatestDialog() as MaterialDialog

    /** Lays the dialog's list out in a tall frame, so every row has its view. */
    private fun layOut(list: RecyclerView) {
        // A RecyclerView in a test has no child views until it is measured and laid out. An exact
        // height of 100000 pixels leaves room for long lists.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1080, 100_000)
    }

    /** Taps row index of the dialog's list (or of another list it shows). */
    fun pick(dialog: MaterialDialog, index: Int, list: RecyclerView = dialog.getRecyclerView()) {
        layOut(list)
        // Throws if no view holder exists at that position, for example an index past the list's
        // end.
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle()
    }

    /** Taps the row showing text in a list or file chooser, once the list shows it. */
    fun pickText(dialog: MaterialDialog, text: String) {
        // A list dialog has a list adapter. Any other dialog is treated as a file chooser, and its
        // file list is searched instead.
        val list = if (dialog.getListAdapter() != null) dialog.getRecyclerView() else chooserList(dialog)
        var row: View? = null
        // Rows may show up only after later looper work, so the search repeats and lays the list
        // out afresh on each try.
        waitFor("a row \"$text\"") {
            layOut(list)
            // A row matches if any TextView inside it shows exactly this text.
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { findText(it, text) }
            row != null
        }
        row!!.performClick()
        idle()
    }

    /** The file or folder list of a material-dialogs file chooser. */
    fun chooserList(dialog: MaterialDialog): RecyclerView =
        dialog.getCustomView().findViewById(com.afollestad.materialdialogs.files.R.id.list)

    fun waitFor(what: String, condition: () -> Boolean) {
        // At most 300 rounds of idling, checking and sleeping 10 ms, about three seconds plus the
        // work itself, before the test fails.
        repeat(300) {
            idle()
            // A condition that throws counts as false, so reading a missing or half-written file
            // just tries again.
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun globalFile() = File(GlobalStore.getConfigurationDir(), "settings.json")

    fun read(file: File): Settings =
        Json { ignoreUnknownKeys = true }.decodeFromString(Settings.serializer(), file.readText())

    /**
     * Searches depth-first through the view and all its descendants for a TextView with exactly
     * this text.
     */
    fun findText(view: View, text: String): Boolean = when {
        view is TextView && view.text.toString() == text -> true
        view is ViewGroup -> (0 until view.childCount).any { findText(view.getChildAt(it), text) }
        else -> false
    }
}
