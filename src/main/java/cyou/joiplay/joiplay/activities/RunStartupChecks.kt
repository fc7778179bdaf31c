package cyou.joiplay.joiplay.activities

import android.Manifest
import android.os.Build
import android.os.Environment
import android.util.Log
import app.config.GlobalStore
import cyou.joiplay.joiplay.api.Servers
import cyou.joiplay.joiplay.utilities.RuntimeInfo
import java.net.URL
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

fun MainActivity.runStartupChecks() {
    // Check permissions for Android 6.0 (API 23) and above
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Android 13 split storage reading into per-media permissions, so the set checked depends
        // on the SDK level.
        val hasPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ specific permissions, and the read and write permissions the file and
            // folder choosers check (granted to an app that targets SDK 32, as the manifest does)
            hasAllPermissions(listOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ))
        } else {
            // Legacy storage permissions
            hasAllPermissions(listOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ))
        }

        when {
            hasPermissions -> {
                // Basic permissions are granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API 30+
                    // Check for full storage access on Android 11+
                    if (!Environment.isExternalStorageManager()) {
                        // Dialogs are posted to the UI thread because this check may run on
                        // another thread.
                        runOnUiThread {
                            showStoragePermissionNeededDialog()
                        }
                    } else {
                        // Full access granted
                        MainActivity.initLog()
                    }
                } else {
                    // Below API 30, no need for full storage access
                    MainActivity.initLog()
                }
            }
            else -> {
                runOnUiThread {
                    showPermissionNeededDialog()
                }
            }
        }
    }

    // Notification permission is checked regardless of the storage permission result.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Post notifications permission
        if (!this.hasAllPermissions(listOf(Manifest.permission.POST_NOTIFICATIONS))){
            runOnUiThread{
                this.showPermissionNeededDialog2()
            }
        }
    }

    hideAdIfNotSupporter()

    GlobalStore.getHelper().run {
        Log.d("RuntimeManager", "Updating metadata...")
        val json = try {
            String(URL(Servers.url("https://assets.example/assets/json/runtimes.json")).readBytes())
        } catch (e: Exception) {
            Log.d("RuntimeManager", e.stackTraceToString())
            // When the download fails, the update stops and the stored runtime list stays as it
            // was.
            return@run
        }
        try {
            runtimes.run {
                // Decoding runs before clear(), so a parse failure leaves runtimes as they were.
                val decoded = Json.decodeFromString(ListSerializer(RuntimeInfo.serializer()), json)
                clear()
                addAll(decoded)
            }
            Log.d("RuntimeManager", "Updated metadata and found runtimes: ${runtimes.joinToString()}")
        } catch (e: Exception) {
            Log.d("RuntimeManager", e.stackTraceToString())
        }
    }
}
