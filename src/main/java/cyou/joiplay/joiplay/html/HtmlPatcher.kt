/*
 * Rewrites the text of game HTML and script files by applying ordered literal or regex
 * substitutions chosen by the game type string. patchStream reads the whole input, asks JoiDec for
 * its charset, decodes it, runs applyPatches and re-encodes the result in that same charset. If no
 * charset is detected or anything throws, the original bytes are returned unchanged. getPatches
 * looks up the per-type map on every call, so entries that loadPatches merges into these maps
 * beforehand take part in later patching.
 */
package cyou.joiplay.joiplay.html

import android.app.Activity
import android.util.Log
import cyou.joiplay.joiplay.joidec.JoiDec
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject

class HtmlPatcher(activity: Activity, val gameFolder: String, val type: String) {

    /**
     * Patches for type "html". Each key is searched for literally and every occurrence is replaced
     * by its value; an empty value deletes the matched text. Order matters because each later
     * entry sees the text left by the earlier ones.
     */
    val htmlPatches: LinkedHashMap<String, String> = linkedMapOf(
        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" to "",
        "\"FileReader\"in window&&!Browser.isMobile.any()" to "\"FileReader\"in window",
        "Browser.isMobile.any()" to "false",
        "Content-Security-Policy" to "Content-Security-Policy-Disabled",
        "this.IsAnyWebView2Wrapper()" to "false",
        "!isWorkerModeSupported" to "true"
    )

    /**
     * A key prefixed with "[regex]" is used as a pattern only when its full text, prefix included,
     * is not found literally. The part after the prefix is the pattern, so parentheses and braces
     * are escaped and \s+ spans the whitespace or line breaks between statements.
     */
    val rpgmmvPatches: LinkedHashMap<String, String> = linkedMapOf(
        "[regex]var bitmap = ImageManager.loadSystem\\('IconSet'\\);\\s+var pw = Window_Base._iconWidth;\\s+var ph = Window_Base._iconHeight;" to "var bitmap = ImageManager.loadSystem('IconSet');var pw = Window_Base._iconWidth * (!!(bitmap._scale) ? bitmap._scale : 1);var ph = Window_Base._iconHeight * (!!(bitmap._scale) ? bitmap._scale : 1);console.log('pw:'+pw.toString()+' ph:'+ph.toString())",
        "this.contents.blt(bitmap, sx, sy, pw, ph, x, y);" to "this.contents.bltImage(bitmap, Math.floor(sx), Math.floor(sy), Math.floor(pw), Math.floor(ph), x, y, Math.round((pw / (!!(bitmap._scale) ? bitmap._scale : 1))), Math.round((ph / (!!(bitmap._scale) ? bitmap._scale : 1))));",
        "this.contents.blt(bitmap, sx, sy, pw, ph, x, y, Math.round(pw * rate), Math.round(ph * rate));" to "this.contents.bltImage(bitmap, Math.floor(sx), Math.floor(sy), Math.floor(pw), Math.floor(ph), x, y, Math.round((pw / (!!(bitmap._scale) ? bitmap._scale : 1)) * rate), Math.round((ph / (!!(bitmap._scale) ? bitmap._scale : 1)) * rate));",
        "this.contents.blt(bitmap, sx, sy, pw, ph, dx, dy, dw, dh);" to "this.contents.bltImage(bitmap, Math.floor(sx), Math.floor(sy), Math.floor(pw), Math.floor(ph), dx, dy, dw, dh);",
        "this.contents.blt(bitmap, sx, sy, pw, ph, x, y, n, n);" to "this.contents.bltImage(bitmap, Math.floor(sx), Math.floor(sy), Math.floor(pw), Math.floor(ph), x, y, n, n);",
        "[regex]SpriteEnemyTrP.prototype.refreshIcons = function\\(sprite\\) \\{\\s+var w = Window_Base._iconWidth;\\s+var h = Window_Base._iconHeight;" to "SpriteEnemyTrP.prototype.refreshIcons = function(sprite) { var w = Window_Base._iconWidth * (!!(this._iconImg._scale) ? this._iconImg._scale : 1); var h = Window_Base._iconHeight * (!!(this._iconImg._scale) ? this._iconImg._scale : 1);",
        "!n.disableWebGL2Support" to "false",
        "PIXI.SCALE_MODES.LINEAR" to "PIXI.SCALE_MODES.NEAREST",
    )

    val rpgmmzPatches: LinkedHashMap<String, String> = linkedMapOf(
        "[regex]Sprite_Frame\\.prototype\\.refresh = function\\(index\\) \\{\\s+if \\(!this\\.bitmap\\.isReady\\(\\)\\) return;\\s+var w = ImageManager\\.iconWidth;\\s+var h = ImageManager\\.iconHeight;\\s+this\\.setFrame\\(\\(index % this\\._column\\) \\* w, Math\\.floor\\(index \\/ this\\._column\\) \\* h, w, h\\);\\s+\\};" to "Sprite_Frame.prototype.refresh = function(index) { if (!this.bitmap.isReady()) return; var w = Math.floor(ImageManager.iconWidth * (this.bitmap._scale ? this.bitmap._scale : 1)); var h = Math.floor(ImageManager.iconHeight * (this.bitmap._scale ? this.bitmap._scale : 1)); this.setFrame((index % this._column) * w, Math.floor(index / this._column) * h, w, h); };",
    )

    val constructPatches: LinkedHashMap<String, String> = linkedMapOf(
        "var fa=\"object\"===typeof process&&\"function\"===typeof require,ga=\"object\"===typeof window,ia=\"function\"===typeof importScripts,ja=!ga&&!fa&&!ia;" to "var fa=false,ga=\"object\"===typeof window,ia=\"function\"===typeof importScripts,ja=!ga&&!fa&&!ia;",
    )

    /**
     * Empty, so type "tyrano" changes nothing unless loadPatches adds entries.
     */
    val tyranoPatches: LinkedHashMap<String, String> = linkedMapOf()

    val twinePatches: LinkedHashMap<String, String> = linkedMapOf(
        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" to ""
    )

    /**
     * Consumes and closes the given stream and buffers all of it in memory before returning a new
     * stream.
     */
    fun patchStream(stream: InputStream): ByteArrayInputStream {
        val streamBin = stream.readBytes()
        stream.close()
        val encoding = JoiDec.getEncoding(streamBin.inputStream())
        // A blank result means no charset was detected, so the bytes pass through unpatched.
        if (encoding.isBlank()) {
            return ByteArrayInputStream(streamBin)
        }
        Log.d("Encoding", "Detected: " + encoding)
        // Charset.forName throws on an unknown name; the catch then falls back to the untouched
        // original bytes.
        return try {
            val patchedHtml: String =
                applyPatches(streamBin.inputStream().bufferedReader(charset = Charset.forName(encoding)).readText())
            ByteArrayInputStream(patchedHtml.toByteArray(charset = Charset.forName(encoding)))
        } catch (e: Exception) {
            Log.d("Patcher", e.stackTraceToString())
            ByteArrayInputStream(streamBin)
        }
    }

    /**
     * An unrecognised type gets a fresh empty map, so nothing is patched, and anything put into
     * that returned map is not kept.
     */
    fun getPatches(): LinkedHashMap<String, String> {
        return when (type) {
            "rpgmmv" -> rpgmmvPatches
            "rpgmmz" -> rpgmmzPatches
            "tyrano" -> tyranoPatches
            "construct" -> constructPatches
            "html" -> htmlPatches
            "twine" -> twinePatches
            else -> linkedMapOf()
        }
    }

    /**
     * For each entry in insertion order, the literal test runs first and the regex branch is tried
     * only when that fails. With regex replacement, $ and backslash in the value are read as group
     * references and escapes.
     */
    fun applyPatches(html: String): String {
        var internalHtml = html
        try {
            for (patch in getPatches()) {
                if (internalHtml.contains(patch.key)) {
                    internalHtml = internalHtml.replace(patch.key, patch.value)
                    Log.d("FileResponse", "Found " + patch.key)
                } else if (patch.key.startsWith("[regex]")) {
                    val key = patch.key.removePrefix("[regex]")
                    val r = Regex(key)
                    if (r.containsMatchIn(internalHtml)) {
                        internalHtml = internalHtml.replace(r, patch.value)
                        Log.d("FileResponse", "Found " + patch.key)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception, for example from an invalid pattern, ends the loop. Patches already
            // applied are kept, the remaining ones are skipped, and the partly patched text is
            // returned.
            Log.d("Patcher", "Could not apply the patch. " + e.stackTraceToString())
        }

        return internalHtml
    }

    /**
     * Expects a JSON object with optional arrays named after the types, each element holding "key"
     * and "value" strings. A key already present keeps its position but takes the new value; a new
     * key is appended after the built-ins. Blank input throws, and so does malformed JSON or a
     * missing field, leaving any entries merged before the failure in place.
     */
    fun loadPatches(patchStream: InputStream) {
        val stream = patchStream.bufferedReader().readText()

        if (stream.isBlank()) {
            throw Exception()
        }

        val patchJson = JSONObject(stream)

        // The text is parsed again here, so it yields the same content as patchJson.
        val htmlPatches =
            if (patchJson.has("html")) JSONObject(stream)
                .getJSONArray("html") else JSONArray()
        for (i in 0..<htmlPatches.length()) {
            htmlPatches.getJSONObject(i).apply {
                // The qualified this is needed because the local array shadows the property of the
                // same name.
                this@HtmlPatcher.htmlPatches[this.getString("key")] = this.getString("value")
            }
        }

        val rpgmmzPatches =
            if (patchJson.has("rpgmmz")) JSONObject(stream)
                .getJSONArray("rpgmmz") else JSONArray()
        for (i in 0..<rpgmmzPatches.length()) {
            rpgmmzPatches.getJSONObject(i).apply {
                this@HtmlPatcher.rpgmmzPatches[this.getString("key")] = this.getString("value")
            }
        }

        val rpgmmvPatches =
            if (patchJson.has("rpgmmv")) JSONObject(stream)
                .getJSONArray("rpgmmv") else JSONArray()
        for (i in 0..<rpgmmvPatches.length()) {
            rpgmmvPatches.getJSONObject(i).apply {
                this@HtmlPatcher.rpgmmvPatches[this.getString("key")] = this.getString("value")
            }
        }

        val constructPatches =
            if (patchJson.has("construct")) JSONObject(stream)
                .getJSONArray("construct") else JSONArray()
        for (i in 0..<constructPatches.length()) {
            constructPatches.getJSONObject(i).apply {
                this@HtmlPatcher.constructPatches[this.getString("key")] = this.getString("value")
            }
        }

        val tyranoPatches =
            if (patchJson.has("tyrano")) JSONObject(stream)
                .getJSONArray("tyrano") else JSONArray()
        for (i in 0..<tyranoPatches.length()) {
            tyranoPatches.getJSONObject(i).apply {
                this@HtmlPatcher.tyranoPatches[this.getString("key")] = this.getString("value")
            }
        }

        val twinePatches =
            if (patchJson.has("twine")) JSONObject(stream)
                .getJSONArray("twine") else JSONArray()
        for (i in 0..<twinePatches.length()) {
            twinePatches.getJSONObject(i).apply {
                this@HtmlPatcher.twinePatches[this.getString("key")] = this.getString("value")
            }
        }
    }

    companion object
}
