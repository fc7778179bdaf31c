/*
 * Runs as a WorkManager background job that downloads a JSON array of app entries, compares each
 * entry's versionInt with the versionCode of the installed package that has the same id, and
 * collects the entries that are newer. The collected list goes to UpdateService.showUpdates on the
 * main thread. doWork reports failure when the download or the JSON parsing throws.
 */
package cyou.joiplay.joiplay.services

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import cyou.joiplay.joiplay.api.Servers
import kotlinx.serialization.Serializable
import org.json.JSONArray
import java.net.URL

class UpdateWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : Worker(context, workerParams) {
    private val logTag = "UpdateWorker"

    /**
     * readText blocks on the network. That is acceptable here because a Worker's doWork runs on a
     * background thread, not the main thread.
     */
    override fun doWork(): Result {
        return try {
            checkUpdates()
            Result.success()
        } catch (_: Exception) {
            Result.failure()
        }
    }

    private val versionUrl = URL(Servers.url("https://app.example/assets/json/version.json"))

    private fun checkUpdates() {
        Log.d(logTag, "Checking updates...")

        val availableUpdates = mutableListOf<UpdateService.Update>()
        val json = versionUrl.readText()
        val jsonArray = JSONArray(json)

        for (i in 0 until jsonArray.length()) {
            val appJson = jsonArray.getJSONObject(i)
            val appId = appJson.optString("id", "")
            val appName = appJson.optString("name", "")
            val appVersion = appJson.optString("version", "")
            // A missing versionInt becomes 0, so such an entry is never reported against an
            // installed package with a versionCode of 0 or more.
            val appVersionInt = appJson.optInt("versionInt", 0)
            val appChangelog = appJson.optString("changelog", "")
            val appUri = appJson.optString("url", "")

            // Only entries missing both id and name are skipped
            if (appId.isNullOrBlank() && appName.isNullOrBlank()) {
                continue
            }

            // When the package lookup throws, for example because the package is not installed,
            // only that entry is dropped and the loop goes on.
            try {
                val installedAppVersionInt =
                    context.packageManager.getPackageInfo(
                        appId,
                        PackageManager.GET_META_DATA,
                    ).versionCode
                // The comparison is strict: installed 5 with listed 7 adds the entry, while equal
                // codes do not.
                if (installedAppVersionInt < appVersionInt) {
                    availableUpdates.add(
                        UpdateService.Update(appId, appName, appVersion, appChangelog, appUri),
                    )
                }
            } catch (_: Exception) {
                // Package not installed, skip it
            }
        }

        // The list is posted, so showUpdates may run after doWork has already returned success,
        // and exceptions thrown inside it never reach doWork's catch.
        Handler(Looper.getMainLooper()).post {
            UpdateService.showUpdates(context, availableUpdates)
        }
    }

    @Serializable
    data class Update(
        val id: String,
        val name: String,
        val version: String,
        val changelog: String,
        val url: String,
    )
}
