/*
 * Talks to a catalog server over HTTP for accounts, reviews and game details, and keeps the login
 * key in a file. Each request posts a multipart form with a "func" field to apiTarget through
 * JoiPlay.httpClient and blocks until the reply arrives. The reply's JSON status must be "OK"
 * before its "data" is parsed. On failure a method returns null and puts a message in lastError,
 * which it resets before sending. The constructor loads the saved key and fetches the user; login
 * saves a new key and fills user and authkey, which review calls read.
 */
package cyou.joiplay.joiplay.models

import android.content.Context
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.api.Servers
import okhttp3.MultipartBody
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * One instance holds the login state for its callers, and every method reads or writes the shared
 * authkey, user and lastError fields without synchronization.
 */
class CatalogAPI(val context: Context) {
    /**
     * authkey is the server-issued key that login writes to keyPath and that later calls send back
     * in place of the password.
     */
    data class User(val id: Int, val username: String, val email: String, val authkey: String) {}
    data class Review(val id: Int, val game: String, val user: Int, val review: String, val rating: Double) {}
    data class GameData(
        val id: String,
        val title: String,
        val version: String,
        val tags: String,
        val developer: String,
        val prefixes: String,
        val views: Int,
        val rating: Double,
        val cover: String,
        val screens: String,
        val description: String,
        val links: String,
        val suggested: Boolean
    ) {}

    val apiTarget = Servers.url("https://catalog.example/catalog/api.php")
    /**
     * This file is in the app's private files directory and holds only the raw key text: saveKey
     * overwrites it and the constructor reads it.
     */
    val keyPath = "${context.filesDir.absolutePath}/.authkey"
    val avatarTarget = Servers.url("https://api.dicebear.com/7.x/lorelei-neutral/png?seed=")

    /**
     * This is null when no key file exists or the file is blank; after a successful login it holds
     * the new key.
     */
    var authkey: String?
    var user: User?
    var lastError: String? = null

    /**
     * The constructor runs a blocking network call whenever a non-blank key was loaded, so it has
     * the same threading needs as the request methods.
     */
    init {
        val v = File(keyPath)
        authkey = if(v.exists()) {
            val r = v.readText()
            // A file holding only whitespace counts as no key. Otherwise the text is kept exactly
            // as read, including any trailing newline.
            if(r.isBlank()) null
            else r
        } else null
        user = null

        if(user == null && !(authkey.isNullOrBlank())) {
            // Only IOException becomes lastError here. On any failure user stays null while
            // authkey keeps the loaded key, so review calls still send it.
            user = try {
                getAPIUser()
            } catch(e: IOException) {
                lastError = "Can't connect to server."
                null
            }
        }
    }

    /**
     * Write failures are printed and swallowed, so login still succeeds in memory even if the key
     * is not persisted.
     */
    private fun saveKey(user: User) {
        val p = File(keyPath)
        try {
            p.writeText(user.authkey)
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any mix of filters may be given. For example, getReview(null, "abc", null) sends only "func"
     * and "game=abc". The user filter is sent as a string even though Review.user is an Int.
     */
    fun getReview(id: Int?, game: String?, user: String?): List<Review>? {
        lastError = null

        val formData = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("func", "get_review")
        id?.let {
            formData.addFormDataPart("id", it.toString())
        }
        game?.let {
            formData.addFormDataPart("game", it)
        }
        user?.let {
            formData.addFormDataPart("user", it)
        }
        val requestBody = formData.build()

        val c = Request.Builder()
            .url(apiTarget)
            .post(requestBody)
            .build()

        // execute() blocks until the reply arrives and use closes the response. Because use is
        // inline, each "return null" inside it leaves getReview itself, not just the lambda.
        val r = JoiPlay.httpClient
            .newCall(c).execute()
            .use { resp ->
                if(!resp.isSuccessful) {
                    lastError = "Can't connect to server."
                    return null
                }
                // A missing body throws from "!!", and invalid JSON or a missing "status" throws
                // JSONException; neither is turned into lastError.
                val response = JSONObject(resp.body!!.string())
                val status = response.getString("status")
                if(status != "OK") {
                    lastError = status
                    return null
                }

                // "data" must be an array whose entries all carry id, game, user, review and
                // rating. One incomplete entry throws and discards the whole list; an empty array
                // gives an empty list, not null.
                val data_array = response.getJSONArray("data")
                val list = ArrayList<Review>()
                for(i in 0 until data_array.length()) {
                    val data = data_array.getJSONObject(i)
                    val review = Review(
                        data.getInt("id"),
                        data.getString("game"),
                        data.getInt("user"),
                        data.getString("review"),
                        data.getDouble("rating")
                    )
                    list.add(review)
                }
                list
            }
        return r
    }

    /**
     * Sends the stored authkey, so login or a successfully loaded key file must come first. Only
     * null is rejected here, not a blank key.
     */
    fun addORUpdateReview(game: String, review: String, rating: Double): Boolean? {
        val a = authkey
        if(a == null) {
            lastError = "Not logged in"
            return null
        }
        lastError = null

        // Kotlin's Double.toString is sent as the rating, so 4.0 goes out as "4.0" and 4.5 as
        // "4.5".
        val formBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("func", "add_review")
            .addFormDataPart("authkey", a)
            .addFormDataPart("game", game)
            .addFormDataPart("review", review)
            .addFormDataPart("rating", rating.toString())
            .build()

        val c = Request.Builder()
            .url(apiTarget)
            .post(formBody)
            .build()

        val r = JoiPlay.httpClient
            .newCall(c).execute()
            .use { resp ->
                if(!resp.isSuccessful) {
                    lastError = "Can't connect to server."
                    return null
                }
                val response = JSONObject(resp.body!!.string())
                val status = response.getString("status")
                if(status != "OK") {
                    lastError = status
                    return null
                }
                true
            }
        return r

    }

    /**
     * Uses the authkey parameter instead of the stored field, so the caller supplies the key.
     */
    fun deleteReview(authkey: String, id: Int): Boolean? {
        lastError = null

        val formBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("func", "add_review")
            .addFormDataPart("authkey", authkey)
            .addFormDataPart("id", id.toString())
            .build()

        val c = Request.Builder()
            .url(apiTarget)
            .post(formBody)
            .build()

        val r = JoiPlay.httpClient
            .newCall(c).execute()
            .use { resp ->
                if(!resp.isSuccessful) {
                    lastError = "Can't connect to server."
                    return null
                }
                val response = JSONObject(resp.body!!.string())
                val status = response.getString("status")
                if(status != "OK") {
                    lastError = status
                    return null
                }
                true
            }
        return r
    }

    /**
     * The password is sent only here. A successful reply yields the user record that is kept from
     * then on.
     */
    fun login(username: String, password: String): User? {
        lastError = null
        val formBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("func", "signin")
            .addFormDataPart("username", username)
            .addFormDataPart("password", password)
            .build()

        val c = Request.Builder()
            .url(apiTarget)
            .post(formBody)
            .build()

        val r = JoiPlay.httpClient
            .newCall(c).execute()
            .use { resp ->
                if(!resp.isSuccessful) {
                    lastError = "Can't connect to server."
                    return null
                }
                val response = JSONObject(resp.body!!.string())
                val status = response.getString("status")
                if(status != "OK") {
                    lastError = status
                    return null
                }

                val user_data = response.getJSONObject("data")
                val user_info = User(
                    user_data.getInt("id"),
                    user_data.getString("username"),
                    user_data.getString("email"),
                    user_data.getString("authkey")
                )
                // The key is saved before the fields are set, and the fields are set even if
                // saving fails, so the session works until the next construction.
                saveKey(user_info)
                user = user_info
                authkey = user_info.authkey
                user_info
            }
        return r
    }

    /**
     * Success returns true but does not log in: user, authkey and the key file are unchanged, so
     * login must follow.
     */
    fun register(username: String, password: String, email: String): Boolean? {
        lastError = null
        val formBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("func", "signup")
            .addFormDataPart("username", username)
            .addFormDataPart("password", password)
            .addFormDataPart("email", email)
            .build()

        val c = Request.Builder()
            .url(apiTarget)
            .post(formBody)
            .build()

        val r = JoiPlay.httpClient
            .newCall(c).execute()
            .use { resp ->
                if(!resp.isSuccessful) {
                    lastError = "Can't connect to server."
                    return null
                }
                val response = JSONObject(resp.body!!.string())
                val status = response.getString("status")
                if(status != "OK") {
                    lastError = status
                    return null
                }
                true
            }
        return r
    }

    /**
     * Unlike addORUpdateReview, this rejects a blank key too. The result is returned but not
     * stored in user; the constructor does that assignment.
     */
    fun getAPIUser(): User? {
        lastError = null
        val a = authkey
        if(a.isNullOrBlank()) {
            lastError = "Not logged in"
            return null
        }

        val formBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("func", "get_user")
            .addFormDataPart("authkey", a)
            .build()

        val c = Request.Builder()
            .url(apiTarget)
            .post(formBody)
            .build()

        val r = JoiPlay.httpClient
            .newCall(c).execute()
            .use { resp ->
                if(!resp.isSuccessful) {
                    lastError = "Can't connect to server."
                    return null
                }
                val response = JSONObject(resp.body!!.string())
                val status = response.getString("status")
                if(status != "OK") {
                    lastError = status
                    return null
                }

                val user_data = response.getJSONObject("data")
                User(
                    user_data.getInt("id"),
                    user_data.getString("username"),
                    user_data.getString("email"),
                    user_data.getString("authkey")
                )
            }
        return r
    }

    /**
     * The username follows avatarTarget's "seed=" as is, so username "ann" yields avatarTarget +
     * "ann".
     */
    fun getAvatar(): String {
        return avatarTarget + user?.username
    }

    fun getGameData(id: String): GameData? {
        lastError = null

        val formData = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("func", "get_game")
            .addFormDataPart("id", id)
        val requestBody = formData.build()

        val c = Request.Builder()
            .url(apiTarget)
            .post(requestBody)
            .build()

        val r = JoiPlay.httpClient
            .newCall(c).execute()
            .use { resp ->
                if(!resp.isSuccessful) {
                    lastError = "Can't connect to server."
                    return null
                }
                val response = JSONObject(resp.body!!.string())
                val status = response.getString("status")
                if(status != "OK") {
                    lastError = status
                    return null
                }

                // The parsed object is the game record despite the variable name, and every listed
                // key must be present or JSONException is thrown.
                val user_data = response.getJSONObject("data")
                // "suggested" arrives as an integer and only 1 maps to true, so 0 or 2 both give
                // false.
                GameData(
                    user_data.getString("id"),
                    user_data.getString("title"),
                    user_data.getString("version"),
                    user_data.getString("tags"),
                    user_data.getString("developer"),
                    user_data.getString("prefixes"),
                    user_data.getInt("views"),
                    user_data.getDouble("rating"),
                    user_data.getString("cover"),
                    user_data.getString("screens"),
                    user_data.getString("description"),
                    user_data.getString("links"),
                    (user_data.getInt("suggested")==1)
                )
            }
        return r
    }
}
