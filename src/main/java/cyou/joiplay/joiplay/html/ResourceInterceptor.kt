/*
 * Turns URLs requested by a WebView-hosted game into WebResourceResponse objects. It maps each URL
 * to a path under the game folder and rejects anything that normalizes outside it. The file is
 * then read from package.nw, from disk, from a path index or from bundled assets. Text files go
 * through patcher.patchStream before they are served. Two entry points share this state:
 * openResource (package, disk, index) and resolveResponse, which also blanks scripts, rewrites
 * plugins.js and serves placeholders. The init blocks load patch definitions and open package.nw;
 * fileIndex only gets hits after cacheFiles has filled it.
 */
package cyou.joiplay.joiplay.html

import android.app.Activity
import android.os.Environment
import android.util.Log
import android.webkit.WebResourceResponse
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.models.MVPlugin
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.logUtilsLog4
import cyou.joiplay.joiplay.utilities.UrlDecoder
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import net.lingala.zip4j.ZipFile
import org.json.JSONArray
import org.json.JSONObject

/**
 * folder is the game root: every resolved path must normalize to a location under it, and it
 * replaces the local server prefix in request URLs. engineType is compared only against "rpgmmv"
 * and "rpgmmz".
 */
class ResourceInterceptor(
    val activity: Activity,
    val folder: String,
    val engineType: String
) {
    /**
     * Gets the same three constructor values; both init blocks below feed patch definitions into
     * it before any request is served.
     */
    val patcher = HtmlPatcher(activity, folder, engineType)
    /**
     * While null, cacheFiles and resolveResponse write no log entries; openResource logs through
     * Log.d whatever this holds.
     */
    var logFile: File? = null
    /**
     * Maps normalizePath keys to real absolute paths. Lookups use FileUtils.getSearchKey, so a hit
     * depends on that key having the same form normalizePath writes.
     */
    val fileIndex = mutableMapOf<String, String>()
    /**
     * Filled by cacheFiles with every .js file whose path contains node_modules, keyed by the
     * lowercased absolute path.
     */
    val scriptIndex = mutableMapOf<String, String>()
    /**
     * Gates JoiMV for "rpgmmv" and CopyText for both engines when plugins.js is rewritten; JoiMZ
     * for "rpgmmz" ignores it.
     */
    val joiPluginEnabled = true
    /**
     * When true, Cheat_Menu is injected into plugins.js for both engine types.
     */
    var cheatMenuEnabled = true
    /**
     * Adds CopyText to plugins.js only when joiPluginEnabled is also true.
     */
    var copyTextEnabled = false
    /**
     * When true, every served page gets the node_wrapper script tags inserted before its closing
     * head tag.
     */
    var nodeWrapperEnabled = false
    /**
     * Required by openPixiAsset; if false, no pixi5 asset replaces any file.
     */
    var pixiEnabled = false
    /**
     * Content markers; a script containing any of these is served empty.
     */
    val khasMarkers = listOf("Khas.Core = {};", "Khas.Graphics = {};", "Khas.Lighting = {};")

    /**
     * Script file names (lowercase) that are served empty.
     */
    val blankScriptNames = listOf(
        "archeia_steamworks.js",
        "khascore.js",
        "khasgraphics.js",
        "khasadvancedlighting.js",
        "khasultralighting.js",
        "clipboard_llule.js",
        "consoletrace.js",
        "savesinlocaldata.js",
        "aetherflow_preloadeverythingx.js",
        "aetherflow_preloadeverything.js",
        "aries003_weathercontrol.js",
        "_devtools.js",
        "srd_preloadercore.js",
        "greenworks.js",
    )

    // Served as PluginOverrides.js, and as PluginOverridesMZ.js, the plugin MZ games get
    val patchScript = "!function(){let e=PluginManager._scripts;if(e.includes(\"KMS_Minimap\"))try{let e=SceneManager.changeScene;SceneManager.changeScene=function(){e.call(this);try{SceneManager._scene.children[0]._minimap.children.filter(e=>e.updateBlink).forEach(e=>e.updateBlink=function(){})}catch(e){}}}catch(e){console.log(e.stack)}if(e.includes(\"DKTools\"))try{DKTools.IO.isLocalMode=(()=>!0)}catch(e){console.log(e.stack)}if(e.includes(\"FTKR_GDM_WindowEditor\"))try{Window_Base.prototype.spacing=function(){return 12}}catch(e){console.log(e.stack)}if(e.includes(\"MPP_MessageEX\"))try{MPP.Window_MessageName.prototype.resetTextColor=function(){this.changeTextColor(this.textColor(this._colorIndex||0))}}catch(e){console.log(e.stack)}}();"

    companion object {
        /**
         * Text outside the outermost brackets is dropped, so "var $plugins =\n[{...}];" parses as
         * "[{...}]". Missing name, status, description or parameters keys make the JSON getters
         * throw, and resolveResponse then serves the untouched file.
         */
        fun readPlugins(file: File): ArrayList<MVPlugin> {
            var text = ""
            // map is used only for its side effect. Kept lines are joined with no separator, and
            // any line starting with "//" is dropped even if it sits inside the array.
            file.readLines().map { if (!it.startsWith("//")) text += it }
            // With no "[" in the text, indexOf gives -1 and substring throws, which callers treat
            // as an unreadable plugin list.
            text = text.substring(text.indexOf("["), text.lastIndexOf("]") + 1)

            val json = JSONArray(text)
            val plugins = ArrayList<MVPlugin>()

            for (i in 0 until json.length()) {
                val pObj = json.getJSONObject(i)
                plugins.add(
                    MVPlugin(
                        pObj.getString("name"),
                        pObj.getBoolean("status"),
                        pObj.getString("description"),
                        pObj.getJSONObject("parameters")
                    )
                )
            }

            return plugins
        }

        /**
         * Builds a lookup key from a file's absolute path: lowercased, without the
         * file extension and without special characters.
         */
        fun normalizePath(file: File): String {
            // For "/g/www/img/Actor1-A.PNG", ext is "png" and the key becomes
            // "/g/www/img/actor1a". Files that differ only in extension, case or the stripped
            // characters share one key.
            val ext = file.extension.lowercase()
            val absPath = file.absolutePath.lowercase()
            return absPath.removeSuffix(".$ext")
                .replace("$", "")
                .replace("%", "")
                .replace("&", "")
                .replace("+", "")
                .replace("^", "")
                .replace("\"", "")
                .replace("'", "")
                .replace("#","")
                .replace("-", "")
                .replace("!", "")
                .replace("{", "")
                .replace("}", "")
                .replace("[", "")
                .replace("]", "")
                .replace("(", "")
                .replace(")", "")
                .replace("?", "")
        }

        /**
         * Keeps list order, so injected plugins load where they were inserted. The "$" is escaped
         * so the output begins with "var $plugins = " and a CRLF, followed by 4-space indented
         * JSON and ";".
         */
        fun serializePlugins(plugins: ArrayList<MVPlugin>): String {
            val array = JSONArray()
            for (p in plugins) {
                val obj = JSONObject()
                obj.put("name", p.name)
                obj.put("status", p.status)
                obj.put("description", p.description)
                obj.put("parameters", p.parameters)
                array.put(obj)
            }
            return "var \$plugins = \r\n" + array.toString(4) + ";"
        }
    }

    /**
     * Uses a patches.json under external storage when it exists, else the bundled asset. If
     * opening or loading either one throws, the catch loads the bundled asset again.
     */
    init {
        // Load patch definitions
        try {
            val urlFile = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + "JoiPlay/patches.json")
            val stream = if (urlFile.exists()) {
                FileInputStream(urlFile)
            } else {
                activity.assets.open("patches.json")
            }
            patcher.loadPatches(stream)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                val stream = activity.assets.open("patches.json")
                patcher.loadPatches(stream)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }

        // Load local patches
        try {
            // Uses patcher.gameFolder, not folder. Game-specific patches are loaded in a second
            // loadPatches call, after the global set.
            val localFile = File(patcher.gameFolder + "/patches.json")
            if (localFile.exists()) {
                Log.d("Patcher", "Reading local patches")
                patcher.loadPatches(FileInputStream(localFile))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Must be declared before the init block that assigns it: Kotlin runs initializers in source
     * order, so moving this line below that block would reset it to null.
     */
    var packageZip: ZipFile? = null

    /**
     * walkTopDown visits the root and its directories too, so the count includes them and
     * directories also get keys. A later file with the same key overwrites an earlier one. If the
     * walk throws, the entries added so far stay.
     */
    fun cacheFiles(folder: File) {
        try {
            var count = 0
            folder.walkTopDown().forEach { file ->
                count++
                val uri = normalizePath(file)
                fileIndex[uri] = file.absolutePath

                val lower = file.absolutePath.lowercase()
                // The test is on the lowercased path, so "Node_Modules/X.JS" also qualifies.
                if (lower.contains("node_modules") && lower.endsWith(".js")) {
                    scriptIndex[lower] = file.absolutePath
                }
            }
            logFile?.let { activity.logUtilsLog4(it, count.toString() + " paths are cached.") }
        } catch (e: Exception) {
            logFile?.let { activity.logUtilsLog4(it, "cacheFiles : " + Log.getStackTraceString(e)) }
        }
    }

    fun isKnownExtension(ext: String): Boolean {
        // Case-insensitive, so "JS" and "Json" count as text to patch.
        return ext.lowercase() in knownExtensions
    }

    private fun isInsideFolder(file: File): Boolean {
        // normalize collapses ".." before the check, so "/g/www/../../etc/x" becomes "/etc/x" and
        // is rejected. File.startsWith compares whole path components, so "/games/ab2" is not
        // inside "/games/ab".
        val base = File(folder).absoluteFile.normalize()
        return file.absoluteFile.normalize().startsWith(base)
    }


    init {
        val packageFile = File("$folder/package.nw")
        if (packageFile.exists()) {
            // Only opened when package.nw exists; openResource reads from it first and falls back
            // to disk when it is null.
            packageZip = ZipFile(packageFile)
        }
    }

    // UMD wrapper lines removed from pixi-tilemap.js
    val pixiWrappers = listOf(
        "typeof exports === 'object' && typeof module !== 'undefined' ? factory(exports, require('@pixi/display'), require('@pixi/core'), require('@pixi/constants'), require('@pixi/math'), require('@pixi/graphics'), require('@pixi/sprite')) :",
        "typeof define === 'function' && define.amd ? define(['exports', '@pixi/display', '@pixi/core', '@pixi/constants', '@pixi/math', '@pixi/graphics', '@pixi/sprite'], factory) :"
    )

    // Extensions of text files that are passed through the patcher
    val knownExtensions = listOf("js", "html", "css", "ks", "tjs", "json", "txt", "xml", "yaml")

    /**
     * Opens the bundled replacement from assets/pixi5/ for a known RPG Maker MV file.
     * Returns null unless the replacement is enabled for an "rpgmmv" game and the path
     * ends with one of the known files.
     */
    fun openPixiAsset(absPath: String): InputStream? {
        // The "rpgmmz" engine and every other engine type always get null here.
        if (!pixiEnabled || engineType != "rpgmmv") return null

        val targetPaths = listOf(
            "index.html",
            "js/main.js",
            "js/rpg_core.js",
            "js/rpg_managers.js",
            "js/rpg_objects.js",
            "js/rpg_scenes.js",
            "js/rpg_sprites.js",
            "js/rpg_windows.js",
            "js/libs/iphone-inline-video.browser.js",
            "js/libs/lz-string.js",
            "js/libs/pixi.js",
            "js/libs/pixi-fps.js",
            "js/libs/pixi-picture.js",
            "js/libs/pixi-tilemap.js"
        )
        // Matching is by suffix in list order: "/g/www/js/libs/pixi.js" opens
        // "pixi5/js/libs/pixi.js". Any file whose path merely ends with "index.html" matches as
        // well.
        for (target in targetPaths) {
            if (absPath.endsWith(target)) {
                return activity.assets.open("pixi5/$target")
            }
        }
        return null
    }

    // Always returns null
    fun reportUnhandled(absPath: String): InputStream? {
        // Returns null so the elvis chains in resolveResponse fall through to the file on disk.
        return null
    }

    /**
     * This function loads the requested resource.
     * There are 3 steps:
     * 1. Try reading the file from package.nw, if present.
     * 2. Try reading the file from its location.
     * 3. Try getting the file from the index using the key generated from the path.
     */
    fun openResource(url: String): WebResourceResponse? {
        // Requests 8L * 1024 * 1024 = 8388608 bytes from FileUtils.gcUntilMemoryAvailable before
        // each response is built.
        FileUtils.gcUntilMemoryAvailable(8L * 1024 * 1024)
        var fixedUrl = UrlDecoder.decodeUrl(url)
        if (fixedUrl.startsWith("http")) {
            if (fixedUrl.contains(folder)) fixedUrl = folder + fixedUrl.split(folder).last()
        }
        if (fixedUrl.startsWith("http")) {
            if (fixedUrl.contains(File(folder).parent ?: "")) {
                fixedUrl = folder + fixedUrl.split(File(folder).parent ?: "").last()
            }
        }
        // Decodes a second time, then maps the local server prefix to folder and collapses "//"
        // once per pair, so "a///b" still ends up as "a//b".
        fixedUrl = UrlDecoder.decodeUrl(fixedUrl)
            .replace("file://", "")
            .replace("http://127.0.0.1:4263", folder)
            .replace("\\", "/")
            .replace("//", "/")
        val htmlFile = File(fixedUrl)
        // Nothing outside the game folder is served; the caller gets null.
        if (!isInsideFolder(htmlFile)) {
            Log.d("Construct", "Path outside game folder: $fixedUrl")
            return null
        }

        // Path relative to the local server root, used for package.nw lookups
        val decodedUrl = UrlDecoder.decodeUrl(url)
        // Entry name inside package.nw. For URLs without the local server prefix, the whole
        // decoded URL is used, so such lookups only hit an entry with exactly that name.
        val cleanUrl = if (decodedUrl.contains("http://127.0.0.1:4263/")) {
            decodedUrl.replace("http://127.0.0.1:4263/", "")
        } else {
            decodedUrl
        }

        val searchKey = FileUtils.getSearchKey(htmlFile)

        // Read from package.nw
        if (packageZip != null) {
            var inputStream: InputStream?
            try {
                // getFileHeader gives null for a missing entry. Read errors are logged and also
                // give null, so the disk lookup below runs.
                val fileHeader = packageZip!!.getFileHeader(cleanUrl)
                inputStream = if (fileHeader != null) packageZip!!.getInputStream(fileHeader) else null
            } catch (e: Exception) {
                Log.d("readFromPackage", "Could not read $cleanUrl")
                inputStream = null
                e.printStackTrace()
            }
            if (inputStream != null) {
                val mimeType = FileUtils.getMimeType(htmlFile)
                // Text extensions are patched; anything else, such as images, is streamed raw.
                val stream = if (isKnownExtension(htmlFile.extension)) {
                    patcher.patchStream(inputStream)
                } else {
                    inputStream
                }
                return WebResourceResponse(mimeType, "UTF-8", stream)
            }
        }

        // Disk beats the index: the index is consulted only when the exact path is missing, for
        // example when case or special characters differ.
        if (htmlFile.exists()) {
            val mimeType = FileUtils.getMimeType(htmlFile)
            val stream = if (isKnownExtension(htmlFile.extension)) {
                patcher.patchStream(FileInputStream(htmlFile))
            } else {
                FileInputStream(htmlFile)
            }
            return WebResourceResponse(mimeType, "UTF-8", stream)
        } else if (fileIndex.containsKey(searchKey)) {
            // The MIME type comes from the requested name, not from the indexed file that is
            // actually served.
            val mimeType = FileUtils.getMimeType(htmlFile)
            val stream = if (isKnownExtension(htmlFile.extension)) {
                patcher.patchStream(FileInputStream(File(fileIndex[searchKey]!!)))
            } else {
                FileInputStream(File(fileIndex[searchKey]!!))
            }
            return WebResourceResponse(mimeType, "UTF-8", stream)
        }

        Log.d("Construct", "File not found: $cleanUrl")

        return null
    }

    /**
     * This function acts as a proxy. It blanks out known scripts, serves node
     * modules, injects plugins and overrides, patches text files, falls back to the
     * file index, and finally serves placeholders or files from assets.
     */
    fun resolveResponse(url: String): WebResourceResponse? {
        // Uses the same 8 MiB request as openResource.
        FileUtils.gcUntilMemoryAvailable(8L * 1024 * 1024)

        var fixedUrl = UrlDecoder.decodeUrl(url)
        if (fixedUrl.startsWith("http")) {
            if (fixedUrl.contains(folder)) fixedUrl = folder + fixedUrl.split(folder).last()
        }
        if (fixedUrl.startsWith("http")) {
            if (fixedUrl.contains(File(folder).parent ?: "")) {
                fixedUrl = folder + fixedUrl.split(File(folder).parent ?: "").last()
            }
        }
        // filePath is the filesystem path; fixedUrl stays URL-shaped because the query and video
        // branches below recurse with it.
        val filePath = UrlDecoder.decodeUrl(fixedUrl)
            .replace("file://", "")
            .replace("http://127.0.0.1:4263", folder)
            .replace("\\", "/")
            .replace("//", "/")
        val htmlFile = File(filePath)
        if (!isInsideFolder(htmlFile)) {
            logFile?.let { activity.logUtilsLog4(it, "Path outside game folder : $filePath") }
            return null
        }

        // Path relative to the local server root
        var relativeUrl = UrlDecoder.decodeUrl(url).replace("http://127.0.0.1:4263/", "")

        // Normalize path: strip leading "www/" if present
        if (relativeUrl.startsWith("www/")) {
            relativeUrl = relativeUrl.removePrefix("www/")
        }

        // Asset path used as the last fallback; prefixed with "html/" unless it already starts with "html"
        val assetLibPath = if (!relativeUrl.startsWith("html")) "html/$relativeUrl" else relativeUrl


        // Lookup key for fileIndex, taken from the requested path whether or not the file exists.
        val searchKey = FileUtils.getSearchKey(htmlFile)

        // Scripts containing a known marker or listed by name are served empty
        if (htmlFile.extension == "js") {
            try {
                val content = htmlFile.readText()
                // Content markers are checked first, so a matching script is blanked whatever its
                // name; a read of the whole file is done for every existing .js request.
                if (khasMarkers.any { content.contains(it) }) {
                    val mimeType = FileUtils.getMimeType(htmlFile)
                    val blankStream = ByteArrayInputStream("".toByteArray())
                    return WebResourceResponse(mimeType, "UTF-8", blankStream)
                }
                // Check if the filename is in the blank scripts list
                if (htmlFile.name.lowercase(Locale.getDefault()) in blankScriptNames) {
                    val mimeType = FileUtils.getMimeType(htmlFile)
                    val blankStream = ByteArrayInputStream("".toByteArray())
                    return WebResourceResponse(mimeType, "UTF-8", blankStream)
                }
            } catch (e: Exception) {
                // If reading fails, continue with normal processing
            }
        }

        // Resolve requests with a query string without it; small PNG results are replaced with a placeholder
        if (fixedUrl.contains("?")) {
            val cleanUrl = fixedUrl.split("?").first()
            val response = resolveResponse(cleanUrl)
            val available = if (response != null && response.data != null) {
                response.data!!.available()
            } else {
                0
            }
            return if (cleanUrl.endsWith(".png") && available < 1024) {
                response?.data?.close()
                WebResourceResponse(FileUtils.getMimeType(htmlFile), "UTF-8", JoiPlay.appContext!!.assets.open("rpgm/null.png"))
            } else {
                response
            }
        }


        // Path below the game folder, such as "/www/js/main.js", used by the node branch.
        val nodePath = htmlFile.absolutePath.removePrefix(File(folder).absolutePath)
        return when {
            // Matches "node" anywhere in the path below the game folder, not only node_modules, and runs before
            // every other branch. Such paths get the bundled copy first and are never patched.
            // Example: ".../www/node_wrapper/node.js" maps to the asset
            // "html/node_wrapper/node.js".
            nodePath.contains("node") -> {
                // Cuts from the first "node", so "/www/js/nodex.js" maps to the asset
                // "html/nodex.js".
                val relPath = "html/" + nodePath.substring(nodePath.indexOf("node")).replace("//", "/")
                try {
                    val mimeType = FileUtils.getMimeType(htmlFile)
                    val stream = activity.assets.open(relPath)
                    WebResourceResponse(mimeType, "UTF-8", stream)
                } catch (_: Exception) {
                    // If the asset is missing, the file is tried on disk and then through the
                    // index, both unpatched. When both fail, the response is a 404 with an empty
                    // body and Content-Length 0.
                    val key = FileUtils.getSearchKey(htmlFile)

                    if (htmlFile.exists()) {
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        val stream = FileInputStream(htmlFile)
                        WebResourceResponse(mimeType, "UTF-8", stream)
                    } else if (fileIndex.containsKey(key)) {
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        val stream = FileInputStream(File(fileIndex[key]!!))
                        WebResourceResponse(mimeType, "UTF-8", stream)
                    } else {
                        // Resource not found — return a 404 response
                        val headers = mutableMapOf("Content-Length" to "0")
                        val emptyStream = ByteArrayInputStream("".toByteArray())
                        WebResourceResponse("text/html", "UTF-8", 404, "Resource not found.", headers, emptyStream)
                    }
                }
            }

            // Both names get patchScript from memory, whether or not such a file exists.
            // PluginOverridesMZ is the entry appended to plugins.js for "rpgmmz".
            htmlFile.name == "PluginOverrides.js" || htmlFile.name == "PluginOverridesMZ.js" -> {
                val mimeType = FileUtils.getMimeType(htmlFile)
                val stream = patcher.patchStream(ByteArrayInputStream(patchScript.toByteArray()))
                WebResourceResponse(mimeType, "UTF-8", stream)
            }

            // The bundled copy always replaces any tyrano_player.js the game has.
            htmlFile.name == "tyrano_player.js" -> {
                val mimeType = FileUtils.getMimeType(htmlFile)
                val stream = patcher.patchStream(activity.assets.open("tyrano_player.js"))
                WebResourceResponse(mimeType, "UTF-8", stream)
            }

            // Never read from disk: the pixi5 copy when openPixiAsset allows it, otherwise an
            // empty script.
            htmlFile.name == "pixi-fps.js" -> {
                val mimeType = FileUtils.getMimeType(htmlFile)
                val content = openPixiAsset(htmlFile.absolutePath) ?: ByteArrayInputStream("".toByteArray())
                val stream = patcher.patchStream(content)
                WebResourceResponse(mimeType, "UTF-8", stream)
            }

            // Only existing files reach this inner when; its branches are tested in order, so the
            // specific names must stay ahead of the generic js branch.
            htmlFile.exists() -> {
                when {
                    // The whole script is read into memory and each wrapper line is removed only
                    // on an exact text match; otherwise the text is patched unchanged.
                    htmlFile.absolutePath.endsWith("pixi-tilemap.js") -> {
                        var content = openPixiAsset(htmlFile.absolutePath)
                            ?: reportUnhandled(htmlFile.absolutePath)
                            ?: FileInputStream(htmlFile)
                        var jsText = InputStreamReader(content).use { it.readText() }
                        for (wrapper in pixiWrappers) {
                            jsText = jsText.replace(wrapper, "")
                        }
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        val stream = patcher.patchStream(ByteArrayInputStream(jsText.toByteArray()))
                        WebResourceResponse(mimeType, "UTF-8", stream)
                    }

                    // Matches any path containing "plugins.js", "myplugins.js" included. If
                    // parsing fails, the original file is served patched.
                    htmlFile.absolutePath.contains("plugins.js") -> {
                        val plugins: ArrayList<MVPlugin> = try {
                            readPlugins(htmlFile)
                        } catch (e: Exception) {
                            val mimeType = FileUtils.getMimeType(htmlFile)
                            val stream = patcher.patchStream(FileInputStream(htmlFile))
                            return WebResourceResponse(mimeType, "UTF-8", stream)
                        }

                        // these will be injected at the beginning of plugins.js
                        val preLoadPluginList = ArrayList<MVPlugin>()

                        // these will be injected at the end of plugins.js
                        val postLoadPluginList = ArrayList<MVPlugin>()

                        // For "rpgmmv", the order is JoiMV, Cheat_Menu, CopyText, each subject to
                        // its flag. For other engine types nothing is injected, but the list is
                        // still re-serialized.
                        if (engineType == "rpgmmv") {
                            if (joiPluginEnabled) {
                                preLoadPluginList.add(MVPlugin("JoiMV", true, "Replace StorageManager functions with JoiPlayer functions", JSONObject()))
                            }
                            if (cheatMenuEnabled) {
                                preLoadPluginList.add(MVPlugin("Cheat_Menu", true, "Cheat Menu", JSONObject()))
                            }
                            if (copyTextEnabled) {
                                if (joiPluginEnabled) {
                                    preLoadPluginList.add(MVPlugin("CopyText", true, "Copy texts from windows", JSONObject()))
                                }
                            }
                        } else if (engineType == "rpgmmz") {
                            preLoadPluginList.add(MVPlugin("JoiMZ", true, "Replace StorageManager functions with JoiPlayer functions", JSONObject()))

                            if (cheatMenuEnabled) {
                                preLoadPluginList.add(MVPlugin("Cheat_Menu", true, "Cheat Menu", JSONObject()))
                            }
                            if (copyTextEnabled) {
                                if (joiPluginEnabled) {
                                    preLoadPluginList.add(MVPlugin("CopyText", true, "Copy texts from windows", JSONObject()))
                                }
                            }

                            // Appended last so it loads after every game plugin; its script
                            // request is answered by the PluginOverrides branch above.
                            postLoadPluginList.add(MVPlugin("PluginOverridesMZ", true, "Overrides for fixing common plugin bugs", JSONObject()))
                        }

                        try {
                            var isFossil = false
                            // With plugins [FOSSIL, A] and pre-load [JoiMV, Cheat_Menu], the
                            // result is [FOSSIL, JoiMV, Cheat_Menu, A]. Without FOSSIL it is
                            // [JoiMV, Cheat_Menu, A], whatever position FOSSIL holds in the list.
                            plugins.forEach { if (it.name == "FOSSIL") isFossil = true }

                            /**
                             * If a FOSSIL plugin exists, insert the patch at the second position
                             * If not, add it at the first position
                             */
                            if (isFossil) plugins.addAll(1, preLoadPluginList)
                            else plugins.addAll(0, preLoadPluginList)

                            plugins.addAll(postLoadPluginList)

                            val mimeType = FileUtils.getMimeType(htmlFile)
                            // The file is rebuilt from the parsed list, so comment lines and text
                            // around the array are replaced by serializePlugins' output before
                            // patching.
                            val stream = patcher.patchStream(ByteArrayInputStream(serializePlugins(plugins).toByteArray()))
                            return WebResourceResponse(mimeType, "UTF-8", stream)
                        } catch (e: Exception) {
                            val mimeType = FileUtils.getMimeType(htmlFile)
                            val stream = patcher.patchStream(FileInputStream(htmlFile))
                            return WebResourceResponse(mimeType, "UTF-8", stream)
                        }
                    }

                    htmlFile.extension == "js" -> {
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        // A bundled pixi5 copy wins when one matches, otherwise the file on disk;
                        // both are patched.
                        var content = openPixiAsset(htmlFile.absolutePath)
                            ?: reportUnhandled(htmlFile.absolutePath)
                            ?: FileInputStream(htmlFile)
                        val stream = patcher.patchStream(content)
                        WebResourceResponse(mimeType, "UTF-8", stream)
                    }

                    // Pages go on to the html branch below (pixi swap, node wrapper).
                    htmlFile.extension != "html" && isKnownExtension(htmlFile.extension) -> {
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        val stream = patcher.patchStream(FileInputStream(htmlFile))
                        WebResourceResponse(mimeType, "UTF-8", stream)
                    }

                    // A matching pixi5 index.html replaces the page before the optional
                    // node_wrapper tags are added.
                    htmlFile.absolutePath.endsWith("html") -> {
                        var content = openPixiAsset(htmlFile.absolutePath)
                            ?: reportUnhandled(htmlFile.absolutePath)
                            ?: FileInputStream(htmlFile)
                        var txt = InputStreamReader(content).use { it.readText() }
                        if (nodeWrapperEnabled) {
                            // replace inserts the two script tags before every "</head>" found; a
                            // page without one is served without them. Their relative URLs resolve
                            // under node_wrapper and so reach the node branch.
                            txt = txt.replace("</head>", "\n<script src=\"./node_wrapper/node.js\"></script>\n<script src=\"./node_wrapper/globals.js\"></script>\n</head>")
                            val mimeType = FileUtils.getMimeType(htmlFile)
                            val stream = patcher.patchStream(ByteArrayInputStream(txt.toByteArray()))
                            WebResourceResponse(mimeType, "UTF-8", stream)
                        } else {
                            val mimeType = FileUtils.getMimeType(htmlFile)
                            val stream = patcher.patchStream(ByteArrayInputStream(txt.toByteArray()))
                            WebResourceResponse(mimeType, "UTF-8", stream)
                        }
                    }

                    // Directories have an empty extension, so they get past the text branches and
                    // end here with an empty body.
                    htmlFile.isDirectory -> {
                        // Directory listing requests — return empty
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        val emptyStream = ByteArrayInputStream("".toByteArray())
                        WebResourceResponse(mimeType, "UTF-8", emptyStream)
                    }

                    // Checked case-insensitively; the bundled Loading.png replaces the game's
                    // file.
                    htmlFile.absolutePath.lowercase(Locale.getDefault()).contains("system/loading.png") -> {
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        val stream = JoiPlay.appContext!!.assets.open("rpgm/Loading.png")
                        WebResourceResponse(mimeType, "UTF-8", stream)
                    }

                    else -> {
                        // Serves remaining existing files, patched only for known text extensions.
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        val stream = if (isKnownExtension(htmlFile.extension)) {
                            patcher.patchStream(FileInputStream(htmlFile))
                        } else {
                            FileInputStream(htmlFile)
                        }
                        WebResourceResponse(mimeType, "UTF-8", stream)
                    }
                }
            }

            // Missing path, but a file with the same normalized key exists, such as one differing
            // in case; the MIME type still comes from the requested name.
            fileIndex.containsKey(searchKey) -> {
                val mimeType = FileUtils.getMimeType(htmlFile)
                val stream = if (isKnownExtension(htmlFile.extension)) {
                    patcher.patchStream(FileInputStream(File(fileIndex[searchKey]!!)))
                } else {
                    FileInputStream(File(fileIndex[searchKey]!!))
                }
                WebResourceResponse(mimeType, "UTF-8", stream)
            }

            htmlFile.extension == "mp4" -> {
                // A missing "movies/op.mp4" is retried as "movies/op.webm"; every ".mp4" in the
                // URL is replaced.
                resolveResponse(fixedUrl.replace(".mp4", ".webm"))
            }

            htmlFile.absolutePath.endsWith(".webm.webm") -> {
                // Strips one ".webm" and retries, so "a.webm.webm" resolves as "a.webm".
                resolveResponse(fixedUrl.removeSuffix(".webm"))
            }

            else -> {
                // Neither the file nor an index entry exists. The FileInputStream calls throw
                // unless a pixi5 asset matches, which sends control to the fallbacks in the catch.
                try {

                    // scripts and pages are always passed through the patcher
                    if (htmlFile.extension == "js" || htmlFile.extension == "html") {
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        var stream = openPixiAsset(htmlFile.absolutePath)
                            ?: reportUnhandled(htmlFile.absolutePath)
                            ?: FileInputStream(htmlFile)
                        stream = patcher.patchStream(stream)
                        WebResourceResponse(mimeType, "UTF-8", stream)
                    } else {
                        val mimeType = FileUtils.getMimeType(htmlFile)
                        val stream = if (isKnownExtension(htmlFile.extension)) {
                            patcher.patchStream(FileInputStream(htmlFile))
                        } else {
                            FileInputStream(htmlFile)
                        }
                        WebResourceResponse(mimeType, "UTF-8", stream)
                    }
                } catch (e: Exception) {
                    // When the URL had a double slash, retries with double slashes collapsed in
                    // the absolute path before any placeholder is used.
                    if (fixedUrl.contains("//")) {
                        val fixedUrl = htmlFile.absolutePath.replace("//", "/")
                        if (File(fixedUrl).exists()) {
                            val mimeType = FileUtils.getMimeType(htmlFile)
                            val stream = if (isKnownExtension(htmlFile.extension)) {
                                patcher.patchStream(FileInputStream(File(htmlFile.absolutePath.replace("//", "/"))))
                            } else {
                                FileInputStream(File(htmlFile.absolutePath.replace("//", "/")))
                            }
                            return WebResourceResponse(mimeType, "UTF-8", stream)
                        }
                    }

                    // Extension checks are case-sensitive, so "PNG" skips this branch. Missing
                    // images get the bundled null.png and missing audio null.ogg, each logged.
                    if (htmlFile.extension == "png" || htmlFile.extension == "jpg" || htmlFile.extension == "bmp" || htmlFile.extension == "jpeg"
                        || htmlFile.extension == "gif" || htmlFile.extension == "webp" || htmlFile.extension == "rpgmvp"
                    ) {
                        logFile?.let { activity.logUtilsLog4(it, "Missing file : " + htmlFile.absolutePath) }
                        WebResourceResponse(FileUtils.getMimeType(htmlFile), "UTF-8", JoiPlay.appContext!!.assets.open("rpgm/null.png"))
                    } else if (htmlFile.extension == "ogg" || htmlFile.extension == "m4a" || htmlFile.extension == "mp3"
                        || htmlFile.extension == "wav" || htmlFile.extension == "opus" || htmlFile.extension == "rpgmvo"
                    ) {
                        logFile?.let { activity.logUtilsLog4(it, "Missing file : " + htmlFile.absolutePath) }
                        WebResourceResponse(FileUtils.getMimeType(htmlFile), "UTF-8", JoiPlay.appContext!!.assets.open("rpgm/null.ogg"))
                    } else {
                        try {
                            // Last resort: the bundled copy at assetLibPath, patched for text
                            // extensions. If it is missing, the failure is logged and null is
                            // returned.
                            var stream: InputStream? = activity.assets.open(assetLibPath)
                            val mimeType = FileUtils.getMimeType(htmlFile)
                            if (isKnownExtension(htmlFile.extension)) {
                                stream = patcher.patchStream(stream!!)
                            }
                            WebResourceResponse(mimeType, "UTF-8", stream)
                        }
                        catch (_: Exception) {
                            logFile?.let { activity.logUtilsLog4(it, "File not found : " + htmlFile.absolutePath) }
                            null
                        }
                    }
                }
            }
        }
    }
}
