/*
 * Builds the catalog home screen: it applies the system language to the activity, fills four
 * horizontal game rows from lists held by CatalogActivity, and shows a greeting with either the
 * user's avatar or a login button. Login and registration run from one dialog whose buttons start
 * CatalogLoginTask or CatalogRegisterTask in an IO coroutine. Those tasks call back into
 * showStatusDialog, dismissLoginDialog, showErrorDialog and the view fields, always on the UI
 * thread. The loginDialog field holds the latest status dialog, so each request shows one before
 * the matching dismissLoginDialog. The view fields are set in onCreateView and must not be read
 * before it runs.
 */
package cyou.joiplay.joiplay.fragments

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.RoundedCornersTransformation
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.adapters.CatalogAdapter
import cyou.joiplay.joiplay.utilities.SdpConverter.sdpToPixels
import dialogs.SafeMaterialDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Locale

class CatalogHomeFragment : Fragment() {
    /**
     * These fields are public so the login task can update the greeting, avatar and button after
     * signing in; reading any of them before onCreateView assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var welcomeTextView: MaterialTextView
    lateinit var userAvatar: AppCompatImageView
    lateinit var loginButton: MaterialButton
    lateinit var recentlyUpdatedGamesListView: RecyclerView
    lateinit var suggestedGamesListView: RecyclerView
    lateinit var popularGamesListView: RecyclerView
    lateinit var bestGamesListView: RecyclerView
    /**
     * Holds the status dialog from showStatusDialog; it is null when none is open, and
     * dismissLoginDialog resets it.
     */
    var loginDialog: MaterialDialog? = null
    private val job = Job()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = requireActivity()
        // Only the language of the system locale is kept, so a system locale of pt-BR becomes a
        // plain "pt" locale, which then becomes the JVM default and is pushed into the activity's
        // base resources before the layout is inflated.
        val newLocale = Locale(Resources.getSystem().configuration.locale.language)
        var config = activity.resources.configuration
        // The configuration is copied so setLocale changes a fresh Configuration object, not the
        // one the activity's resources returned.
        config = Configuration(config)
        Locale.setDefault(newLocale)
        config.setLocale(newLocale)
        activity.baseContext.resources
            .updateConfiguration(
                config,
                activity.baseContext.resources.displayMetrics
            )

        val view = inflater.inflate(R.layout.fragment_home, container, false)
        val catalogActivity = activity as CatalogActivity

        catalogActivity.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
            setTitle(catalogActivity.getString(R.string.title_catalog_home))
        }

        catalogActivity.title = catalogActivity.getString(R.string.title_catalog_home)
        // Every toolbar menu item is made visible again each time this view is created.
        for (i in 0 until catalogActivity.toolbar.menu.size()) {
            catalogActivity.toolbar.menu.getItem(i).isVisible = true
        }

        recentlyUpdatedGamesListView = view.findViewById(R.id.recently_updated_grid_view)
        suggestedGamesListView = view.findViewById(R.id.suggested_grid_view)
        popularGamesListView = view.findViewById(R.id.popular_grid_view)
        bestGamesListView = view.findViewById(R.id.best_grid_view)
        welcomeTextView = view.findViewById(R.id.welcomeTextView)
        userAvatar = view.findViewById(R.id.userImage)
        loginButton = view.findViewById(R.id.loginButton)

        // With no catalog entries loaded, the rows get no adapters and the greeting, avatar and
        // login button stay as the layout defines them.
        if (catalogActivity.allCatalogItems.isEmpty()) {
            return view
        }

        recentlyUpdatedGamesListView.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            // Rows show at most 15 entries; a shorter list is shown whole.
            adapter = CatalogAdapter(
                catalogActivity.selectedRecentlyUpdatedGames.take(15), 1
            )
        }

        suggestedGamesListView.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            // Unlike the other three rows, the suggested list is passed whole, with no cap of 15.
            adapter = CatalogAdapter(
                catalogActivity.selectedCatalogs, 1
            )
        }

        popularGamesListView.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = CatalogAdapter(
                catalogActivity.popularCatalogs.take(15), 1
            )
        }

        bestGamesListView.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = CatalogAdapter(
                catalogActivity.bestCatalogs.take(15), 1
            )
        }
        // Plain let, not ?.let, so the block runs even on null; it is null both when catalogApi is
        // missing and when no user is signed in, and both cases get the logged-out state.
        catalogActivity.catalogApi?.user.let {

            if (it == null) {
                welcomeTextView.text = requireContext().resources.getString(
                    R.string.catalog_welcome_message_logged_out,
                    getGreeting()
                )
                welcomeTextView.setOnClickListener(NoOpClickListener())
                userAvatar.visibility = View.GONE
                loginButton.visibility = View.VISIBLE
                // Only the logged-out branch wires the button, because the logged-in branch hides
                // it.
                loginButton.setOnClickListener {
                    showLoginDialog()
                }
            } else {
                welcomeTextView.text = requireContext().resources.getString(
                    R.string.catalog_welcome_message_logged_in,
                    it.username,
                    getGreeting()
                )
                welcomeTextView.setOnClickListener(NoOpClickListener())
                userAvatar.visibility = View.VISIBLE
                loginButton.visibility = View.GONE
                // The avatar value from getAvatar goes to Coil as it is, and the image is drawn
                // with corners rounded by 16 sdp converted to pixels.
                catalogActivity.catalogApi?.getAvatar().let { avatar ->
                    userAvatar.load(avatar) {
                        transformations(RoundedCornersTransformation(sdpToPixels(16).toFloat()))
                    }
                }
            }

        }

        return view
    }

    /**
     * Picks a greeting from the hour on the device's 24-hour clock: hour 3 gives night, 9 morning,
     * 15 afternoon, 20 evening (the first three ranges miss, and 20 >= 19), and 23 night through
     * the first branch.
     */
    fun getGreeting(): String {
        val currentTime = Calendar.getInstance()
        val hour = currentTime[Calendar.HOUR_OF_DAY]
        return getString(
            when {
                hour in 22..24 || hour in 0..4 -> R.string.greeting_night
                hour in 5..11 -> R.string.greeting_morning
                hour in 12..18 -> R.string.greeting_afternoon
                hour >= 19 -> R.string.greeting_evening
                else -> R.string.greeting_afternoon
            }
        )
    }

    /**
     * Also used for server errors, so the message text may be the API's lastError, which can be
     * null.
     */
    fun showErrorDialog(error: String?) {
        MaterialDialog(requireContext()).show {
            message(text = error)
            positiveButton(R.string.accept) {
                dismiss()
            }
        }
    }

    // Shows a non-cancelable dialog with a status message while a request runs
    internal fun showStatusDialog(message: Int) {
        // Each call builds a new dialog and overwrites the stored reference, so a request should
        // show one status dialog and close it with dismissLoginDialog.
        loginDialog = SafeMaterialDialog(requireContext()).customView(R.layout.dialog_catalog_status)
        // Not cancelable, so the user cannot close it while the request runs; only
        // dismissLoginDialog closes it.
        loginDialog?.cancelable(false)
        val statusTextView =
            loginDialog?.getCustomView()?.findViewById<MaterialTextView>(R.id.statusTextView)
        statusTextView?.setText(message)
        statusTextView?.visibility = View.VISIBLE
        loginDialog?.show()
    }

    internal fun dismissLoginDialog() {
        // Clearing the field makes a second call do nothing, which lets both the success and the
        // error paths call it.
        loginDialog?.let {
            it.dismiss()
            loginDialog = null
        }
    }

    // Login

    private fun showLoginDialog() {
        // One custom view holds both the login and register forms; the switch buttons only toggle
        // which ConstraintLayout is visible.
        MaterialDialog(requireContext()).show {
            customView(R.layout.dialog_catalog_login, scrollable = true)
            val loginLayout =
                getCustomView().findViewById<ConstraintLayout>(R.id.loginLayout)
            val registerLayout =
                getCustomView().findViewById<ConstraintLayout>(R.id.registerLayout)
            getCustomView().findViewById<MaterialButton>(R.id.loginOpenRegisterButton)
                .setOnClickListener {
                    loginLayout.visibility = View.GONE
                    registerLayout.visibility = View.VISIBLE
                }
            getCustomView().findViewById<MaterialButton>(R.id.loginAcceptButton).setOnClickListener {
                val username =
                    getCustomView().findViewById<TextInputEditText>(R.id.loginUsername).text.toString()
                val password =
                    getCustomView().findViewById<TextInputEditText>(R.id.loginPassword).text.toString()
                // The request runs on the IO dispatcher; the dialog itself is passed so the task
                // can close it after a successful login.
                CoroutineScope(Dispatchers.IO).launch {
                    CatalogLoginTask(
                        this@CatalogHomeFragment,
                        username,
                        password,
                        this@show
                    ).run()
                }
            }
            getCustomView().findViewById<MaterialButton>(R.id.loginCancelButton).setOnClickListener {
                dismiss()
            }
            getCustomView().findViewById<MaterialButton>(R.id.registerAcceptButton)
                .setOnClickListener {
                    val username =
                        getCustomView().findViewById<TextInputEditText>(R.id.registerUsername).text.toString()
                    val password =
                        getCustomView().findViewById<TextInputEditText>(R.id.registerPassword).text.toString()
                    val email =
                        getCustomView().findViewById<TextInputEditText>(R.id.registerEmail).text.toString()
                    // The register task gets both layouts so that on success it can switch this
                    // still-open dialog back to the login form.
                    CoroutineScope(Dispatchers.IO).launch {
                        CatalogRegisterTask(
                            this@CatalogHomeFragment,
                            username,
                            password,
                            email,
                            loginLayout,
                            registerLayout
                        ).run()
                    }
                }
            getCustomView().findViewById<MaterialButton>(R.id.registerOpenLoginButton)
                .setOnClickListener {
                    loginLayout.visibility = View.VISIBLE
                    registerLayout.visibility = View.GONE
                }
            getCustomView().findViewById<MaterialButton>(R.id.registerCancelButton)
                .setOnClickListener {
                    dismiss()
                }
        }
    }
}
