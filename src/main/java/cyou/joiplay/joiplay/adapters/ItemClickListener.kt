package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.view.View
import android.widget.ImageButton
import cyou.joiplay.commons.models.Game
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

// Item click listener: kind 0 opens a file manager entry in the background,
// any other kind shows the game menu for a game list item.
class ItemClickListener(private val target: Any?, private val kind: Int, private val view: Any?, private val item: Any?) : View.OnClickListener {
    override fun onClick(button: View) {
        when (kind) {
            0 -> {
                val adapter = view as FileManagerAdapter
                val file = target as File?
                val context = item as Context?
                CoroutineScope(Dispatchers.IO).launch {
                    openItem(adapter, file, context)
                }
            }
            else -> {
                // This kind needs a FileViewHolder target, an ImageButton view and a Game item;
                // other types throw ClassCastException.
                val holder = target as FileViewHolder
                val menuButton = view as ImageButton
                val game = item as Game
                (holder.adapter as GameListAdapter).showGameMenu(holder, menuButton, game)
            }
        }
    }
}
