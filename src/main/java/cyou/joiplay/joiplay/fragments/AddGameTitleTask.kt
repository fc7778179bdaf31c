/*
 * Loads known game entries and offers their titles as autocomplete suggestions in the fragment's
 * title field, moving focus to the version field when a suggestion is picked.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.joiplay.utilities.MetadataLoader

object AddGameTitleTask {
    fun run(fragment: LauncherFragment, gameVersionLay: TextInputLayout) {
        // Loading runs on the calling thread; only the view setup is posted to the main looper.
        val gl = MetadataLoader.loadGameEntries(fragment.requireContext())

        val titles = ArrayList<String>()
        for (g in gl) titles.add(g.title)

        Handler(Looper.getMainLooper()).post {
            // If the fragment has detached by then, the post returns without touching views.
            val context = fragment.context ?: return@post
            // Suggest titles of known games while typing the title
            val adapter = ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, titles)
            val titleView = fragment.gameTitleLay.editText as? AutoCompleteTextView
            titleView?.setAdapter(adapter)
            titleView?.setOnItemClickListener { _, _, _, _ ->
                gameVersionLay.editText?.requestFocus()
            }
        }
    }
}
