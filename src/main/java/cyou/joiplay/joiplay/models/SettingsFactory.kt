/*
 * Reads and writes the app-wide and per-game Settings as a JSON file named settings.json, and
 * builds a hard-coded default set. App-wide settings live in the configuration dir. A missing or
 * undecodable file there yields the defaults, and nothing is written back. Per-game settings are
 * looked up first in the game's folder, then under <external storage>/JoiPLay/games/<id>, and are
 * null when neither exists or decoding fails. Defaults are built as JSON primitive maps per
 * section and converted to PrimitiveData before being packed into Settings.
 */
package cyou.joiplay.joiplay.models

import android.os.Build
import android.os.Environment
import android.view.KeyEvent
import app.config.GlobalStore
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.PrimitiveData
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.utilities.FileUtils
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

@Serializable
object SettingsFactory {
  /**
   * The path starts with a slash, so callers append it straight onto an absolute dir path with no
   * separator of their own.
   */
  private fun getRelativePath(): String {
    return "/settings.json"
  }

  fun load(): Settings {
    val settingsDir = GlobalStore.getConfigurationDir()

    val file = File(settingsDir.absolutePath + getRelativePath())
    // Any exception lands on the defaults, whether it is an I/O error, malformed JSON or a field
    // Settings cannot read.
    val settings = try {
      if (file.exists()) {
        // ignoreUnknownKeys lets a file holding keys that Settings does not declare still decode
        // instead of throwing.
        Json { ignoreUnknownKeys = true }.decodeFromString(Settings.serializer(), file.readText())
      } else {
        loadDefault()
      }
    } catch (e: Exception) {
      loadDefault()
    }

    return settings
  }

  /**
   * Each section map feeds one Settings field: general to app, web to html, rpgmaker to rpg, fixes
   * to essentials, renderer to ruffle and generalExtra to others.
   */
  fun loadDefault(): Settings {
    val general = mutableMapOf<String, JsonElement>().apply {
      put("cheats", JsonPrimitive(true))
      // Read from the device at call time, so this default differs between devices.
      put("defFolder", JsonPrimitive(Environment.getExternalStorageDirectory().absolutePath))
      put("followsystemtheme", JsonPrimitive(false))
      put("language", JsonPrimitive("en"))
      put("scopedstorage", JsonPrimitive(false))
      put("lockscreen", JsonPrimitive(false))
      put("experimental", JsonPrimitive(false))
      put("contentFilter", JsonPrimitive(false))
    }
    val web = mutableMapOf<String, JsonElement>().apply {
      put("uselocalsaves", JsonPrimitive(true))
      put("webgl", JsonPrimitive(true))
      put("useServer", JsonPrimitive(false))
      put("desktopMode", JsonPrimitive(false))
    }
    val renpy = mutableMapOf<String, JsonElement>().apply {
      put("cheats", JsonPrimitive(true))
      put("renpy_autosave", JsonPrimitive(false))
      put("renpy_hw_video", JsonPrimitive(true))
      put("renpy_phonesmallvariant", JsonPrimitive(false))
    }
    val rpgmaker = mutableMapOf<String, JsonElement>().apply {
      put("cheats", JsonPrimitive(true))
      put("useRuby18", JsonPrimitive(true))
      put("copyText", JsonPrimitive(false))
      put("debug", JsonPrimitive(false))
      put("smoothScaling", JsonPrimitive(true))
      put("vsync", JsonPrimitive(false))
      put("frameSkip", JsonPrimitive(false))
      put("solidFonts", JsonPrimitive(false))
      put("pathCache", JsonPrimitive(false))
      put("prebuiltPathCache", JsonPrimitive(true))
      put("customFont", JsonPrimitive(""))
      // Size, speed and scale values are stored as quoted strings, so they become string
      // PrimitiveData, not numbers.
      put("windowSize", JsonPrimitive("640x480"))
      put("speedUp", JsonPrimitive("1"))
      put("fontScale", JsonPrimitive("0.75"))
      put("usePIXI6", JsonPrimitive(false))
      put("animateAutotiles", JsonPrimitive(false))
    }
    val fixes = mutableMapOf<String, JsonElement>().apply {
      put("pokefix", JsonPrimitive(true))
      put("inorifix", JsonPrimitive(true))
      put("pokeinput", JsonPrimitive(false))
      put("disableautotiles", JsonPrimitive(true))
    }
    val renderer = mutableMapOf<String, JsonElement>().apply {
      put("backend", JsonPrimitive("opengl"))
      put("quality", JsonPrimitive("high"))
      put("scaleMode", JsonPrimitive("showall"))
      put("letterbox", JsonPrimitive("on"))
      put("loadBehavior", JsonPrimitive("streaming"))
    }
    // The others section starts with no entries.
    val generalExtra = mutableMapOf<String, JsonElement>()
    // Android key codes for the on-screen and keyboard controls
    val gamepad = mutableMapOf<String, JsonElement>().apply {
      put("xKeyCode", JsonPrimitive(KeyEvent.KEYCODE_Z))
      put("yKeyCode", JsonPrimitive(KeyEvent.KEYCODE_CTRL_LEFT))
      put("zKeyCode", JsonPrimitive(KeyEvent.KEYCODE_Q))
      put("aKeyCode", JsonPrimitive(KeyEvent.KEYCODE_X))
      put("bKeyCode", JsonPrimitive(KeyEvent.KEYCODE_SHIFT_LEFT))
      put("cKeyCode", JsonPrimitive(KeyEvent.KEYCODE_R))
      put("lKeyCode", JsonPrimitive(KeyEvent.KEYCODE_ENTER))
      put("rKeyCode", JsonPrimitive(KeyEvent.KEYCODE_ESCAPE))
      put("clKeyCode", JsonPrimitive(KeyEvent.KEYCODE_F2))
      put("crKeyCode", JsonPrimitive(KeyEvent.KEYCODE_F8))
      put("xKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_D))
      put("yKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_C))
      put("zKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_V))
      put("aKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_W))
      put("bKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_A))
      put("cKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_S))
      put("lKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_ENTER))
      put("rKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_ESCAPE))
      put("clKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_F2))
      put("crKeyCode1", JsonPrimitive(KeyEvent.KEYCODE_F8))
      // Opacity and scale are plain ints, like the key codes, so they take the int branch of
      // toPrimitiveData.
      put("btnOpacity", JsonPrimitive(50))
      put("btnScale", JsonPrimitive(100))
    }

    return Settings(
      app = general.toPrimitiveData(),
      gamepad = gamepad.toPrimitiveData(),
      renpy = renpy.toPrimitiveData(),
      html = web.toPrimitiveData(),
      rpg = rpgmaker.toPrimitiveData(),
      essentials = fixes.toPrimitiveData(),
      ruffle = renderer.toPrimitiveData(),
      others = generalExtra.toPrimitiveData()
    )
  }

  /** Each JSON string, boolean or number becomes the PrimitiveData of that kind. */
  private fun Map<String, JsonElement>.toPrimitiveData(): MutableMap<String, PrimitiveData> =
    mapValuesTo(mutableMapOf()) { (_, value) ->
      val primitive = value.jsonPrimitive
      // Order matters: isString comes first so a string "true" stays a string, booleanOrNull then
      // catches unquoted true/false, and everything left is read as an Int.
      when {
        primitive.isString -> primitiveDataOf(primitive.content)
        primitive.booleanOrNull != null -> primitiveDataOf(primitive.boolean)
        else -> primitiveDataOf(primitive.int)
      }
    }

  /**
   * With no game, writes to the configuration dir. With a game, writes into its own folder when
   * that folder is external or the device runs Android 11 (R) or later. Otherwise it writes to
   * <external storage>/JoiPLay/games/<id>. Failures are only printed, so the caller cannot tell
   * whether the save worked. Saves run one at a time, so a save started later also writes last
   * (the layout mode and the animations flag are saved from two jobs at once).
   */
  @Synchronized
  fun save(settings: Settings, game: Game?) {
    val basePath = when {
      game != null -> {
        // `or` on Booleans does not short-circuit, so isExternalPath runs even on Android 11+.
        // Example: Android 10 with an internal folder gives false, so the file goes to
        // JoiPLay/games/<id>.
        val usesExternalStorage = FileUtils.isExternalPath(game.folder) or (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)

        if (usesExternalStorage) {
          game.folder
        } else {
          Environment.getExternalStorageDirectory().absolutePath + "/JoiPLay/games" + "/" + game.id
        }
      }

      else -> GlobalStore.getConfigurationDir().absolutePath
    }

    // All three locations use the same file name, which is what load(game) looks for.
    val file = File(basePath + getRelativePath())

    try {
      // mkdirs is needed for the JoiPLay/games/<id> path, which may not exist yet. If it fails,
      // writeText throws into the catch below.
      if (!file.parentFile.exists()) {
        file.parentFile.mkdirs()
      }

      val jsonData = Json.encodeToString(Settings.serializer(), settings)
      // writeText replaces the whole file rather than merging with what was there.
      file.writeText(jsonData)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * The first file that exists wins. If it fails to decode, the result is null and the other
   * location is not tried. The JoiPLay path is checked on every Android version, unlike in save.
   */
  fun load(game: Game): Settings? {
    val gameFile = File(game.folder + getRelativePath())
    // plus binds tighter than +, but the string is the same:
    // <root>/JoiPLay/games/<id>/settings.json.
    val joiplayPath = Environment.getExternalStorageDirectory().absolutePath + "/JoiPLay/games"
      .plus("/").plus(game.id) + getRelativePath()
    val joiplayFile = File(joiplayPath)

    return try {
      when {
        // The nullable serializer makes a file containing just null decode to null instead of
        // throwing.
        gameFile.exists() -> Json { ignoreUnknownKeys = true }.decodeFromString(Settings.serializer().nullable, gameFile.readText())
        joiplayFile.exists() -> Json { ignoreUnknownKeys = true }.decodeFromString(Settings.serializer().nullable, joiplayFile.readText())
        else -> null
      }
    } catch (e: Exception) {
      null
    }
  }
}
