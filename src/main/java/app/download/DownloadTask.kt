/*
 * Downloads a URL to a file path and reports progress, failure and completion to progressListener,
 * returning whether the download succeeded. A nonzero mode hands the transfer to a FileDownloader
 * under a random id. Mode 0 copies the connection's stream into the file itself in 1024-byte
 * chunks.
 */
package app.download

import transfer.FileDownloader
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.HashMap
import java.util.Random

class DownloadTask(url: String?, val mode: Int) : DownloadJob(url) {
    public override fun download(path: String): Boolean {
        if (mode != 0) {
            try {
                val downloader = FileDownloader()
                // The id is drawn from 0 through 2147483646, since nextInt excludes its bound.
                downloader.downloadId = Random().nextInt(2147483647)
                downloader.start(url as String?, path) { total, length -> progressListener?.onProgress(total, length) }
            } catch (e: Exception) {
                e.printStackTrace()
                progressListener?.onFailed()
                return false
            }
            // onComplete runs once start() returns without throwing.
            progressListener?.onComplete()
            return true
        }
        // The URL is parsed outside the try, so a malformed address throws out of download() and
        // onFailed() is not called.
        val url = URL(url as String?)
        val destFile = File(path)
        try {
            val connection = url.openConnection()
            connection.getInputStream().use { urlStream ->
                val contentLength = connection.contentLength
                BufferedInputStream(urlStream).use { dataStream ->
                    FileOutputStream(destFile).use { destStream ->
                        val out = ByteArray(1024)
                        var total: Long = 0
                        var count: Int
                        while (dataStream.read(out, 0, 1024).also { count = it } != -1) {
                            // Progress is reported before the chunk is added to total, so a
                            // 2500-byte body read as 1024, 1024 and 452 reports 0, 1024 and 2048.
                            // The last chunk never appears in a progress call.
                            progressListener?.onProgress(total, contentLength.toInt())
                            destStream.write(out, 0, count)
                            total += count
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in the direct stream path, including a partly written file, is reported
            // through onFailed() and skips the completion dialog.
            progressListener?.onFailed()
            return false
        }
        progressListener?.onComplete()
        return true
    }
}
