package app.download

/**
 * One download of a link to a file. download() blocks and says whether the file was written;
 * progressListener hears its progress, failure and completion.
 */
abstract class DownloadJob(val url: String?) {
    var progressListener: RuntimeDownloadListener? = null

    abstract fun download(path: String): Boolean
}
