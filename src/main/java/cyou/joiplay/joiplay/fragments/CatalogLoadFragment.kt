/*
 * Shows a loading screen while a background job compares a local catalog timestamp with the
 * server's, refreshes the game database when the server is newer, fills the CatalogActivity lists
 * and then navigates to the overview page. onCreateView also forces the device language onto the
 * activity resources and hides the toolbar menu. updateCatalog does blocking file and network
 * reads, so it has to run off the main thread.
 */
package cyou.joiplay.joiplay.fragments

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.api.Servers
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.models.CatalogAPI
import cyou.joiplay.joiplay.utilities.GameEntry
import cyou.joiplay.joiplay.utilities.LauncherUtils
import cyou.joiplay.joiplay.utilities.MetadataLoader
import java.io.File
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class CatalogLoadFragment : Fragment() {
    /**
     * This endpoint's response body is parsed as a single float and compared with the locally
     * stored value.
     */
    private val lastUpdatedUrl = Servers.url("https://games.example/catalog/last_updated")

    companion object {

        fun updateCatalog(fragment: CatalogLoadFragment) {
            val gamesDbLastUpdatedFilePath = File(fragment.requireActivity().filesDir.absolutePath + "/catalog_last_updated")
            // Both values default to 0, so a failed read falls back to the default. With a missing
            // local file and a server answer of 12.5, the comparison 12.5 > 0 triggers an update.
            // An unreachable server leaves 0, which never triggers one.
            var lastUpdated1 = 0f
            var lastUpdated2 = 0f
            try {
                val fileText = gamesDbLastUpdatedFilePath.readText(Charsets.UTF_8)
                lastUpdated1 = fileText.toFloat()
            } catch (_:Exception) { }
            try {
                val lastUpdatedUrl = URL(fragment.lastUpdatedUrl)
                val lastUpdatedValue = String(lastUpdatedUrl.readBytes(), Charsets.UTF_8).toFloat()
                lastUpdated2 = lastUpdatedValue
            } catch (_:Exception) { }
            // Refresh the local game database when the server reports a newer catalog; this runs
            // on IO already, so it waits for the download before reading the entries below.
            if (lastUpdated2 > lastUpdated1) {
                runBlocking { LauncherUtils.updateGameDb(fragment.requireContext()).join() }
            }

            val catalog = fragment.requireActivity() as CatalogActivity

            val items = MetadataLoader.loadGameEntries(catalog)

            catalog.allCatalogItems = items
            // Newest date comes first, and because sortedWith is stable, entries with equal dates
            // keep their loaded order.
            catalog.selectedRecentlyUpdatedGames = items.sortedWith(compareByDescending { it.date }).toMutableList()
            catalog.selectedCatalogs = items.filter { it.suggested == 1 }.toMutableList()
            // Titles are lowercased before comparing, so capitalisation does not split the
            // alphabetical order.
            catalog.bestCatalogs = items.sortedWith(compareBy { it.title.lowercase() }).toMutableList()
            // Entries are sorted by views and then likes, both descending. Only entries with more
            // than 100 likes and more than 5000 views are kept, and a null count is treated as 0,
            // so it fails the filter. For example, 6000 views with 50 likes is dropped.
            catalog.popularCatalogs = items.sortedWith(compareByDescending<GameEntry> { it.fviews}.thenByDescending { it.flikes })
                .filter{ (it.flikes ?: 0L) > 100 && ((it.fviews ?: 0L) > 5000)}.toMutableList()
        }

        fun openCatalogPage(fragment: CatalogLoadFragment) {
            fragment.findNavController().navigate(R.id.navCatalogOverview, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The configuration is rebuilt from the system language alone, with no country, and set as
        // the JVM default before inflating, so resource lookups and Locale-based formatting follow
        // the device language.
        val context = requireActivity()
        val pref = context.resources.configuration
        val deviceLanguage = Resources.getSystem().configuration.locale.language
        val newLocale = Locale(deviceLanguage)
        val config = Configuration(pref)
        Locale.setDefault(newLocale)
        config.setLocale(newLocale)
        context.baseContext.resources.updateConfiguration(config, context.baseContext.resources.displayMetrics)


        val view = inflater.inflate(R.layout.fragment_catalog_load, container, false)

        // This scope is not tied to the fragment lifecycle, so the job can outlive the view. Any
        // error from updateCatalog or from creating CatalogAPI is only printed, and navigation is
        // still attempted afterwards.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                updateCatalog(this@CatalogLoadFragment)
                (requireActivity() as CatalogActivity).apply {
                    catalogApi = CatalogAPI(JoiPlay.appContext!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            (activity as? CatalogActivity)?.runOnUiThread {
                if (isAdded) openCatalogPage(this@CatalogLoadFragment)
            }
        }

        val catalog = requireActivity() as CatalogActivity


        catalog.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
        }
        catalog.title = catalog.getString(R.string.catalog)
        // Every toolbar menu item is hidden, and toolbar must be non-null or this throws.
        for (i in 0 until catalog.toolbar!!.menu.size()) {
            val item = catalog.toolbar!!.menu.getItem(i)
            item.isVisible = false
        }

        return view
    }
}
