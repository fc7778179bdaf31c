// Stand-in for the MEGA downloader transfer.FileDownloader (an outside client that no registry
// serves). It fetches the link from the stand-in server: the link keeps its path and takes the
// "serverAddress" base (cyou.joiplay.joiplay.api.Servers); the key after '#' is not sent.
package transfer

import cyou.joiplay.joiplay.api.Servers
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class FileDownloader {
    var downloadId: Int = 0

    /** Downloads url to path, reporting (bytes so far, total length) after each chunk. */
    fun start(url: String?, path: String, progress: (Long, Int) -> Unit) {
        val connection = URL(Servers.url(url ?: throw IOException("No link"))).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Download $downloadId failed: HTTP ${connection.responseCode}")
            }
            val length = connection.contentLength
            connection.inputStream.use { input ->
                File(path).outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var total = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        total += n
                        progress(total, length)
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }
}
