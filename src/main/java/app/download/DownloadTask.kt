package app.download

import android.os.Handler
import android.os.Looper
import androidx.emoji2.text.k_2
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.crashlytics.internal.settings.e
import cyou.joiplay.joiplay.utilities.DialogHelper
import platform.ContextHolder
import task.FragmentUiTask
import transfer.FileDownloader
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.HashMap
import java.util.Random

class DownloadTask(url: String?, val mode: Int) : FragmentUiTask(url) {
    public override fun download(path: String) {
        if (mode != 0) {
            try {
                val downloader = FileDownloader()
                val headers = HashMap<String, String>()
                // nextInt(2147483647) gives a non-negative id from 0 to 2147483646.
                downloader.downloadId = Random().nextInt(2147483647)
                downloader.start(url as String?, path, ContextHolder(this, 15))
            } catch (e: Exception) {
                e.printStackTrace()
                if (listener != null) {
                    val fragmentUiTask = listener as e
                    fragmentUiTask.a()
                }
                return
            }
            if (listener != null) {
                val fragmentUiTask = listener as e
                // The completion step is posted to the main looper because it touches a
                // MaterialDialog, and download() may run off the UI thread.
                val handler = Handler(Looper.getMainLooper())
                val context = fragmentUiTask.h as MaterialDialog
                handler.post(
                    k_2(
                        fragmentUiTask.g as DialogHelper,
                        5,
                        fragmentUiTask.a,
                        context
                    )
                )
            }
            return
        }
        val url = URL(url as String?)
        val destFile = File(path)
        try {
            // Each use block closes its stream even when reading or writing throws, so a failed
            // download leaves no handle open.
            url.openStream().use { urlStream ->
                val contentLength = urlStream.available()
                BufferedInputStream(urlStream).use { dataStream ->
                    FileOutputStream(destFile).use { destStream ->
                        val out = ByteArray(1024)
                        var total: Long = 0
                        var count: Int
                        // Progress is reported before each chunk is written, so the first report
                        // carries 0 and total always lags by one chunk.
                        while (dataStream.read(out, 0, 1024).also { count = it } != -1) {
                            (listener as e?)?.b(total, contentLength)
                            destStream.write(out, 0, count)
                            total += count
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in the direct stream path, including a partly written file, is reported
            // through a() and skips the completion dialog.
            if (listener != null) {
                val fragmentUiTask = listener as e
                fragmentUiTask.a()
            }
            return
        }
        if (listener != null) {
            val fragmentUiTask = listener as e
            val handler = Handler(Looper.getMainLooper())
            val dialog = fragmentUiTask.h as MaterialDialog
            handler.post(
                k_2(
                    fragmentUiTask.g as DialogHelper,
                    5,
                    fragmentUiTask.a,
                    dialog
                )
            )
        }
    }
}
