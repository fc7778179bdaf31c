/*
 * Sets up the catalog list screen. It switches the activity's base resources to the system
 * language, copies the activity's catalog entries sorted by title, and gives them to a
 * GameListAdapter2 along with a separate backup copy. The public fields prefixes, sortOrder and
 * searchQuery hold the filter state that the filter and sort jobs read and reset. gamesListView
 * and gameList are lateinit, so nothing may read them before onCreateView has run.
 */
package cyou.joiplay.joiplay.fragments

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.adapters.GameListAdapter2
import cyou.joiplay.joiplay.utilities.GameEntry
import java.util.ArrayList
import java.util.Locale

class CatalogListFragment : Fragment() {
    lateinit var gamesListView: RecyclerView
    lateinit var gameList: ArrayList<GameEntry>
    var prefixes = ArrayList<String>()
    var sortOrder = ""
    var searchQuery = ""

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireActivity()

        // Apply the system language to the activity's resources
        val locale = Locale(Resources.getSystem().configuration.locale.language)
        val config = Configuration(context.resources.configuration)
        Locale.setDefault(locale)
        config.setLocale(locale)
        context.baseContext.resources.updateConfiguration(config, context.baseContext.resources.displayMetrics)

        val view = inflater.inflate(R.layout.games_list, parent, false)

        val activity = requireActivity() as CatalogActivity
        // Plain String ordering is case-sensitive, so "Zeta" sorts before "alpha".
        gameList = activity.allCatalogItems.sortedWith(compareBy { it.title }).toCollection(ArrayList())

        gamesListView = view.findViewById(R.id.gameslist_view)
        val fab: FloatingActionButton = view.findViewById(R.id.games_filter_fab)
        fab.setOnClickListener(CatalogClickListener(this, 3))
        gamesListView.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        val adapter = GameListAdapter2()
        adapter.items = gameList
        // This backup is a separate list. The jobs clear items and refill it from here, so every
        // run starts again from the full catalog.
        val backupItems = ArrayList<GameEntry>()
        backupItems.addAll(0, adapter.items)
        adapter.backupItems = backupItems
        gamesListView.adapter = adapter
        return view
    }
}
