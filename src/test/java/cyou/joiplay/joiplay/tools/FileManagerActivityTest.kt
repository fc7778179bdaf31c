/*
 * Tests FileManagerActivity, started on a game folder passed as the gameFolder extra. The activity
 * lists the current directory through its adapter's entries, whose key order the tests read as the
 * row order; www appears ahead of Game.ini. The first test opens a folder and goes Back, then
 * creates a folder from the toolbar menu. It then renames and deletes a file from its options
 * dialog, and imports an ACTION_OPEN_DOCUMENT result by FileProvider URI. The second test checks
 * that Back at the root neither leaves the root nor finishes the activity.
 */
package cyou.joiplay.joiplay.tools

// PENDING (tools): move to src/test/java/cyou/joiplay/joiplay/tools/ when the file manager / ShortcutActivity are
// in the build (they wait on ItemClickListener, PermissionCallback, LauncherUtils); it passed against stand-ins.

import android.app.Activity
import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getListAdapter
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.FileManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManagerActivityTest : ToolsTestBase() {

    /**
     * Names in the adapter's entry order, which the assertions treat as the order on screen.
     */
    private fun names(a: FileManagerActivity) = a.adapter!!.entries.keys.toList()

    private fun start(folder: File): FileManagerActivity {
        val a = Robolectric.buildActivity(
            FileManagerActivity::class.java,
            Intent(app, FileManagerActivity::class.java).putExtra("gameFolder", folder.absolutePath)
        ).setup().get()
        // The folder must not be empty: start waits until the root shows at least one entry.
        waitFor("root listed") { names(a).isNotEmpty() }
        return a
    }

    private fun row(a: FileManagerActivity, name: String) =
        a.fileListView.findViewHolderForAdapterPosition(names(a).indexOf(name))!!.itemView

    /** Chooses an item of the shown list dialog, as a tap on it does. */
    private fun pick(index: Int) {
        val adapter = latestDialog().getListAdapter()!!
        // itemClicked is reached by reflection on the material-dialogs list adapter. As used
        // below, index 0 of a file's options renames and index 1 deletes.
        adapter.javaClass.getMethod("itemClicked", Int::class.javaPrimitiveType).invoke(adapter, index)
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun menu(a: FileManagerActivity, id: Int) =
        a.findViewById<Toolbar>(R.id.topAppBar)!!.menu.performIdentifierAction(id, 0)

    @Test
    fun browsesCreatesRenamesDeletesAndImports() {
        val root = File(app.filesDir, "game").apply { mkdirs() }
        File(root, "www").mkdirs()
        File(root, "www/data.json").writeText("{}")
        File(root, "Game.ini").writeText("[Game]")
        val a = start(root)
        assertEquals(listOf("www", "Game.ini"), names(a))

        // open a folder, Back goes up
        a.fileListView.measure(0, 0); a.fileListView.layout(0, 0, 480, 800)
        row(a, "www").performClick()
        waitFor("folder opened") { names(a) == listOf("data.json") }
        // Back in a subfolder goes up one level instead of finishing the activity.
        a.onBackPressed()
        waitFor("back up") { names(a) == listOf("www", "Game.ini") }

        // create a folder from the menu
        menu(a, R.id.create_folder1)
        latestDialog().getInputField().setText("saves")
        latestDialog().getActionButton(WhichButton.POSITIVE).performClick()
        waitFor("folder created") { "saves" in names(a) }
        assertTrue(File(root, "saves").isDirectory)

        // rename a file, then delete it, from its options (a tap on a file opens them)
        a.fileListView.layout(0, 0, 480, 800)
        row(a, "Game.ini").performClick()
        waitFor("options shown") { ShadowDialog.getLatestDialog()?.isShowing == true }
        pick(0)
        latestDialog().getInputField().setText("Game2.ini")
        latestDialog().getActionButton(WhichButton.POSITIVE).performClick()
        waitFor("renamed") { "Game2.ini" in names(a) }
        assertFalse(File(root, "Game.ini").exists())
        // The options are opened directly for the renamed file instead of through its row.
        a.adapter!!.showFileOptionsDialog(File(root, "Game2.ini"), a)
        pick(1)
        waitFor("deleted") { "Game2.ini" !in names(a) }
        assertFalse(File(root, "Game2.ini").exists())

        // import a picked document into the folder shown
        val picked = File(app.cacheDir, "save01.rvdata2").apply { writeText("save") }
        // The authority must match the app's FileProvider declaration.
        val uri = FileProvider.getUriForFile(app, "cyou.joiplay.joiplay.provider", picked)
        menu(a, R.id.open_files)
        // The Open files item must start an ACTION_OPEN_DOCUMENT request for a result; the test
        // answers it with the URI.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("imported") { "save01.rvdata2" in names(a) }
        // The import copies the document's content into the folder being shown, under its own
        // name.
        assertEquals("save", File(root, "save01.rvdata2").readText())
    }

    @Test
    fun backAtTheRootStaysThere() {
        val root = File(app.filesDir, "g2").apply { mkdirs() }
        File(root, "a.txt").writeText("x")
        val a = start(root)
        a.onBackPressed()
        // Runs any work Back posted before checking that the current folder is still the root.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(root.absolutePath, a.adapter!!.currentDir!!.absolutePath)
        assertFalse(a.isFinishing)
    }
}
