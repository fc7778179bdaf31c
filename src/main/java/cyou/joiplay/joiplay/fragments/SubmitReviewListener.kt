/*
 * On a submit click, shows a non-cancelable loading dialog stored in the fragment's reviewDialog
 * and reads the rating and review text from the review dialog. Then, on the UI thread, it rewrites
 * the card's score and review texts, relabels the card's button for editing and dismisses both
 * dialogs. The rating and review are captured before the coroutine starts, so the values used are
 * those present at the click.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatRatingBar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.GameEntry
import dialogs.SafeMaterialDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.afollestad.materialdialogs.customview.customView

class SubmitReviewListener(
    val fragment: CatalogGameFragment,
    val ratingBar: AppCompatRatingBar,
    val reviewLayout: TextInputLayout,
    val game: GameEntry,
    val dialog: MaterialDialog,
    val card: MaterialCardView,
    val titleView: MaterialTextView,
    val ratingView: MaterialTextView,
    val reviewView: MaterialTextView,
    val reviewButton: MaterialButton,
    val submitButton: MaterialButton,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.reviewDialog = SafeMaterialDialog(fragment.requireContext()).customView(
            R.layout.loading_dialog
        )
        // Not cancelable, so it only goes away when dismissed after the card is updated.
        fragment.reviewDialog?.cancelable(false)
        val customView = fragment.reviewDialog?.getCustomView()
        val loadingMessage = customView?.findViewById<MaterialTextView>(R.id.loading_message)
        loadingMessage?.setText(R.string.submit_review)
        loadingMessage?.setVisibility(View.VISIBLE)
        fragment.reviewDialog?.show()
        val rating = ratingBar.rating
        val review = reviewLayout.editText?.text?.toString() ?: ""
        CoroutineScope(Dispatchers.IO).launch {
            // Everything in this block touches views, so it runs on the main thread through the
            // activity.
            fragment.requireActivity().runOnUiThread {
                // Fills the label placeholders; a rating of 3.5 gives %RATING% as 3.5 and
                // %MAXRATING% as 5, and a whole rating such as 4 shows as 4.0 because it is a
                // Float.
                var ratingText = fragment.requireActivity().getString(R.string.my_score_label).replace("%RATING%", rating.toString())
                ratingText = ratingText.replace("%MAXRATING%", "5")
                ratingView.text = ratingText
                // An empty review clears the card's review text; otherwise the review_value label,
                // with %REVIEW% replaced, is placed on a new line.
                reviewView.text = if (review.isEmpty()) {
                    ""
                } else {
                    "\n" + fragment.requireContext()
                        .getString(R.string.review_value)
                        .replace("%REVIEW%", review)
                }

                submitButton.text =
                    fragment.requireContext().getString(R.string.edit_user_review)
                // The loading dialog closes first, then the review dialog passed in from
                // ShowReviewDialog.
                fragment.reviewDialog?.dismiss()
                dialog.dismiss()
            }
        }
    }
}
