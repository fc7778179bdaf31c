package cyou.joiplay.joiplay.adapters

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.v_2
import cyou.joiplay.joiplay.JoiPlay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Touch callback for the items of a GameListAdapter.
 * @param adapter GameListAdapter
 */
class GameItemTouchCallback(val adapter: GameListAdapter) : v_2() {
    init {
        a = -1
    }

    /**
     * Called when the interaction with an item is over.
     * Shows the game menu if the item is at the adapter's selected position,
     * otherwise starts a background update of the adapter.
     * @param recyclerView RecyclerView
     * @param viewHolder RecyclerView.ViewHolder
     */
    override fun e(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ) {
        super.e(recyclerView, viewHolder)

        if (viewHolder is FileViewHolder) {
            val activity = adapter
            val games = activity.games

            // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) for a holder that is no
            // longer bound. The range check covers that and a list that has shrunk.
            if (viewHolder.bindingAdapterPosition < games.size && viewHolder.bindingAdapterPosition >= 0) {
                val g = games[viewHolder.bindingAdapterPosition]
                // Only the item at selectedPosition opens the menu, and any other position runs
                // resetGames on the IO dispatcher. appScope!! throws if appScope is null.
                if (viewHolder.bindingAdapterPosition != activity.selectedPosition) {
                    JoiPlay.appScope!!.launch(Dispatchers.IO) {
                        activity.resetGames()
                    }
                } else {
                    activity.showGameMenu(
                        viewHolder,
                        viewHolder.itemView,
                        g,
                    )
                }
            }
        }
    }

    /**
     * Get movement flags: drag in every direction, swiping disabled.
     * @param recyclerView RecyclerView
     * @param viewHolder RecyclerView.ViewHolder
     */
    override fun f(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int = 983055
}
