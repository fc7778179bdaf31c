/*
 * Copies a local file's bytes into a DocumentFile through the importer's host content resolver, in
 * chunks of up to 1024 bytes; nothing happens when the importer is null.
 */
package cyou.joiplay.joiplay.adapters

import android.util.Log
import app.documents.DocumentImporter
import androidx.documentfile.provider.DocumentFile
import java.io.File

fun copyFileToDocument(joiFile: DocumentImporter?, item: File?, file: DocumentFile?) {
    joiFile?.let{
        // With a non-null importer, both item and file must be non-null or these throw.
        val source = item!!
        val target = file!!
        Log.d("JoiFile", "Copying " + source.name)
        val outputS = it.host.contentResolver.openOutputStream(target.uri)
        outputS.use { _ ->
            val inputS = source.inputStream()
            inputS.use { _ ->
                if (outputS != null) {
                    keepReading@ while (true) {
                        val byteArray = ByteArray(1024)
                        val bytesRead = inputS.read(byteArray)
                        // read returns -1 at end of stream; only bytesRead bytes are written,
                        // since a chunk may be partial.
                        if (bytesRead == -1) break@keepReading
                        outputS.write(byteArray, 0, bytesRead)
                    }

                } else throw Exception("One of the streams is null.")
            }
        }

    }
}
