/*
 * Shows a vertical list of catalog reviews taken from CatalogActivity.filteredItems. First it
 * applies the device language to the activity resources and sets the action bar for a sub-page,
 * with an up button and a reviews title. All toolbar menu items are hidden while it is shown.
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
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.CatalogActivity
import cyou.joiplay.joiplay.adapters.ReviewAdapter
import cyou.joiplay.joiplay.models.CatalogAPI
import java.util.Locale

class CatalogReviewsFragment : Fragment() {
    private var reviewListView: RecyclerView? = null
    private var reviewList: List<CatalogAPI.Review>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireActivity()
        val pref = context.resources.configuration
        val deviceLanguage = Resources.getSystem().configuration.locale.language
        val newLocale = Locale(deviceLanguage)
        val config = Configuration(pref)
        Locale.setDefault(newLocale)
        config.setLocale(newLocale)
        context.baseContext.resources.updateConfiguration(config, context.baseContext.resources.displayMetrics)

        (requireActivity() as CatalogActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(R.string.catalog_reviews)
        }
        (requireActivity() as CatalogActivity).title = getString(R.string.catalog_reviews)
        // The toolbar must be set on the activity or this throws.
        for (i in 0 until (requireActivity() as CatalogActivity).toolbar!!.menu.size()) {
            val item = (requireActivity() as CatalogActivity).toolbar!!.menu.getItem(i)
            item.isVisible = false
        }

        val view = inflater.inflate(R.layout.fragment_catalog_reviews, container, false)

        // A null filteredItems becomes an empty list, so the !! below cannot fail and the list
        // simply shows nothing.
        reviewList = (requireActivity() as CatalogActivity).filteredItems ?: emptyList()
        reviewListView = view.findViewById(R.id.reviewListView)

        reviewListView!!.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        reviewListView!!.adapter = ReviewAdapter(reviewList!!)

        return view
    }
}
