/*
 * Hosts the catalog screen. onCreate switches the locale to the system language, applies the saved
 * theme, inflates the layout and takes the NavController from its navigation host. The options
 * menu is colored with the theme's primary color and then hidden. Choosing the sources item
 * retitles the bar, enables the up button, hides the menu again and navigates to the sources page,
 * while the up button navigates back through the NavController. The public lists and filteredItems
 * hold catalog entries and reviews as activity-wide state.
 */
package cyou.joiplay.joiplay.activities

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import androidx.navigation.NavController
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.appbar.MaterialToolbar
import app.config.GlobalStore
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.CatalogAPI
import cyou.joiplay.joiplay.utilities.GameEntry
import java.util.Locale
import theme.ThemeOverlays

class CatalogActivity : AppCompatActivity() {

    companion object {
        const val INITIAL_STATE = 0
    }

    lateinit var toolbar: MaterialToolbar

    var catalogApi: CatalogAPI? = null

    lateinit var navController: NavController

    var allCatalogItems: List<GameEntry> = emptyList()
    var selectedRecentlyUpdatedGames: MutableList<GameEntry> = ArrayList()
    var selectedCatalogs: MutableList<GameEntry> = ArrayList()
    var bestCatalogs: MutableList<GameEntry> = ArrayList()
    var popularCatalogs: MutableList<GameEntry> = ArrayList()
    /**
     * The reviews of the game page last opened, which the reviews page shows.
     */
    var filteredItems: List<CatalogAPI.Review>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only the language is kept, so a system locale such as en-GB becomes plain en and loses
        // its region.
        val primaryLocale = Resources.getSystem().configuration.locale.language
        val locale = Locale(primaryLocale)
        val configuration = Configuration(resources.configuration)

        // setDefault changes the default Locale for the whole process, not just for this activity.
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        baseContext.resources.updateConfiguration(
            configuration,
            baseContext.resources.displayMetrics
        )

        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        ThemeOverlays.applyTheme(this, GlobalStore.getSettings().themeConfig)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.catalog)

        toolbar = findViewById(R.id.topAppBar)
        setSupportActionBar(toolbar)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.top_app_bar, menu)
        try {
            val typedValue = TypedValue()
            // With resolveRefs true, a color attribute resolves to its ARGB value in
            // typedValue.data.
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            val primaryColor = typedValue.data

            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                val spannableString = SpannableString(menu.getItem(i).title.toString())
                // The span covers the whole title, for example indexes 0 to 7 for a seven-letter
                // title.
                spannableString.setSpan(
                    ForegroundColorSpan(primaryColor),
                    0,
                    spannableString.length,
                    0
                )
                menuItem.title = spannableString

                menuItem.icon?.setTint(primaryColor)

                // Only one level of submenu is styled; items nested deeper keep their default
                // color.
                if (menuItem.hasSubMenu()) {
                    val subMenu = menuItem.subMenu
                    if (subMenu != null) {
                        for (j in 0 until subMenu.size()) {
                            val subMenuItem = subMenu.getItem(j)
                            val subMenuSpannableString =
                                SpannableString(subMenuItem.title.toString())
                            subMenuSpannableString.setSpan(
                                ForegroundColorSpan(primaryColor),
                                0,
                                subMenuSpannableString.length,
                                0
                            )
                            subMenuItem.title = subMenuSpannableString

                            subMenuItem.icon?.setTint(primaryColor)
                        }
                    }
                }

                // Every top-level item is hidden once it is styled, so the bar starts with no
                // visible actions, while the colors stay set for when an item is shown.
                menuItem.isVisible = false
            }
        } catch (e: Exception) {}

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item, handled or not, reaches the return true below, so the superclass handler is
        // never called.
        when (item.itemId) {
            android.R.id.home -> {
                navController.navigateUp()
            }
            R.id.action_sources -> {
                val actionBar = supportActionBar
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setDisplayShowHomeEnabled(true)
                    actionBar.setTitle(getString(R.string.title_sources))
                }

                title = getString(R.string.title_sources)

                // Hiding every item again leaves the sources page with no actions on the bar.
                for (i in 0 until toolbar.menu.size()) {
                    val menuItem = toolbar.menu.getItem(i)
                    menuItem.isVisible = false
                }

                navController.navigate(R.id.sourcesFragment, null)
            }
        }

        return true
    }
}
