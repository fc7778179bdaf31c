package cyou.joiplay.joiplay.adapters

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import cyou.joiplay.joiplay.JoiPlay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Touch callback for the items of a GameListAdapter.
 * @param adapter GameListAdapter
 */
class GameItemTouchCallback(val adapter: GameListAdapter) : ItemTouchHelper.Callback() {

    /**
     * Called when the interaction with an item is over.
     * Shows the game menu if the item is at the adapter's selected position,
     * otherwise starts a background update of the adapter.
     * @param recyclerView RecyclerView
     * @param viewHolder RecyclerView.ViewHolder
     */
    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ) {
        super.clearView(recyclerView, viewHolder)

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
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int = 983055

    /** Items are not reordered: a drag only marks the end of a press (see clearView). */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
