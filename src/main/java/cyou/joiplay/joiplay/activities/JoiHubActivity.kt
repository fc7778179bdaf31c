/*
 * Completes account verification from a view intent whose URI has action=verify. An IO coroutine
 * sends the token from the URI and the device's ANDROID_ID as JSON to the verify endpoint. The
 * reply decides the message in infoText, which stays visible for five seconds before the activity
 * finishes.
 */
package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.api.Servers
import cyou.joiplay.joiplay.utilities.postJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class JoiHubActivity : AppCompatActivity() {

  companion object {
    const val DEFAULT_INT = 0
  }

  val apiUrl = Servers.url("https://service.example:4263/api")
  lateinit var infoText: MaterialTextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_joihub)

    infoText = findViewById(R.id.topCredit)

    infoText.text = "Processing data..."
    val action = intent.action
    val data = intent.data

    // Any other intent leaves the text at Processing data... and starts no request.
    if (Intent.ACTION_VIEW == action && "verify" == data?.getQueryParameter("action")) {
      infoText.text = "Verifying account..."

      CoroutineScope(Dispatchers.IO).launch {
        // Post authentication token and device ID to the server.
        val authToken = data?.getQueryParameter("token")
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        val jsonData = JSONObject().apply {
          put("token", authToken)
          put("device_id", deviceId)
        }

        val response = JoiPlay.httpClient.postJson("$apiUrl/user/verify", jsonData)

        if (response != null) {
          // Replies that cannot be parsed, and replies whose error key holds a value, count as
          // failures; {} or {"error":null} count as success, because isNull is true for a missing
          // key or JSON null.
          if (try { !JSONObject(response).isNull("error") } catch (e: org.json.JSONException) { true }) {
            runOnUiThread {
              infoText.text = "Could not verify the account. Please try again later."
            }
          } else {
            runOnUiThread {
              infoText.text = "Account is verified."
            }
          }
          // The sleep blocks the IO worker, not the UI thread, so the message stays on screen
          // until finish.
          Thread.sleep(5000)
          this@JoiHubActivity.finish()
          return@launch
        }

        // No response from the server.
        runOnUiThread {
          infoText.text = "Could not verify the account. Please try again later."
        }
        Thread.sleep(5000)
        this@JoiHubActivity.finish()
      }.invokeOnCompletion { finish() }
    }
  }
}
