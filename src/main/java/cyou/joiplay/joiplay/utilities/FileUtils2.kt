package cyou.joiplay.joiplay.utilities

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * The file-path job callers name FileUtils2.getPath (installer packages, files opened with the app).
 * FileUtils2's log calls stand in LogUtilsLog2/LogUtilsLog4.
 */
object FileUtils2 {
    /**
     * A path the app can read for uri: a file:// path as is; a content:// document on primary
     * external storage as its path there; else the provider's _data column; else the content is
     * copied into the cache dir under its display name. Null when uri is null or nothing can be read.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme != "content") return uri.path
        if (uri.authority == "com.android.externalstorage.documents" && DocumentsContract.isDocumentUri(context, uri)) {
            val parts = DocumentsContract.getDocumentId(uri).split(":", limit = 2)
            if (parts.size == 2 && parts[0].equals("primary", ignoreCase = true)) {
                return Environment.getExternalStorageDirectory().absolutePath + "/" + parts[1]
            }
        }
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && cursor.moveToFirst()) {
                    cursor.getString(index)?.let { if (File(it).canRead()) return it }
                }
            }
        } catch (e: Exception) {
            // Providers without a _data column: the content is copied below.
        }
        var name: String? = null
        try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) name = cursor.getString(index)
            }
        } catch (e: Exception) {
        }
        // Only the last segment of a name is kept, so a copy cannot land outside the cache dir.
        val target = File(context.cacheDir, File(name ?: uri.lastPathSegment ?: "document").name)
        try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { stream -> target.outputStream().use { stream.copyTo(it) } }
        } catch (e: Exception) {
            return null
        }
        return target.absolutePath
    }
}
