package cyou.joiplay.joiplay.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.getRecyclerView
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.activities.StartScreens
import cyou.joiplay.joiplay.models.GameMap
import cyou.joiplay.joiplay.models.GameMenuItem
import cyou.joiplay.joiplay.models.save
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow

/** Helpers of the library tests: games on disk, the main screen's list, its menus and dialogs. */
object LibraryScreens {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A game folder under files/games with the given files (path -> bytes). */
    fun game(id: String, title: String, type: String, vararg files: Pair<String, ByteArray>): Game {
        val dir = File(app.filesDir, "games/$id").apply { mkdirs() }
        files.forEach { (path, bytes) -> File(dir, path).apply { parentFile!!.mkdirs() }.writeBytes(bytes) }
        return Game(title = title, id = id, folder = dir.absolutePath, type = type)
    }

    /** Saves the games, starts the main screen (app in the foreground) and lays out its list. */
    fun mainScreen(vararg games: Game): AppCompatActivity {
        GameMap(games.associateBy { it.id }.toMutableMap()).save()
        JoiPlay.gameMap = null
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        StartScreens.ensureWorkManager()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get() as AppCompatActivity
        StartScreens.settle()
        list(main)
        return main
    }

    fun launcher(main: AppCompatActivity) = MainActivity.findTopFragment(main.supportFragmentManager) as LauncherFragment

    /** The game list, laid out; its cards' titles. */
    fun list(main: AppCompatActivity): RecyclerView {
        val list = launcher(main).requireView().findViewById<RecyclerView>(R.id.gameList)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        StartScreens.settle(2)
        return list
    }

    fun cardTitles(main: AppCompatActivity): List<String> = list(main).let { l ->
        (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.game_name).text.toString() }
    }

    /** Taps the card's menu button and then the menu entry with this title. */
    fun pickMenuEntry(main: AppCompatActivity, card: Int, entry: Int) {
        list(main).getChildAt(card).findViewById<View>(R.id.game_actions_menu).performClick()
        val popup: ListPopupWindow = ShadowListPopupWindow.getLatestListPopupWindow()
        val items = (0 until popup.listView!!.adapter.count).map { popup.listView!!.adapter.getItem(it) as GameMenuItem }
        popup.performItemClick(items.indexOfFirst { it.title == entry })
        StartScreens.settle(2)
    }

    fun latestDialog(): MaterialDialog = ShadowDialog.getLatestDialog() as MaterialDialog

    fun clickButton(dialog: MaterialDialog, which: WhichButton) {
        dialog.getActionButton(which).performClick()
        StartScreens.settle(2)
    }

    /** The texts in a dialog's window. */
    fun dialogTexts(dialog: MaterialDialog): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(dialog.window!!.decorView)
        return texts
    }

    /** Taps the row with this text in a list dialog. */
    fun clickListItem(dialog: MaterialDialog, text: String) {
        val rv = dialog.getRecyclerView()
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { find(it) }.performClick()
        StartScreens.settle(1)
    }

    /** Picks the file with this name in the shown file chooser and confirms it. */
    fun chooseFile(file: File) {
        val dialog = latestDialog()
        val list = dialog.getCustomView().findViewById<RecyclerView>(com.afollestad.materialdialogs.files.R.id.list)
        var row: View? = null
        waitFor {
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { v -> v.findViewById<TextView>(com.afollestad.materialdialogs.files.R.id.name)?.text == file.name }
            row != null
        }
        row!!.performClick()
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        StartScreens.settle()
    }

    /** Runs the main looper until the condition holds (work on IO threads posts back to it). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            StartScreens.settle(1)
        }
    }
}
