// Stand-in for the innoextract Android library (uk.co.armedpineapple.innoextract), which no
// registry serves: its bound ExtractService that unpacks an installer into a folder. Only the
// members the app calls. The real service runs innoextract on Inno Setup installers and writes the
// installer's {app} files under <folder>/app; this stand-in unpacks an installer that is a zip
// archive the same way (every entry under <folder>/app), reporting progress per entry.
package uk.co.armedpineapple.innoextract.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import java.io.File
import java.util.zip.ZipFile

class ExtractService : Service() {
    private var callback: ExtractCallback? = null

    inner class ServiceBinder : Binder() {
        fun getService(): ExtractService = this@ExtractService
    }

    override fun onBind(intent: Intent?): IBinder = ServiceBinder()

    fun setCallback(callback: ExtractCallback) {
        this.callback = callback
    }

    /** Unpacks installer (a path) into outputDir on a background thread, reporting to setCallback's callback. */
    fun extractAsync(configuration: Any?, filter: Any?, installer: String, outputDir: String) {
        val target = callback ?: return
        Thread { extract(File(installer), File(outputDir), target) }.start()
    }

    /** Unpacks archive into folder/app on the calling thread; the callback hears progress, then success or failure. */
    fun extract(archive: File, folder: File, callback: ExtractCallback) {
        try {
            ZipFile(archive).use { zip ->
                val entries = zip.entries().toList()
                val total = entries.sumOf { maxOf(it.size, 0L) }
                var done = 0L
                val appDir = File(folder, "app").canonicalFile
                for ((index, entry) in entries.withIndex()) {
                    val out = File(appDir, entry.name).canonicalFile
                    if (!out.path.startsWith(appDir.path)) throw SecurityException("Entry outside the target: ${entry.name}")
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                        done += maxOf(entry.size, 0L)
                    }
                    callback.onProgress(done, total, (index + 1).toLong())
                }
            }
            callback.onSuccess()
        } catch (e: Exception) {
            callback.onFailure(e)
        }
    }
}
