/*
 * Tries a runtime's download links in random order until one reports success, saving the APK to
 * the public Downloads folder. Each attempt builds a new task whose listener shares the progress
 * bar, text, dialog and detector, together with the running attempt counter and the total link
 * count.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.os.Environment
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import app.download.DownloadJob
import app.download.DownloadTask
import app.download.RuntimeDownloadListener
import java.util.Random
import kotlin.jvm.internal.Ref

fun downloadRuntime(
  runtimeInfo: RuntimeInfo,
  detector: RuntimeDetector,
  progressBar: ProgressBar,
  progressText: TextView,
  context: Context,
  progressDialog: MaterialDialog,
) {
  val count = runtimeInfo.downloadLinks.size

  // Counts attempts across the loop and is shared with every listener; with three links it reads
  // 1, then 2, then 3.
  val currentJob = Ref.IntRef()

  // Seeded from the clock, so the link order can differ between calls.
  val random = Random(System.currentTimeMillis())

  // Shuffle the download links and handle them one by one
  val links = runtimeInfo.downloadLinks.toMutableList()
  links.shuffle(random)

  for (link in links) {
    Log.d("RuntimeManager", "Downloading $link")
    currentJob.element += 1

    val task: DownloadJob
    // Links on this host get a task created with mode 1; all other links use mode 0.
    if (link.startsWith("https://mega.nz/")) {
      task = DownloadTask(link, 1)
    } else {
      task = DownloadTask(link, 0)
      listOf("https://mirror.example", "https://catbox.moe/")
    }

    // Every link targets the same packageName-versionCode.apk path in Downloads, since all links
    // point at one file.
    val filePath =
      "${Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ).absolutePath}/${runtimeInfo.packageName}-${runtimeInfo.versionCode}.apk"

    // A fresh counter for each attempt, so every listener keeps its own last progress value.
    val lastProgress = Ref.IntRef()

    task.progressListener =
      RuntimeDownloadListener(
        lastProgress,
        progressBar,
        progressText,
        context,
        detector,
        filePath,
        progressDialog,
        currentJob,
        count,
      )

    // The first link that downloads ends the loop; the others are mirrors of the same file.
    if (task.download(filePath)) break
  }
}
