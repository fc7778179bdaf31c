/*
 * Routes a click to one of three behaviours chosen by kind, casting target and fragment to the
 * types that behaviour expects, so a mismatched pair throws ClassCastException.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.math.roundToInt
import cyou.joiplay.joiplay.R

class ClickDispatcher(val target: Any, val kind: Int, val fragment: Any) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> CatalogGameFragmentClicks.onTextClick(target as String, fragment as CatalogGameFragment, view)
            1 -> {
                val t = target as ShowReviewDialog
                val f = fragment as CatalogGameFragment
                val title = R.string.review_score

                // Opens the review dialog prefilled with the user's existing review, or empty text
                // and a rating of 5 when there is none; a stored 3.5 rounds to 4.
                t.invoke(
                    title,
                    f.userReview?.review ?: "",
                    (f.userReview?.rating ?: 5.0).roundToInt()
                )
            }
            else -> {
                val t = target as LinearLayout
                val f = fragment as ImageView

                // Toggles the section: a visible layout is hidden as the icon turns back to 0
                // degrees, a hidden one is shown as it turns to 180, each over one second.
                if (t.visibility == View.VISIBLE) {
                    f.animate().rotation(0f).setDuration(1000).start()
                    t.visibility = View.GONE
                } else {
                    f.animate().rotation(180f).setDuration(1000).start()
                    t.visibility = View.VISIBLE
                }
            }
        }
    }
}
