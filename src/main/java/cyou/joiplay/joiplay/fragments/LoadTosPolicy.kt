/*
 * Loads the tos.html asset as one string and passes it to showTosPolicy.
 */
package cyou.joiplay.joiplay.fragments

import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public suspend fun TOSFragment.loadTosPolicy(tosWebview: MaterialTextView) {
    val stream = requireContext().assets.open("tos.html")
    val policyText = stream.bufferedReader().use { it.readText() }

    // Only the view update switches to Main; the asset read runs on the caller's dispatcher.
    withContext(Dispatchers.Main) {
        showTosPolicy(tosWebview, policyText)
    }
}
