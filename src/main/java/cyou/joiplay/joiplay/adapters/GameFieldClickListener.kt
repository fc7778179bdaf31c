/*
 * Click listeners for the game edit dialog. One opens a single-choice list of game type labels and
 * writes the chosen type key into a shared Ref. The other opens a file chooser in the game's
 * folder, and FileSelectCallback handles the picked file.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.fileChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import dialogs.SafeMaterialDialog
import java.io.File
import kotlin.jvm.internal.Ref

class GameFieldClickListener(
    private val context: Context,
    private val typeMap: Map<String, String>,
    private val game: Game,
    private val result: Ref.ObjectRef<String>,
    private val view: Button
) : View.OnClickListener {
    override fun onClick(view: View) {
        val dialog = MaterialDialog(context)
        val list = typeMap.values.toList()
        // If the game's type is missing from typeMap, the first label is preselected; first()
        // throws on an empty map.
        val current = typeMap[game.type] ?: typeMap.values.first()

        dialog.listItemsSingleChoice(
            items = typeMap.values.toList(),
            initialSelection = list.indexOf(current),
        ) { _, index, text ->
            this.view.text = text
            val keys = typeMap.keys.toList()
            // The chosen label's index is mapped back to a key, which relies on keys and values
            // iterating in the same order. For example, picking the second label stores the second
            // key.
            this.result.element = keys[index]
        }
        dialog.show()
    }
}

class GameFieldClickListener2(
    private val context: Context,
    private val game: Game,
    private val result: Ref.ObjectRef<String?>,
    private val currentView: TextView,
    private val view: ImageView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val directorySelect = SafeMaterialDialog(context)
            .title(R.string.title_path)
            .negativeButton(R.string.cancel) { }
            .positiveButton(R.string.select)

        // The filter accepts every entry.
        directorySelect.fileChooser(
            context = context,
            initialDirectory = File(game.folder),
            filter = { true },
            selection = FileSelectCallback(result, currentView, view, directorySelect)
        )

        directorySelect.show()
    }
}
