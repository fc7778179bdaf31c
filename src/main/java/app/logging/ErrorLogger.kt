package app.logging

import android.net.Uri
import android.util.Log

/**
 * DocumentImporter's picked-Uri callback until its host sets its own (kind 3 a picked tree, 4 a
 * picked file, 5 a picked folder): the Uri is only logged, as nothing waits for it.
 */
class ErrorLogger(private val kind: Int) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        Log.d("DocumentImporter", "No callback for picked Uri (kind $kind): $uri")
    }
}
