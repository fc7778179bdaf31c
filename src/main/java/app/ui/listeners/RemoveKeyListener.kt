package app.ui.listeners

import android.view.View
import app.ui.keymapping.KeyMappingAdapter

/**
 * The remove button of a key-mapping row: drops the row's pressed key from the profile's
 * controller key map, saves the profile and refreshes the list. kind 1 is the key-mapping row.
 */
class RemoveKeyListener(
    private val adapter: KeyMappingAdapter,
    private val kind: Int,
    private val entry: Map.Entry<*, *>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.profile.controllerKeyMap.remove(entry.key as Int)
        adapter.saveMapping()
        adapter.notifyDataSetChanged()
    }
}
