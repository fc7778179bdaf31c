/*
 * A Runnable that shows download progress as a percentage on a bar and as formatted done/total
 * sizes in a text view.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import cyou.joiplay.joiplay.R

class ProgressUpdater(
  private val progressBar: ProgressBar,
  private val progress: Long,
  private val max: Long,
  private val progressText: TextView,
  private val context: Context,
  private val owner: RuntimeDetector
) : Runnable {
  override fun run() {
    // Gives a whole percent; for example, progress 512 with max 2048 gives 0.25 × 100 = 25.
    progressBar.progress = Math.round(progress.toFloat() / max * 100)
    progressText.text = context.getString(
      R.string.download_progress_format,
      "${RuntimeDetector.formatSize(progress)}/${RuntimeDetector.formatSize(max)}"
    )
  }
}
