/*
 * Opens or shuts a collapsible LinearLayout section on each click and turns an arrow ImageButton
 * to match. The listener keeps no state of its own: it reads the container's visibility on every
 * click, so it stays correct even if other code shows or hides the container. The mode field picks
 * a branch, but every branch, including else, runs the same steps, so a change to the toggle has
 * to be made in each of them.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

class CollapseToggleClickListener

    (
    private val container: LinearLayout,
    private val arrowButton: ImageButton,
    private val mode: Int,
) : View.OnClickListener {

    // Example: a visible container becomes GONE and the arrow turns back to 0 degrees; the next
    // tap makes it VISIBLE again and turns the arrow to 180 degrees.
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Only VISIBLE counts as open, so a container that is INVISIBLE or GONE takes the
                // opening path.
                if (container.visibility == View.VISIBLE) {
                    // The rotation targets an absolute angle over 1000 ms while the visibility
                    // changes at once, without waiting for the animation, so a tap during a
                    // running turn just sends the arrow toward the new angle.
                    arrowButton.animate().rotation(0f).setDuration(1000).start()
                    container.visibility = View.GONE
                } else {
                    arrowButton.animate().rotation(180f).setDuration(1000).start()
                    container.visibility = View.VISIBLE
                }
            }
            1 -> {
                if (container.visibility == View.VISIBLE) {
                    arrowButton.animate().rotation(0f).setDuration(1000).start()
                    container.visibility = View.GONE
                } else {
                    arrowButton.animate().rotation(180f).setDuration(1000).start()
                    container.visibility = View.VISIBLE
                }
            }
            2 -> {
                if (container.visibility == View.VISIBLE) {
                    arrowButton.animate().rotation(0f).setDuration(1000).start()
                    container.visibility = View.GONE
                } else {
                    arrowButton.animate().rotation(180f).setDuration(1000).start()
                    container.visibility = View.VISIBLE
                }
            }
            3 -> {
                if (container.visibility == View.VISIBLE) {
                    arrowButton.animate().rotation(0f).setDuration(1000).start()
                    container.visibility = View.GONE
                } else {
                    arrowButton.animate().rotation(180f).setDuration(1000).start()
                    container.visibility = View.VISIBLE
                }
            }
            4 -> {
                if (container.visibility == View.VISIBLE) {
                    arrowButton.animate().rotation(0f).setDuration(1000).start()
                    container.visibility = View.GONE
                } else {
                    arrowButton.animate().rotation(180f).setDuration(1000).start()
                    container.visibility = View.VISIBLE
                }
            }
            else -> {
                if (container.visibility == View.VISIBLE) {
                    arrowButton.animate().rotation(0f).setDuration(1000).start()
                    container.visibility = View.GONE
                } else {
                    arrowButton.animate().rotation(180f).setDuration(1000).start()
                    container.visibility = View.VISIBLE
                }
            }
        }
    }

}
