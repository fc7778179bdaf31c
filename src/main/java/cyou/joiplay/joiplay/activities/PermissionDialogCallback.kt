package cyou.joiplay.joiplay.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/*
  Permission dialog
  0 = Permission for manage all files
  1 = Exit
  2 = Request media or storage permissions
  3 = Exit
  4 = Notifications
  else = Open the game list (used as a completion handler)
 */
class PermissionDialogCallback(val activity: MainActivity, val action: Int) : (Any?) -> Unit {

    /**
     * The argument is ignored. The (Any?) signature lets one class act both as a dialog click
     * handler and as a completion handler.
     */
    override fun invoke(e: Any?) {
        when (action) {
            0 -> {
                // First tries the per-app all-files settings screen for this package. If that
                // start throws, it falls back to the general screen. The fallback is outside the
                // try, so an error there reaches the caller.
                try {
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse(
                        String.format(
                            "package:%s",
                            activity.applicationContext.packageName
                        )
                    )
                    activity.startActivity(intent)
                } catch (ex: Exception) {

                    val intent = Intent()

                    intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                    activity.startActivity(intent)
                }
            }
            1 -> {
                activity.finishAffinity()
            }
            2 -> {
                // API 33 and above split storage access into per-media permissions; the file and
                // folder choosers still check read and write external storage, which the manifest's
                // target (SDK 32) lets the user grant there. Older versions request those two.
                activity.activityResultLauncher.launch(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) else arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )

            }
            3 -> {
                activity.finishAffinity()
            }
            4 -> {
                // The result goes to requestPermissionLauncher, which saves a refusal as the opt-out.
                activity.requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            else -> {

                activity.runOnUiThread(MainActivityAction(activity, 0))

            }
        }

    }

}
