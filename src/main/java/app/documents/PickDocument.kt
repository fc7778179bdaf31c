package app.documents

import android.content.Intent
import android.net.Uri

/**
 * Lets the user pick one document; its Uri reaches callback through onActivityResult (61469).
 */
fun DocumentImporter.pickDocument(callback: (Uri) -> Unit) {
    filePickedCallback = callback
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.type = "*/*"
    host.startActivityForResult(intent, 61469)
}
