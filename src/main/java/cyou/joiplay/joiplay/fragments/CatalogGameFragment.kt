/*
 * Shows one catalog game's page. It reads the GameEntry passed in the "game" argument and fills
 * the header fields at once, then fetches the game's details and reviews on an IO coroutine and
 * posts the results back with runOnUiThread. The fetched review list is copied into the activity's
 * filteredItems for the reviews page. The signed-in user's own review is pulled out into
 * userReview and shown in its own card. Tapping that card or the add button opens a review form
 * whose post button hands the input and the review views to ReviewSubmitter, which uses
 * reviewDialog and showErrorDialog to close the form and report failures.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.adapters.CatalogAdapter
import cyou.joiplay.joiplay.api.Servers
import cyou.joiplay.joiplay.models.CatalogAPI
import cyou.joiplay.joiplay.utilities.GameEntry
import cyou.joiplay.joiplay.utilities.SdpConverter
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CatalogGameFragment : Fragment() {
    /**
     * The review form that is open now. ReviewSubmitter and its error helpers dismiss it and set
     * this back to null.
     */
    var reviewDialog: MaterialDialog? = null
    /**
     * The signed-in user's review, found among the fetched reviews. It is written on the IO
     * coroutine and read in the runOnUiThread block that follows.
     */
    var userReview: CatalogAPI.Review? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // If the argument is absent, game is null, the title becomes an empty string, and the
        // header fields keep their layout defaults.
        val game = arguments?.getSerializable("game") as GameEntry?
        val catalogActivity = requireActivity() as CatalogActivity
        val gameTitle = game?.title ?: ""
        Log.d("setGameMenu", gameTitle)
        catalogActivity.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(gameTitle)
        }
        catalogActivity.toolbar.setTitle(gameTitle)
        val menu = catalogActivity.toolbar.menu
        // Hides every item in the activity's toolbar menu. Nothing in this method shows them
        // again.
        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = false
        }
        // Only the language code of the system locale is kept. For example, a system locale of
        // en_GB gives Locale("en"). That locale becomes the JVM default and the base context
        // configuration, so resources resolve by language and not by region.
        var currentLanguage = Resources.getSystem().configuration.locale.language
        val locale = Locale(currentLanguage)
        val config: Configuration = catalogActivity.resources.configuration
        val sysConfig = Configuration(config)
        Locale.setDefault(locale)
        sysConfig.setLocale(locale)
        catalogActivity.baseContext.resources.updateConfiguration(
                sysConfig,
                catalogActivity.baseContext.resources.displayMetrics
        )
        val view: View = inflater.inflate(R.layout.fragment_game_page, container, false)
        var cover: AppCompatImageView = view.findViewById(R.id.cover)
        var title: MaterialTextView = view.findViewById(R.id.title)
        var version: MaterialTextView = view.findViewById(R.id.version)
        var developer: MaterialTextView = view.findViewById(R.id.developer)
        var prefixes: MaterialTextView = view.findViewById(R.id.prefixes)
        var linksLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.links)
        var screens: RecyclerView = view.findViewById(R.id.screens)
        var description: MaterialTextView = view.findViewById<MaterialTextView>(R.id.description)

        var reviewAdd: MaterialButton = view.findViewById(R.id.review)
        var reviewsView: MaterialButton = view.findViewById(R.id.reviewsView)
        var userReviewView: MaterialCardView = view.findViewById(R.id.userReview)
        var userReviewUser: MaterialTextView = view.findViewById(R.id.userReviewUser)
        var userReviewRating: MaterialTextView = view.findViewById(R.id.userReviewRating)
        var userReviewText: MaterialTextView = view.findViewById(R.id.userReviewText)
        var userReviewAvatar: AppCompatImageView = view.findViewById(R.id.userReviewAvatar)

        val layoutManager = LinearLayoutManager(requireContext())
        // Screenshots scroll sideways in a single row.
        layoutManager.orientation = RecyclerView.HORIZONTAL
        screens.layoutManager = layoutManager

        // Shows the review form and posts the review in the background
        fun showReviewDialog() {
            // Keeping the dialog in reviewDialog lets ReviewSubmitter dismiss it after posting,
            // and lets the error helpers dismiss it before they show a message.
            reviewDialog =
                    MaterialDialog(requireContext()).show {
                        customView(R.layout.review_dialog)
                        val reviewText: TextInputEditText =
                                getCustomView().findViewById(R.id.reviewText)
                        val rating: RatingBar = getCustomView().findViewById(R.id.ratingBar)
                        positiveButton(R.string.post) { dialog ->
                            val review = reviewText.text.toString()
                            val ratingValue = rating.rating
                            // submit calls the catalog API on the calling thread and posts its
                            // view changes with runOnUiThread, so it is launched on the IO
                            // dispatcher here.
                            CoroutineScope(Dispatchers.IO).launch {
                                ReviewSubmitter(
                                                this@CatalogGameFragment,
                                                game,
                                                review,
                                                ratingValue,
                                                dialog,
                                                userReviewView,
                                                userReviewUser,
                                                userReviewRating,
                                                userReviewText,
                                                reviewAdd,
                                                reviewsView,
                                        )
                                        .submit()
                            }
                        }
                        negativeButton(R.string.close)
                    }
        }

        // Listeners
        userReviewView.setOnClickListener { showReviewDialog() }
        reviewAdd.setOnClickListener { showReviewDialog() }
        // Opens the reviews list whenever the button is enabled (by the branches below or after a review is posted).
        reviewsView.setOnClickListener(CatalogClickListener(this, 0))

        if (game != null) {
            // The cover field is a path appended under the catalog address, and the result is
            // passed through Servers.url before it is loaded.
            val imageUrl = Servers.url("https://joiplay.net/catalog/${game.cover}")
            val imageLoader = cover.context.imageLoader
            val request =
                    ImageRequest.Builder(cover.context)
                            .data(imageUrl) // Loads the URL of the game image
                            .target(cover)
                            .transformations(
                                    RoundedCornersTransformation(
                                            SdpConverter.sdpToPixels(4).toFloat()
                                    )
                            )
            // Coil loads the image asynchronously and sets it into cover, with corners rounded by
            // 4 sdp converted to pixels.
            imageLoader.enqueue(request.build())

            title.text = game.title
            version.text = game.version
            developer.text = game.developer
            // For example, "RPG;Adult" is shown as "RPG, Adult".
            prefixes.text =
                    game.prefixes.replace(
                            ";",
                            ", ",
                    ) // Joins them with ", " as a separator
        }
        // The handler only prints throwables that escape the try block below.
        CoroutineScope(Dispatchers.IO).launch(
                CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
        ) {
            try {
                val gameData =
                        (requireActivity() as CatalogActivity).catalogApi?.getGameData(game!!.id)
                // Fetches this game's reviews by id. The list is made mutable so the user's own
                // review can be taken out of it below.
                val gameReview =
                        (requireActivity() as CatalogActivity).catalogApi?.getReview(
                                null,
                                game?.id,
                                null
                        )?.toMutableList()
                (requireActivity() as CatalogActivity).filteredItems = gameReview?.toList()
                // The signed-in user's id. If it is null, the own-review lookup is skipped and
                // userReview stays null.
                val id: Int? = (requireActivity() as CatalogActivity).catalogApi?.user?.id
                if (id != null) {

                    // If the user has several reviews, the last matching one is kept.
                    gameReview?.forEach { review: CatalogAPI.Review ->
                        if (review.user == id) {
                            this@CatalogGameFragment.userReview = review
                        }
                    }
                    // Removes the first review equal to userReview. After this, gameReview holds
                    // only other users' reviews, and the branches below depend on that.
                    gameReview?.remove(this@CatalogGameFragment.userReview)
                }
                (requireActivity() as CatalogActivity).runOnUiThread {
                    // Blank entries are dropped and at most two links become buttons. For example,
                    // "a;;b;c" gives buttons for a and b only.
                    gameData
                            ?.links
                            ?.split(";")
                            ?.filter { it.isNotBlank() }
                            ?.take(2)
                            ?.forEach { link ->
                                Log.d("data", link)
                                val linkButton =
                                        MaterialButton(
                                                requireContext(),
                                                null
                                        )
                                val linkText =
                                        when {
                                            link.lowercase()
                                                    .contains("patreon.com") ->
                                                    "Patreon"
                                            link.lowercase()
                                                    .contains("discord.gg") ->
                                                    "Discord"
                                            link.lowercase()
                                                    .contains("twitter.com") ->
                                                    "Twitter (X)"
                                            link.lowercase()
                                                    .contains(
                                                            "steampowered.com"
                                                    ) -> "Steam"
                                            link.lowercase()
                                                    .contains("itch.io") ->
                                                    "itch.io"
                                            link.lowercase()
                                                    .contains("blogspot.com") ->
                                                    "Blogger"
                                            link.lowercase()
                                                    .contains(
                                                            "ci-en.dlsite.com"
                                                    ) -> "Ci-en"
                                            link.lowercase()
                                                    .contains("dlsite.com") ->
                                                    "DLsite"
                                            link.lowercase()
                                                    .contains("subscribestar") ->
                                                    "SubscribeStar"
                                            link.lowercase()
                                                    .contains("boosty.to") ->
                                                    "Boosty"
                                            else -> "Website"
                                        }
                                linkButton.text = linkText
                                // Handle click to open link
                                linkButton.setOnClickListener {
                                    // Opens the raw link text with ACTION_VIEW. No scheme or
                                    // format is checked.
                                    val browserIntent = Intent(Intent.ACTION_VIEW)
                                    browserIntent.data = Uri.parse(link)
                                    startActivity(browserIntent)
                                }
                                // Set button style and layout params
                                linkButton.setBackgroundColor(
                                        requireContext()
                                                .resources
                                                .getColor(
                                                        R.color.purple_200
                                                )
                                )
                                linkButton.setTextColor(
                                        requireContext()
                                                .resources
                                                .getColor(R.color.black)
                                )
                                // Each button fills the width of the links layout, so the buttons
                                // stack vertically.
                                val layoutParams =
                                        LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams
                                                        .MATCH_PARENT,
                                                ViewGroup.LayoutParams
                                                        .WRAP_CONTENT
                                        )
                                linkButton.layoutParams = layoutParams
                                // Add to the container
                                linksLayout.addView(linkButton)
                                linksLayout.invalidate()
                            }
                    // Screens use the same ";" separator, but blanks are not filtered here, so
                    // "a.png;" gives ["a.png", ""]. A null value gives an empty list.
                    screens.adapter =
                            CatalogAdapter(gameData?.screens?.split(";") ?: emptyList(), CatalogAdapter.MODE_SCREENS)
                    description.text = gameData?.description
                    // A null review list comes from a missing API object or a null result. The add
                    // button and the card are hidden, and the list button is shown disabled.
                    if (gameReview == null) {
                        reviewAdd.setVisibility(View.GONE)
                        userReviewView.setVisibility(View.GONE)
                        reviewsView.setVisibility(View.VISIBLE)
                        reviewsView.setEnabled(false)
                        reviewsView.setText(R.string.no_reviews_yet)
                    } else if (gameReview.isEmpty() &&
                                    this@CatalogGameFragment.userReview == null
                    ) {
                        reviewsView.setVisibility(View.VISIBLE)
                        reviewsView.setEnabled(false)
                        reviewsView.setText(R.string.no_reviews_yet)
                        userReviewView.setVisibility(View.GONE)
                    } else if (this@CatalogGameFragment.userReview != null) {
                        userReviewView.setVisibility(View.VISIBLE)
                        val user: CatalogAPI? = (requireActivity() as CatalogActivity).catalogApi

                        userReviewUser.text = user?.user?.username

                        // The rating is truncated, so 4.5 is shown as "4★".
                        userReviewRating.text =
                                this@CatalogGameFragment.userReview
                                        ?.rating
                                        ?.toInt()
                                        .toString() +
                                        "★"
                        userReviewText.text = this@CatalogGameFragment.userReview?.review
                        // Loads the avatar from getAvatar. This card only ever shows the signed-in
                        // user's review.
                        val reviewatarURL: String? =
                                (requireActivity() as CatalogActivity).catalogApi?.getAvatar()
                        val imageLoader = userReviewAvatar.context.imageLoader
                        val request =
                                ImageRequest.Builder(userReviewAvatar.context)
                                        .data(reviewatarURL)
                                        .target(userReviewAvatar)
                                        .transformations(
                                                RoundedCornersTransformation(
                                                        SdpConverter.sdpToPixels(4).toFloat(),
                                                )
                                        )
                        imageLoader.enqueue(request.build())

                        reviewAdd.setVisibility(View.GONE)
                        // Because the own review was removed earlier, an empty list here means it
                        // is the only review, so there is nothing else to browse.
                        if (gameReview.isEmpty()) {
                            reviewsView.setVisibility(View.VISIBLE)
                            reviewsView.setEnabled(false)
                            reviewsView.setText(R.string.no_reviews_yet)
                        } else {
                            reviewsView.setVisibility(View.VISIBLE)
                            reviewsView.setEnabled(true)
                            reviewsView.setText(R.string.view_reviews)
                        }
                    } else {
                        reviewsView.setVisibility(View.VISIBLE)
                        reviewsView.setEnabled(true)
                        reviewsView.setText(R.string.view_reviews)
                        userReviewView.setVisibility(View.GONE)
                    }
                }
            } catch (e: Exception) {
                // Any failure above stops the remaining updates, and the page keeps only the
                // header filled earlier.
                e.printStackTrace()
            }
        }
        return view
    }

    /**
     * Opens the reviews page for the game shown; its reviews were stored in filteredItems.
     */
    fun openReviews(v: View?) {
        // No arguments are passed. The reviews page reads the list the fragment stored in the
        // activity's filteredItems.
        NavHostFragment.findNavController(this).navigate(R.id.action_gamePage_to_reviews, null)
    }

    fun showErrorDialog(message: String?) {
        // A new dialog is built on each call, and its OK button only dismisses it.
        val dialog = MaterialDialog(this.requireContext())
        dialog.message(text = message)
        dialog.positiveButton(R.string.ok, click = { dialog.dismiss() })
        dialog.show()
    }
}
