package cyou.joiplay.joiplay.adapters

import android.view.View

/**
 * Takes a long press on a game card and does nothing with it, so the press neither starts the
 * card's click nor reaches the list.
 */
class ConsumeLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean = true
}
