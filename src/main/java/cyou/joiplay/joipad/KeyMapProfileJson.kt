/*
 * Converts a KeyMapProfile to and from two JSON shapes. One is a flat object with one key per
 * field; the other is the settings form, where each value is wrapped under "boolean" or "int"
 * inside a "gamepad" object. Both loaders overwrite only what the JSON names and keep every other
 * field. Both add the listed controller pairs on top of the profile's current map, or fill in the
 * default controller buttons when the list is absent. saveToFile writes the flat shape in full, so
 * loadFromFile restores each value it wrote.
 */
package cyou.joiplay.joipad

import android.view.KeyEvent
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The gamepad profile's JSON: a game's gamepad.json (saveToFile / loadFromFile) and the "gamepad"
 * section of the settings JSON a runtime receives (loadFromSettingsJson).
 */
object KeyMapProfileJson {
    /**
     * Maps eight physical controller buttons to the slot-0 codes of on-screen buttons: L1 goes to
     * Z's code and R1 to C's. These eight entries are overwritten, and entries for any other
     * buttons already in the map stay.
     */
    @JvmStatic
    fun applyDefaultControllerMap(profile: KeyMapProfile) {
        // With a default profile this maps BUTTON_X to KEYCODE_Z, since xKeyCodes[0] starts as Z.
        profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_X] = profile.xKeyCodes[0]
        profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_Y] = profile.yKeyCodes[0]
        profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_L1] = profile.zKeyCodes[0]
        profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_A] = profile.aKeyCodes[0]
        profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_B] = profile.bKeyCodes[0]
        profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_R1] = profile.cKeyCodes[0]
        profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_START] = profile.rKeyCodes[0]
        // START takes R's code and SELECT takes L's, which by default are Escape and Enter.
        profile.controllerKeyMap[KeyEvent.KEYCODE_BUTTON_SELECT] = profile.lKeyCodes[0]
    }

    /**
     * Reads the flat layout saveToFile writes. Keys absent from the file leave the profile's current
     * values, and names ending in 1 fill slot 1 of each array.
     */
    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun loadFromFile(profile: KeyMapProfile, theFile: File) {
        // Reading and parsing come first, so an unreadable file or invalid JSON throws before any
        // field changes. A wrong-typed value further on, such as "btnScale":"big", throws only
        // after the fields before it were already set.
        val fileJson = theFile.readText()
        val json = JSONObject(fileJson)
        if (json.has("diagonalMovement")) {
            profile.diagonalMovement = json.getBoolean("diagonalMovement")
        }
        if (json.has("hideGamepad")) {
            profile.hideGamepad = json.getBoolean("hideGamepad")
        }
        // No range check is made. GamePadActivity.attach divides this by 100 for the pad's alpha,
        // so 50 gives 0.5.
        if (json.has("btnOpacity")) {
            profile.btnOpacity = json.getInt("btnOpacity")
        }
        // This is also a percentage: attach divides it by 100 and makes each button side 11% of
        // the shorter screen side times that scale. On a 1080-pixel side, 100 gives 118 pixels.
        if (json.has("btnScale")) {
            profile.btnScale = json.getInt("btnScale")
        }
        // Each key writes one array slot in place. The arrays always have two slots, so only
        // indexes 0 and 1 are touched.
        if (json.has("aKeyCode")) {
            profile.aKeyCodes[0] = json.getInt("aKeyCode")
        }
        if (json.has("aKeyCode1")) {
            profile.aKeyCodes[1] = json.getInt("aKeyCode1")
        }
        if (json.has("bKeyCode")) {
            profile.bKeyCodes[0] = json.getInt("bKeyCode")
        }
        if (json.has("bKeyCode1")) {
            profile.bKeyCodes[1] = json.getInt("bKeyCode1")
        }
        if (json.has("cKeyCode")) {
            profile.cKeyCodes[0] = json.getInt("cKeyCode")
        }
        if (json.has("cKeyCode1")) {
            profile.cKeyCodes[1] = json.getInt("cKeyCode1")
        }
        if (json.has("xKeyCode")) {
            profile.xKeyCodes[0] = json.getInt("xKeyCode")
        }
        if (json.has("xKeyCode1")) {
            profile.xKeyCodes[1] = json.getInt("xKeyCode1")
        }
        if (json.has("yKeyCode")) {
            profile.yKeyCodes[0] = json.getInt("yKeyCode")
        }
        if (json.has("yKeyCode1")) {
            profile.yKeyCodes[1] = json.getInt("yKeyCode1")
        }
        if (json.has("zKeyCode")) {
            profile.zKeyCodes[0] = json.getInt("zKeyCode")
        }
        if (json.has("zKeyCode1")) {
            profile.zKeyCodes[1] = json.getInt("zKeyCode1")
        }
        if (json.has("lKeyCode")) {
            profile.lKeyCodes[0] = json.getInt("lKeyCode")
        }
        if (json.has("lKeyCode1")) {
            profile.lKeyCodes[1] = json.getInt("lKeyCode1")
        }
        if (json.has("rKeyCode")) {
            profile.rKeyCodes[0] = json.getInt("rKeyCode")
        }
        if (json.has("rKeyCode1")) {
            profile.rKeyCodes[1] = json.getInt("rKeyCode1")
        }
        if (json.has("clKeyCode")) {
            profile.clKeyCodes[0] = json.getInt("clKeyCode")
        }
        if (json.has("clKeyCode1")) {
            profile.clKeyCodes[1] = json.getInt("clKeyCode1")
        }
        if (json.has("crKeyCode")) {
            profile.crKeyCodes[0] = json.getInt("crKeyCode")
        }
        if (json.has("crKeyCode1")) {
            profile.crKeyCodes[1] = json.getInt("crKeyCode1")
        }
        // File entries are added over the existing map without clearing it. applyDefaultControllerMap runs only when
        // the array is absent, and after the key codes above, so its defaults use the freshly
        // loaded values.
        if (json.has("controllerKeyMap")) {
            // Each element must be an object with int "key" and "value". A bad element throws
            // partway through, leaving the pairs before it applied.
            val controllerKeyMap = json.getJSONArray("controllerKeyMap")
            for (i in 0 until controllerKeyMap.length()) {
                val obj = controllerKeyMap.getJSONObject(i)
                val key = obj.getInt("key")
                val value = obj.getInt("value")
                // A later pair with the same key replaces the earlier value. The LinkedHashMap
                // keeps the key's first position, which is the order saveToFile writes.
                profile.controllerKeyMap[key] = value
            }
        } else {
            applyDefaultControllerMap(profile)
        }
    }

    /**
     * This works like loadFromFile, but everything sits under "gamepad" and each value is wrapped:
     * booleans come from a nested "boolean" field and ints from the nested
     * "int" field. Without a "gamepad" object the profile is left untouched and
     * applyDefaultControllerMap is not applied.
     */
    @JvmStatic
    fun loadFromSettingsJson(profile: KeyMapProfile, theJson: String) {
        // This takes the JSON text itself rather than a file, and throws JSONException when it
        // isn't a JSON object.
        val json = JSONObject(theJson)
        if (json.has("gamepad")) {
            val gamepad = json.getJSONObject("gamepad")
            if (gamepad.has("diagonalMovement")) {
                // {"gamepad":{"diagonalMovement":{"boolean":true}}} sets true. An entry that is
                // present but isn't an object, or lacks "boolean", throws and stops the load with
                // the earlier fields already set.
                profile.diagonalMovement = gamepad.getJSONObject("diagonalMovement").getBoolean("boolean")
            }
            if (gamepad.has("hideGamepad")) {
                profile.hideGamepad = gamepad.getJSONObject("hideGamepad").getBoolean("boolean")
            }
            if (gamepad.has("btnOpacity")) {
                // {"btnOpacity":{"int":80}} sets 80. Once the outer key exists, the inner "int" is
                // required.
                profile.btnOpacity = gamepad.getJSONObject("btnOpacity").getInt("int")
            }
            if (gamepad.has("btnScale")) {
                profile.btnScale = gamepad.getJSONObject("btnScale").getInt("int")
            }
            // As in the flat file, aKeyCode fills slot 0 and aKeyCode1 fills slot 1.
            if (gamepad.has("aKeyCode")) {
                profile.aKeyCodes[0] = gamepad.getJSONObject("aKeyCode").getInt("int")
            }
            if (gamepad.has("aKeyCode1")) {
                profile.aKeyCodes[1] = gamepad.getJSONObject("aKeyCode1").getInt("int")
            }
            if (gamepad.has("bKeyCode")) {
                profile.bKeyCodes[0] = gamepad.getJSONObject("bKeyCode").getInt("int")
            }
            if (gamepad.has("bKeyCode1")) {
                profile.bKeyCodes[1] = gamepad.getJSONObject("bKeyCode1").getInt("int")
            }
            if (gamepad.has("cKeyCode")) {
                profile.cKeyCodes[0] = gamepad.getJSONObject("cKeyCode").getInt("int")
            }
            if (gamepad.has("cKeyCode1")) {
                profile.cKeyCodes[1] = gamepad.getJSONObject("cKeyCode1").getInt("int")
            }
            if (gamepad.has("xKeyCode")) {
                profile.xKeyCodes[0] = gamepad.getJSONObject("xKeyCode").getInt("int")
            }
            if (gamepad.has("xKeyCode1")) {
                profile.xKeyCodes[1] = gamepad.getJSONObject("xKeyCode1").getInt("int")
            }
            if (gamepad.has("yKeyCode")) {
                profile.yKeyCodes[0] = gamepad.getJSONObject("yKeyCode").getInt("int")
            }
            if (gamepad.has("yKeyCode1")) {
                profile.yKeyCodes[1] = gamepad.getJSONObject("yKeyCode1").getInt("int")
            }
            if (gamepad.has("zKeyCode")) {
                profile.zKeyCodes[0] = gamepad.getJSONObject("zKeyCode").getInt("int")
            }
            if (gamepad.has("zKeyCode1")) {
                profile.zKeyCodes[1] = gamepad.getJSONObject("zKeyCode1").getInt("int")
            }
            if (gamepad.has("lKeyCode")) {
                profile.lKeyCodes[0] = gamepad.getJSONObject("lKeyCode").getInt("int")
            }
            if (gamepad.has("lKeyCode1")) {
                profile.lKeyCodes[1] = gamepad.getJSONObject("lKeyCode1").getInt("int")
            }
            if (gamepad.has("rKeyCode")) {
                profile.rKeyCodes[0] = gamepad.getJSONObject("rKeyCode").getInt("int")
            }
            if (gamepad.has("rKeyCode1")) {
                profile.rKeyCodes[1] = gamepad.getJSONObject("rKeyCode1").getInt("int")
            }
            if (gamepad.has("clKeyCode")) {
                profile.clKeyCodes[0] = gamepad.getJSONObject("clKeyCode").getInt("int")
            }
            if (gamepad.has("clKeyCode1")) {
                profile.clKeyCodes[1] = gamepad.getJSONObject("clKeyCode1").getInt("int")
            }
            if (gamepad.has("crKeyCode")) {
                profile.crKeyCodes[0] = gamepad.getJSONObject("crKeyCode").getInt("int")
            }
            if (gamepad.has("crKeyCode1")) {
                profile.crKeyCodes[1] = gamepad.getJSONObject("crKeyCode1").getInt("int")
            }
            // These pairs are plain {"key","value"} ints, not wrapped in "int", and they merge
            // into the existing map as in loadFromFile.
            if (gamepad.has("controllerKeyMap")) {
                val controllerKeyMap = gamepad.getJSONArray("controllerKeyMap")
                for (i in 0 until controllerKeyMap.length()) {
                    val keyPair = controllerKeyMap.getJSONObject(i)
                    val key = keyPair.getInt("key")
                    val value = keyPair.getInt("value")
                    profile.controllerKeyMap[key] = value
                }
            } else {
                // The defaults use the slot-0 codes just read from this same gamepad object.
                applyDefaultControllerMap(profile)
            }
        }
    }

    /**
     * Writes the layout loadFromFile reads and always includes controllerKeyMap, so a reload through loadFromFile
     * never falls back to applyDefaultControllerMap. Only slots 0 and 1 of each array are saved.
     */
    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun saveToFile(profile: KeyMapProfile, theFile: File) {
        // Every scalar field and both slots of each array are written unconditionally, so a file
        // written here never relies on a loader keeping current values.
        val json = JSONObject()
        json.put("diagonalMovement", profile.diagonalMovement)
        json.put("hideGamepad", profile.hideGamepad)
        json.put("btnOpacity", profile.btnOpacity)
        json.put("btnScale", profile.btnScale)

        json.put("aKeyCode", profile.aKeyCodes[0])
        json.put("bKeyCode", profile.bKeyCodes[0])
        json.put("cKeyCode", profile.cKeyCodes[0])
        json.put("xKeyCode", profile.xKeyCodes[0])
        json.put("yKeyCode", profile.yKeyCodes[0])
        json.put("zKeyCode", profile.zKeyCodes[0])
        json.put("lKeyCode", profile.lKeyCodes[0])
        json.put("rKeyCode", profile.rKeyCodes[0])
        json.put("clKeyCode", profile.clKeyCodes[0])
        json.put("crKeyCode", profile.crKeyCodes[0])

        json.put("aKeyCode1", profile.aKeyCodes[1])
        json.put("bKeyCode1", profile.bKeyCodes[1])
        json.put("cKeyCode1", profile.cKeyCodes[1])
        json.put("xKeyCode1", profile.xKeyCodes[1])
        json.put("yKeyCode1", profile.yKeyCodes[1])
        json.put("zKeyCode1", profile.zKeyCodes[1])
        json.put("lKeyCode1", profile.lKeyCodes[1])
        json.put("rKeyCode1", profile.rKeyCodes[1])
        json.put("clKeyCode1", profile.clKeyCodes[1])
        json.put("crKeyCode1", profile.crKeyCodes[1])

        // The map is written as an array of {"key","value"} objects because JSON object keys are
        // strings. An empty map still writes an empty array, which loadFromFile reads as zero
        // pairs rather than applying the defaults.
        val controllerKeyMap = JSONArray()
        for ((key, value) in profile.controllerKeyMap) {
            val keyPair = JSONObject()
            keyPair.put("key", key)
            keyPair.put("value", value)
            controllerKeyMap.put(keyPair)
        }
        json.put("controllerKeyMap", controllerKeyMap)

        // The indent is four spaces per level; loadFromFile reads the file the same way whatever
        // the spacing.
        val jsonText = json.toString(4)
        // FileWriter creates or truncates the file and uses the platform's default charset. use
        // closes the writer, flushing the text, and closes it even when write throws.
        val buffer = BufferedWriter(FileWriter(theFile))
        buffer.use { it.write(jsonText) }
    }
}
