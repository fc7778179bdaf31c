package cyou.joiplay.joiplay.html

import android.net.Uri
import android.webkit.ValueCallback
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File

/** The file a page's file input asked for, chosen in a dialog, goes back to the page. */
object HTMLActivityOnCreate10 {
    fun deliverChosenFile(callback: ValueCallback<Array<Uri?>>, dialog: MaterialDialog, file: File) {
        callback.onReceiveValue(arrayOf(Uri.fromFile(file)))
    }
}
