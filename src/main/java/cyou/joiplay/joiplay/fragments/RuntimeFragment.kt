/*
 * Shows runtimes in a vertical list, merging installed and detected runtimes so that each package
 * name keeps its highest versionCode. Creating the view shows the settings toolbar, applies the
 * system language to the activity's resources, rebuilds the list and hides the add button, and
 * onResume asks the adapter to redraw.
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
import app.config.GlobalStore
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.adapters.RuntimeAdapter
import cyou.joiplay.joiplay.utilities.RuntimeInfo
import java.util.Locale

class RuntimeFragment : Fragment() {
    private val runtimes = arrayListOf<RuntimeInfo>()
    private lateinit var runtimeListView: RecyclerView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (requireActivity() as MainActivity).showSettingsToolbar()

        // Apply the system language to the activity's resources
        val activity = requireActivity()
        // Keeps only the language part of the system locale, so a regional setting such as en-GB
        // becomes plain en. setDefault also changes the process-wide default locale.
        val locale = Locale(Resources.getSystem().configuration.locale.language)
        val configuration = Configuration(activity.resources.configuration)
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        activity.baseContext.resources.updateConfiguration(configuration, activity.baseContext.resources.displayMetrics)

        val view = inflater.inflate(R.layout.fragment_browser,container, false)
        val installedRuntimes = GlobalStore.getHelper().listInstalledRuntimes()
        val detectedRuntimes = GlobalStore.getHelper().runtimes
        // Cleared because the view can be recreated while this fragment instance and its list
        // survive.
        runtimes.clear()

        for (runtime in installedRuntimes) {
            runtimes.add(runtime)
        }

        // Keep only the newest version of each runtime package
        for (detectedRuntime in detectedRuntimes) {
            // Matches by package name. A listed entry is replaced only when the detected one has a
            // strictly higher versionCode: installed 5 and detected 7 keeps 7, while equal codes
            // keep the listed entry.
            val matchedRuntime = runtimes.firstOrNull {
                it.packageName == detectedRuntime.packageName
            }
            if (matchedRuntime == null) {
                runtimes.add(detectedRuntime)
            } else {
                if (matchedRuntime.versionCode < detectedRuntime.versionCode) {
                    runtimes.remove(matchedRuntime)
                    runtimes.add(detectedRuntime)
                }
            }
        }

        runtimeListView = view.findViewById(R.id.fileList)

        val addBtn: FloatingActionButton = view.findViewById(R.id.addBtn)
        addBtn.visibility = View.GONE

        runtimeListView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        runtimeListView.adapter = RuntimeAdapter(runtimes, GlobalStore.getHelper())

        return view
    }
    override fun onResume() {
        (runtimeListView.adapter as RuntimeAdapter).notifyDataSetChanged()
        super.onResume()
    }

}
