// Stand-in for the outside servers the app talks to (catalog API, catalog metadata and images, the
// hub pages and its account API, ads.json, version.json, runtimes.json, patches.json, downloads,
// avatar images). One small local HTTP server on the JDK's com.sun.net.httpserver; the app reaches
// it through the "serverAddress" setting (cyou.joiplay.joiplay.api.Servers). Hosts are not told
// apart: each request is answered by its path.
//
// Start it from a shell:  java -cp <app classes + kotlin-stdlib + kotlinx-serialization-json>
//   standin.StandInServerKt [port] [dataDir]
// dataDir (optional) seeds it: games.json (a JSON list of games) and www/ (files served by path,
// e.g. www/assets/ads.json, www/assets/json/version.json, www/assets/json/runtimes.json,
// www/assets/patches.json, www/files/runtime.apk). Accounts, reviews and devices live in memory.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class StandInServer(port: Int = 0, private val host: String = "127.0.0.1", dataDir: File? = null) {
    class Account(
        val id: Int, val username: String, val email: String, val salt: String,
        val passwordHash: String, val authkey: String, val verifyToken: String,
    ) {
        var verified = false
    }

    class Review(val id: Int, val game: String, val user: Int, var review: String, var rating: Double)

    class Game(
        val id: String, val title: String, val version: String, val developer: String = "",
        val tags: List<String> = emptyList(), val prefixes: List<String> = emptyList(),
        val cover: String = "images/$id/cover.png", val screens: List<String> = emptyList(),
        val description: String = "", val links: List<String> = emptyList(),
        val suggested: Boolean = false, val date: Long = System.currentTimeMillis(),
        var views: Int = 0, var likes: Long = 0,
    )

    private val server: HttpServer = HttpServer.create(InetSocketAddress(host, port), 0)
    private val random = SecureRandom()
    private val lock = Any()
    private val accounts = mutableListOf<Account>()
    private val games = LinkedHashMap<String, Game>()
    private val reviews = mutableListOf<Review>()
    private val devices = mutableListOf<JsonObject>()
    private val files = HashMap<String, ByteArray>()
    private val wwwDir: File? = dataDir?.let { File(it, "www") }
    private var nextReviewId = 1

    /** Seconds since the epoch of the last change to the games; served as /catalog/last_updated. */
    @Volatile
    var lastUpdated: Double = System.currentTimeMillis() / 1000.0
        private set

    /** Every request's method and path, in order, for whoever started the server. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        dataDir?.let { File(it, "games.json") }?.takeIf { it.isFile }?.let { f ->
            Json.parseToJsonElement(f.readText()).jsonArray.forEach { addGame(gameFrom(it.jsonObject)) }
        }
        server.createContext("/") { ex -> handle(ex) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
    }

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://$host:$port"

    fun start(): StandInServer = apply { server.start() }
    fun stop() = server.stop(0)

    fun addGame(game: Game) = synchronized(lock) {
        games[game.id] = game
        lastUpdated = maxOf(lastUpdated + 1, System.currentTimeMillis() / 1000.0)
    }

    /** Serves bytes at a path, e.g. putFile("/assets/json/version.json", json.toByteArray()). */
    fun putFile(path: String, bytes: ByteArray) = synchronized(lock) { files[path] = bytes }
    fun putText(path: String, text: String) = putFile(path, text.toByteArray())

    fun account(username: String): Account? = synchronized(lock) { accounts.firstOrNull { it.username == username } }
    fun devices(): List<JsonObject> = synchronized(lock) { devices.toList() }
    fun reviews(): List<Review> = synchronized(lock) { reviews.toList() }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            requests.add("${ex.requestMethod} $path")
            when {
                path.endsWith("/catalog/api.php") -> catalogApi(ex)
                path.endsWith("/catalog/last_updated") -> send(ex, 200, lastUpdated.toString().toByteArray(), "text/plain")
                path.endsWith("/catalog/metadata.zip") -> send(ex, 200, metadataZip(), "application/zip")
                path.endsWith("/app/games.html") -> send(ex, 200, hubPage().toByteArray(), "text/html; charset=utf-8")
                path.endsWith("/api/user/verify") -> hubVerify(ex)
                path.endsWith("/api/device/add") -> hubDeviceAdd(ex)
                else -> staticOrImage(ex, path)
            }
        } catch (e: Exception) {
            send(ex, 500, (e.message ?: e.toString()).toByteArray(), "text/plain")
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
        ex.close()
    }

    private fun sendJson(ex: HttpExchange, json: JsonElement) =
        send(ex, 200, json.toString().toByteArray(), "application/json; charset=utf-8")

    private fun staticOrImage(ex: HttpExchange, path: String) {
        val stored = synchronized(lock) { files[path] }
        val onDisk = wwwDir?.let { File(it, path.trimStart('/')) }
            ?.takeIf { it.isFile && it.canonicalPath.startsWith(wwwDir.canonicalPath) }
        when {
            stored != null -> send(ex, 200, stored, typeOf(path))
            onDisk != null -> send(ex, 200, onDisk.readBytes(), typeOf(path))
            // Game images, runtime icons and avatars are drawn from their name.
            path.contains("/images/") || path.contains("/img/") || path.endsWith("/png") ->
                send(ex, 200, png(path + (ex.requestURI.rawQuery ?: "")), "image/png")
            else -> send(ex, 404, "Not found".toByteArray(), "text/plain")
        }
    }

    private fun typeOf(path: String) = when (path.substringAfterLast('.', "")) {
        "json" -> "application/json"
        "html" -> "text/html"
        "png" -> "image/png"
        "apk" -> "application/vnd.android.package-archive"
        else -> "application/octet-stream"
    }

    // ---- Catalog API: multipart POST with a "func" field; {"status":"OK","data":...} ----

    private fun catalogApi(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return send(ex, 405, "POST only".toByteArray(), "text/plain")
        val form = parseMultipart(ex.requestHeaders.getFirst("Content-Type") ?: "", ex.requestBody.readBytes())
        val reply: Pair<String, JsonElement?> = synchronized(lock) {
            when (form["func"]) {
                "signup" -> signup(form)
                "signin" -> signin(form)
                "get_user" -> userByKey(form["authkey"])?.let { "OK" to userJson(it) } ?: ("Invalid auth key." to null)
                "get_game" -> getGame(form)
                "get_review" -> "OK" to getReviews(form)
                "add_review" -> addReview(form)
                else -> "Unknown function." to null
            }
        }
        sendJson(ex, buildJsonObject {
            put("status", reply.first)
            reply.second?.let { put("data", it) }
        })
    }

    private fun hash(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }

    private fun token(): String = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun userJson(a: Account) = buildJsonObject {
        put("id", a.id); put("username", a.username); put("email", a.email); put("authkey", a.authkey)
    }

    private fun userByKey(key: String?): Account? = accounts.firstOrNull { key != null && it.authkey == key }

    private fun signup(form: Map<String, String>): Pair<String, JsonElement?> {
        val username = form["username"]?.trim().orEmpty()
        val password = form["password"].orEmpty()
        val email = form["email"]?.trim().orEmpty()
        return when {
            username.length < 3 -> "Username must be at least 3 characters." to null
            password.length < 6 -> "Password must be at least 6 characters." to null
            !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email) -> "Invalid email address." to null
            accounts.any { it.username.equals(username, true) } -> "Username is already taken." to null
            accounts.any { it.email.equals(email, true) } -> "Email is already registered." to null
            else -> {
                val salt = token()
                accounts.add(Account(accounts.size + 1, username, email, salt, hash(salt, password), token(), token()))
                "OK" to JsonPrimitive(true)
            }
        }
    }

    private fun signin(form: Map<String, String>): Pair<String, JsonElement?> {
        val a = accounts.firstOrNull { it.username == form["username"] }
        return if (a == null || a.passwordHash != hash(a.salt, form["password"].orEmpty())) {
            "Wrong username or password." to null
        } else "OK" to userJson(a)
    }

    private fun ratingOf(id: String): Double =
        reviews.filter { it.game == id }.map { it.rating }.takeIf { it.isNotEmpty() }?.average() ?: 0.0

    private fun getGame(form: Map<String, String>): Pair<String, JsonElement?> {
        val g = games[form["id"]] ?: return "Game not found." to null
        g.views++
        return "OK" to buildJsonObject {
            put("id", g.id); put("title", g.title); put("version", g.version)
            put("tags", g.tags.joinToString(";")); put("developer", g.developer)
            put("prefixes", g.prefixes.joinToString(";")); put("views", g.views)
            put("rating", ratingOf(g.id)); put("cover", g.cover); put("screens", g.screens.joinToString(";"))
            put("description", g.description); put("links", g.links.joinToString(";"))
            put("suggested", if (g.suggested) 1 else 0)
        }
    }

    private fun reviewJson(r: Review) = buildJsonObject {
        put("id", r.id); put("game", r.game); put("user", r.user); put("review", r.review); put("rating", r.rating)
    }

    private fun getReviews(form: Map<String, String>): JsonArray = buildJsonArray {
        reviews.filter { r ->
            (form["id"] == null || form["id"] == r.id.toString()) &&
                (form["game"] == null || form["game"] == r.game) &&
                (form["user"] == null || form["user"] == r.user.toString())
        }.forEach { add(reviewJson(it)) }
    }

    /** Adds or replaces the user's review of a game; with an id and no game it deletes that review. */
    private fun addReview(form: Map<String, String>): Pair<String, JsonElement?> {
        val user = userByKey(form["authkey"]) ?: return "Invalid auth key." to null
        val game = form["game"]
        if (game == null) {
            val id = form["id"]?.toIntOrNull() ?: return "Missing game." to null
            val r = reviews.firstOrNull { it.id == id } ?: return "Review not found." to null
            if (r.user != user.id) return "Not your review." to null
            reviews.remove(r)
            return "OK" to JsonPrimitive(true)
        }
        if (!games.containsKey(game)) return "Game not found." to null
        val rating = form["rating"]?.toDoubleOrNull()
        if (rating == null || rating < 0 || rating > 5) return "Rating must be between 0 and 5." to null
        val text = form["review"].orEmpty()
        val existing = reviews.firstOrNull { it.game == game && it.user == user.id }
        if (existing != null) {
            existing.review = text; existing.rating = rating
        } else {
            reviews.add(Review(nextReviewId++, game, user.id, text, rating))
        }
        lastUpdated = maxOf(lastUpdated + 1, System.currentTimeMillis() / 1000.0)
        return "OK" to JsonPrimitive(true)
    }

    // ---- Catalog metadata: a zip holding games.json, one entry per game ----

    private fun metadataZip(): ByteArray {
        val list = synchronized(lock) {
            buildJsonArray {
                games.values.forEach { g ->
                    add(buildJsonObject {
                        put("id", g.id); put("title", g.title); put("version", g.version)
                        put("developer", g.developer); put("tags", g.tags.joinToString(";"))
                        put("prefixes", g.prefixes.joinToString(";")); put("views", g.views)
                        put("rating", ratingOf(g.id)); put("cover", g.cover)
                        put("suggested", if (g.suggested) 1 else 0); put("date", g.date)
                        put("links", JsonArray(g.links.map { buildJsonObject { put("url", it) } }).toString())
                        put("frating", ratingOf(g.id)); put("flikes", g.likes); put("fviews", g.views.toLong())
                    })
                }
            }
        }
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("games.json"))
            zip.write(list.toString().toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    // ---- Hub ----

    private fun hubPage(): String = synchronized(lock) {
        val rows = games.values.joinToString("\n") { g ->
            "<li><a href=\"games.html?id=${esc(g.id)}\">${esc(g.title)}</a> ${esc(g.version)}</li>"
        }
        "<!DOCTYPE html><html><head><title>Games</title></head><body><h1>Games</h1><ul>\n$rows\n</ul></body></html>"
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun jsonBody(ex: HttpExchange): JsonObject? =
        try { Json.parseToJsonElement(String(ex.requestBody.readBytes())).jsonObject } catch (e: Exception) { null }

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

    private fun hubReply(ex: HttpExchange, error: String?) =
        sendJson(ex, buildJsonObject { put("error", error?.let { JsonPrimitive(it) } ?: JsonNull) })

    private fun hubVerify(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return send(ex, 405, "POST only".toByteArray(), "text/plain")
        val body = jsonBody(ex) ?: return hubReply(ex, "Malformed request.")
        val error = synchronized(lock) {
            val a = accounts.firstOrNull { it.verifyToken == body.str("token") }
            when {
                a == null -> "Invalid token."
                body.str("device_id").isNullOrBlank() -> "Missing device id."
                else -> { a.verified = true; null }
            }
        }
        hubReply(ex, error)
    }

    private fun hubDeviceAdd(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return send(ex, 405, "POST only".toByteArray(), "text/plain")
        val body = jsonBody(ex) ?: return hubReply(ex, "Malformed request.")
        val error = synchronized(lock) {
            val key = body.str("user_key")
            val a = accounts.firstOrNull { it.verifyToken == key || it.authkey == key }
            when {
                a == null -> "Invalid user key."
                !a.verified -> "Account is not verified."
                else -> {
                    devices.removeAll { it.str("android_id") == body.str("android_id") && it["user"] == JsonPrimitive(a.id) }
                    devices.add(JsonObject(body + ("user" to JsonPrimitive(a.id))))
                    null
                }
            }
        }
        hubReply(ex, error)
    }

    companion object {
        /** Parses a multipart/form-data body into its text fields. */
        fun parseMultipart(contentType: String, body: ByteArray): Map<String, String> {
            val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1) ?: return emptyMap()
            val text = String(body, Charsets.ISO_8859_1)
            val fields = LinkedHashMap<String, String>()
            for (part in text.split("--$boundary")) {
                val headerEnd = part.indexOf("\r\n\r\n")
                if (headerEnd < 0) continue
                val headers = part.substring(0, headerEnd)
                val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
                val value = part.substring(headerEnd + 4).removeSuffix("\r\n")
                fields[name] = String(value.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
            return fields
        }

        fun gameFrom(o: JsonObject): Game {
            fun s(k: String) = (o[k] as? JsonPrimitive)?.contentOrNull ?: ""
            fun l(k: String) = (o[k] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()
            return Game(
                s("id"), s("title"), s("version"), s("developer"), l("tags"), l("prefixes"),
                s("cover").ifBlank { "images/${s("id")}/cover.png" }, l("screens"), s("description"), l("links"),
                (o["suggested"] as? JsonPrimitive)?.contentOrNull == "true",
                (o["date"] as? JsonPrimitive)?.contentOrNull?.toLongOrNull() ?: System.currentTimeMillis(),
                (o["views"] as? JsonPrimitive)?.intOrNull ?: 0,
                (o["likes"] as? JsonPrimitive)?.contentOrNull?.toLongOrNull() ?: 0,
            )
        }

        /** A 32x32 PNG in one colour taken from the name, so each name gets its own image. */
        fun png(name: String): ByteArray {
            val h = name.hashCode()
            val size = 32
            val raw = ByteArrayOutputStream()
            repeat(size) {
                raw.write(0)
                repeat(size) { raw.write(h shr 16 and 0xff); raw.write(h shr 8 and 0xff); raw.write(h and 0xff) }
            }
            val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
            val idat = ByteArrayOutputStream()
            val buf = ByteArray(4096)
            while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf))
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            fun chunk(type: String, data: ByteArray) {
                val len = data.size
                out.write(byteArrayOf((len ushr 24).toByte(), (len ushr 16).toByte(), (len ushr 8).toByte(), len.toByte()))
                val td = type.toByteArray() + data
                out.write(td)
                val crc = CRC32().apply { update(td) }.value.toInt()
                out.write(byteArrayOf((crc ushr 24).toByte(), (crc ushr 16).toByte(), (crc ushr 8).toByte(), crc.toByte()))
            }
            chunk("IHDR", byteArrayOf(0, 0, 0, size.toByte(), 0, 0, 0, size.toByte(), 8, 2, 0, 0, 0))
            chunk("IDAT", idat.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }
    }
}

fun main(args: Array<String>) {
    val server = StandInServer(args.getOrNull(0)?.toInt() ?: 8080, "127.0.0.1", args.getOrNull(1)?.let { File(it) }).start()
    println("Stand-in server on ${server.baseUrl}; set the app setting serverAddress to it.")
    Thread.currentThread().join()
}
