/*
 * Reacts to a pick in the settings screen's game list: it stores the index, maps it to a game or
 * to null, and reloads the settings for that choice.
 */
package cyou.joiplay.joiplay.fragments

import android.util.Log
import android.view.View
import android.widget.AdapterView
import cyou.joiplay.commons.models.Game

class GamePickerItemClickListener
    (
    private val settingsFragment: SettingsFragment,
    private val games: List<Game>,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
        Log.d("SettingsFragment", "Index: $index")
        // Picking the entry that is already selected does nothing, so loadSettings runs only when
        // the index changes.
        if (settingsFragment.selectedFontScale != index) {
            settingsFragment.selectedFontScale = index
            // Index 0 stands for the global settings, the games follow from index 1
            settingsFragment.currentGame = if (index > 0) games[index - 1] else null
            settingsFragment.loadSettings(settingsFragment.currentGame)
        }
    }
}
