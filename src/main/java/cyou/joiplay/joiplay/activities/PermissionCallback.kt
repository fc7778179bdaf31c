/*
 * Handles permission results and file manager toolbar taps in one class. As an activity result
 * callback, mode 0 takes a single Boolean grant, while any other mode takes a map of permission
 * grants and, once all are granted, checks storage access before starting logging. As a toolbar
 * listener it serves FileManagerActivity: going home, importing a picked file through
 * ActivityCallback, or creating a folder through CreateFolderAction.
 */
package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.input.input
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.SettingsFactory
import dialogs.SafeMaterialDialog
import androidx.appcompat.widget.Toolbar
import cyou.joiplay.commons.models.primitiveDataOf

class PermissionCallback(private val activity: AppCompatActivity, private val mode: Int) :
    ActivityResultCallback<Any?>, Toolbar.OnMenuItemClickListener {
    override fun onActivityResult(result: Any?) {
        when (mode) {
            0 -> {
                val isGranted = result as Boolean
                val a = activity as MainActivity
                // A denial sets hideNotifications (the key MainActivityAction reads) and saves at once. A grant
                // changes nothing.
                if (!isGranted) {
                    val settings: Settings = a.settings
                    settings.app.put("hideNotifications", primitiveDataOf(true))
                    SettingsFactory.save(settings, null)
                }
            }

            else -> {
                val isGranted = result as Map<String, Boolean>
                val a = activity as MainActivity
                // Stays true only if every value is true; an empty map counts as granted.
                var granted = true

                for (permission in isGranted.values) {
                    if (!permission) {
                        granted = false
                    }
                }

                if (granted) {
                    // Android 11+ also needs the all-files access permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Without all-files access, MainActivityAction mode 2 is posted instead of
                        // starting logging.
                        if (Environment.isExternalStorageManager()) {
                            MainActivity.initLog()
                        } else {
                            a.runOnUiThread(MainActivityAction(a, 2))
                        }
                    } else {
                        MainActivity.initLog()
                    }
                } else {
                    Handler(Looper.getMainLooper())
                    // Any single denial shows MainActivity's confirm dialog.
                    a.showConfirmDialog()
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Valid only when the activity is a FileManagerActivity; returns true for a handled item
        // and false otherwise.
        val a = activity as FileManagerActivity
        when (item.itemId) {
            R.id.home_folder1 -> {
                a.finish()
                val i = Intent(a, MainActivity::class.java)
                a.startActivity(i)
                return true
            }

            R.id.import_file1 -> {
                val joiFile = a.joiFile
                // Both callbacks are set before the picker starts, since the result is delivered
                // through them.
                joiFile.cancelCallback = GetUriFailureLogger()
                joiFile.filePickedCallback = ActivityCallback(a, 0)
                // Let the user pick any document; the result is handled through joiFile
                val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                // Any MIME type is accepted, and CATEGORY_OPENABLE limits the choice to documents
                // that can be opened as streams.
                i.type = "*/*"
                joiFile.host.startActivityForResult(i, 61715)
                return true
            }

            R.id.create_folder1 -> {
                val dialog = SafeMaterialDialog(a)
                    .message(R.string.enter_directory_name)
                    .input(callback = CreateFolderAction(a))
                    .positiveButton(R.string.close)
                dialog.show()
                return true
            }

            else -> return false
        }
    }
}
