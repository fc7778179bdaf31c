package cyou.joiplay.joiplay.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cyou.joiplay.joiplay.utilities.RuntimeDetector

/**
 * Custom ViewHolder for RuntimeAdapter that includes the runtime manager reference.
 */
class RuntimeViewHolder(
    view: View,
    val runtimeManager: RuntimeDetector
) : RecyclerView.ViewHolder(view)
