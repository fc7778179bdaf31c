/*
 * Sends a JSON object as an indented POST body through an OkHttpClient extension and returns the
 * response text, turning any exception into null.
 */
package cyou.joiplay.joiplay.utilities

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

// Posts the object as JSON; returns the body of a successful response, else null
fun OkHttpClient.postJson(url: String, obj: JSONObject): String? {
    val response = try {
        val bodyString = obj.toString(4)
        val body = bodyString.toRequestBody(JSON_MEDIA_TYPE)

        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()

        // execute runs synchronously, blocking the calling thread until a response arrives.
        this.newCall(request).execute()
    } catch (e: Exception) {
        return null
    }

    return try {
        // use closes the response even when it is unsuccessful, such as a 404.
        response.use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) {
        null
    }
}
