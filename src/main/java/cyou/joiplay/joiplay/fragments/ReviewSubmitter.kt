/*
 * Posts one review through the catalog API, then either fills the game page's own-review card or
 * shows an error dialog. submit makes the API call on the calling thread and posts every view
 * change with runOnUiThread. The fragment runs it from an IO coroutine.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.utilities.GameEntry

/**
 * Handles submitting a review for a game and updating the UI accordingly.
 */
class ReviewSubmitter(
    private val fragment: CatalogGameFragment,
    private val game: GameEntry?,
    private val review: String,
    private val rating: Float,
    private val dialog: MaterialDialog,
    private val userReviewCard: MaterialCardView,
    private val userReviewUser: MaterialTextView,
    private val userReviewRating: MaterialTextView,
    private val userReviewText: MaterialTextView,
    private val addReviewButton: MaterialButton,
    private val viewReviewsButton: MaterialButton
) {
    /**
     * If game is null, the review is sent with an empty id. Only a result of true counts as
     * success, so a null API object or false leads to the lastError dialog.
     */
    fun submit() {
        try {
            val activity = fragment.requireActivity() as CatalogActivity
            val success = activity.catalogApi?.addORUpdateReview(
                game?.id ?: "",
                review,
                rating.toDouble()
            )
            if (success == true) {
                activity.runOnUiThread {
                    dialog.dismiss()
                    // Normally this is the same dialog that was just dismissed. Clearing the
                    // reference stops the error helpers from dismissing it again.
                    fragment.reviewDialog?.let {
                        it.dismiss()
                        fragment.reviewDialog = null
                    }
                    userReviewCard.visibility = View.VISIBLE
                    userReviewUser.text =
                        (fragment.requireActivity() as CatalogActivity).catalogApi?.user?.username
                    // Shown as the raw float, so 4 stars reads "4.0" rather than the fragment's
                    // "4★" format.
                    userReviewRating.text = "$rating"
                    userReviewText.text = review
                    addReviewButton.visibility = View.GONE
                    addReviewButton.visibility = View.GONE
                    viewReviewsButton.visibility = View.VISIBLE
                    // Enabled because at least the user's own review now exists.
                    viewReviewsButton.isEnabled = true
                    viewReviewsButton.setText(R.string.view_reviews)
                }
            } else {
                activity.runOnUiThread { showLastError(fragment) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from the API call or the UI posting ends in a generic message.
            val activity = fragment.requireActivity() as CatalogActivity
            activity.runOnUiThread { showUnknownError(fragment) }
        }
    }

    companion object {
        /**
         * This touches dialogs, so it must run on the main thread. Both callers in submit wrap it
         * in runOnUiThread. lastError is read when the dialog is shown.
         */
        fun showLastError(fragment: CatalogGameFragment) {
            fragment.reviewDialog?.let {
                it.dismiss()
                fragment.reviewDialog = null
            }
            val catalogActivity = fragment.requireActivity() as CatalogActivity
            fragment.showErrorDialog(catalogActivity.catalogApi?.lastError)
        }

        fun showUnknownError(fragment: CatalogGameFragment) {
            fragment.reviewDialog?.let {
                it.dismiss()
                fragment.reviewDialog = null
            }
            fragment.showErrorDialog("Unknown error")
        }
    }
}
