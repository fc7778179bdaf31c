/*
 * Acts as a function taking a title string resource, review text and a rating, and opens a dialog
 * inflated from the review layout prefilled with them. The dialog's own button gets a
 * SubmitReviewListener that receives this dialog, its fields and the card views passed in here, so
 * submitting can update the card and close this dialog.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatRatingBar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.GameEntry

class ShowReviewDialog(
    val fragment: CatalogGameFragment,
    val game: GameEntry,
    val card: MaterialCardView,
    val titleView: MaterialTextView,
    val ratingView: MaterialTextView,
    val reviewView: MaterialTextView,
    val submitButton: MaterialButton,
) : (Int, String, Int) -> Unit {
    override fun invoke(
        title: Int,
        review: String,
        rating: Int
    ) {
        val dialog = MaterialDialog(fragment.requireContext()).customView(
            R.layout.review_dialog
        )

        val customView: View = dialog.getCustomView()
        val reviewLayout = customView.findViewById<TextInputLayout>(R.id.review_layout)
        val ratingBar = customView.findViewById<AppCompatRatingBar>(R.id.rating_field)
        val reviewButton = customView.findViewById<MaterialButton>(R.id.submit_review)

        // The title resource labels the dialog's submit button, and the rating bar is given a
        // maximum of 5, matching the maximum the card's score label shows.
        reviewButton.setText(title)
        ratingBar.max = 5
        ratingBar.rating = rating.toFloat()

        // Clearing before appending makes the field hold exactly the passed review, replacing
        // whatever text it held before.
        reviewLayout.editText?.text?.clear()
        reviewLayout.editText?.text?.append(review)

        val submitListener = SubmitReviewListener(
            fragment,
            ratingBar,
            reviewLayout,
            game,
            dialog,
            card,
            titleView,
            ratingView,
            reviewView,
            reviewButton,
            submitButton
        )
        reviewButton.setOnClickListener(submitListener)

        dialog.show()
    }
}
