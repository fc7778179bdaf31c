/*
 * A UI callback that shows extraction progress both as a percentage of the file count and as a
 * counted message.
 */
package cyou.joiplay.joiplay.fragments

import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.R
import kotlin.math.roundToInt

class ProgressUpdateAction(
    private val progressBar: LinearProgressIndicator,
    private val progress: Int,
    private val files: List<*>,
    private val progressText: MaterialTextView,
    private val processed: ArrayList<*>
) : () -> Unit {
    override fun invoke() {
        // The count is turned into a percentage of the list size and rounded: 3 of 8 files gives
        // 37.5, which is shown as 38.
        progressBar.progress = (progress.toFloat() / files.size * 100).roundToInt()  // Update the progress bar
        val context = progressText.context
        // The message pairs progress with processed.size rather than with files.size.
        progressText.text = context.resources.getString(R.string.dialog_prepare_games_progress, progress, processed.size)
    }
}
