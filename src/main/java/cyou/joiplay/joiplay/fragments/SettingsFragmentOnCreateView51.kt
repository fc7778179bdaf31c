/*
 * Fills the settings screen's buttons with the values held in a Settings object: theme, screen
 * timeout, gamepad opacity, scale and key bindings, and the rpg and ruffle options. Each value is
 * read from one settings group through PrimitiveDataReader with a default. It is then shown
 * directly, as a KeyEvent key name, or as the label at the same position in a paired list. Every
 * step runs inside one try block after loadSettings, so the first failure stops the rest and is
 * only logged.
 */
package cyou.joiplay.joiplay.fragments

import android.util.Log
import android.view.KeyEvent
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import kotlin.jvm.internal.Ref

/**
 * Reads settings through its element. Each Keys/Values pair, and timeoutKeys/timeoutValues, must
 * be parallel lists in the same order, because a position found in one list indexes the other.
 */
internal fun SettingsFragment.bindSettingsTexts(
    themeMap: Map<String, String>,
    settings: Ref.ObjectRef<Settings>,
    themeNames: List<String>,
    timeoutKeys: List<String>,
    timeoutValues: List<Int>,
    verticalScreenAlignmentValues: List<String>,
    verticalScreenAlignmentKeys: List<String>,
    rendererValues: List<String>,
    rendererKeys: List<String>,
    qualityValues: List<String>,
    qualityKeys: List<String>,
    scaleModeValues: List<String>,
    scaleModeKeys: List<String>,
    letterboxValues: List<String>,
    letterboxKeys: List<String>,
    loadBehaviorValues: List<String>,
    loadBehaviorKeys: List<String>,
) {
    try {
        // Runs before any button text is set, so if it throws, control goes straight to the catch
        // and no button changes.
        loadSettings(currentGame)
        // A null themeConfig, or a theme missing from themeMap, falls back to the first theme
        // name.
        themeButton.text = themeMap[settings.element.themeConfig?.theme] ?: themeNames[0]
        // The stored int, 0 when absent, is found in timeoutValues, and the label at that index in
        // timeoutKeys is shown. For example, with values [0, 30] and a stored 30, index 1 selects
        // timeoutKeys[1]. An unlisted value gives index -1, which throws and skips every later
        // line.
        screenTimeoutButton.text = timeoutKeys[timeoutValues.indexOf(PrimitiveDataReader.getInt(settings.element.app, "screenTimeout", 0))]
        // Opacity and scale are shown as plain numbers, defaulting to 50 and 100 when unset.
        btnOpacityButton.text = PrimitiveDataReader.getInt(settings.element.gamepad, "btnOpacity", 50).toString()
        btnScaleButton.text = PrimitiveDataReader.getInt(settings.element.gamepad, "btnScale", 100).toString()
        // Key names are shown without their KEYCODE_ prefix
        val lKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "lKeyCode", 54)).removePrefix("KEYCODE_")
        lButton.text = lKeyCode
        val rKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "rKeyCode", 54)).removePrefix("KEYCODE_")
        rButton.text = rKeyCode
        val clKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "clKeyCode", 54)).removePrefix("KEYCODE_")
        clButton.text = clKeyCode
        val crKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "crKeyCode", 54)).removePrefix("KEYCODE_")
        crButton.text = crKeyCode
        val xKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "xKeyCode", 54)).removePrefix("KEYCODE_")
        xButton.text = xKeyCode
        val yKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "yKeyCode", 54)).removePrefix("KEYCODE_")
        yButton.text = yKeyCode
        val zKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "zKeyCode", 54)).removePrefix("KEYCODE_")
        zButton.text = zKeyCode
        val aKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "aKeyCode", 54)).removePrefix("KEYCODE_")
        aButton.text = aKeyCode
        val bKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "bKeyCode", 54)).removePrefix("KEYCODE_")
        bButton.text = bKeyCode
        val cKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "cKeyCode", 54)).removePrefix("KEYCODE_")
        cButton.text = cKeyCode
        // The second row reads the same setting names with a 1 suffix, and each key has its own
        // default code.
        val realLKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "lKeyCode1", 66)).removePrefix("KEYCODE_")
        lButton1.text = realLKeyCode
        val realRKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "rKeyCode1", 111)).removePrefix("KEYCODE_")
        rButton1.text = realRKeyCode
        val realClKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "clKeyCode1", 132)).removePrefix("KEYCODE_")
        clButton1.text = realClKeyCode
        val realCrKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "crKeyCode1", 138)).removePrefix("KEYCODE_")
        crButton1.text = realCrKeyCode
        val realXKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "xKeyCode1", 32)).removePrefix("KEYCODE_")
        xButton1.text = realXKeyCode
        val realYKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "yKeyCode1", 31)).removePrefix("KEYCODE_")
        yButton1.text = realYKeyCode
        val realZKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "zKeyCode1", 50)).removePrefix("KEYCODE_")
        zButton1.text = realZKeyCode
        val realAKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "aKeyCode1", 51)).removePrefix("KEYCODE_")
        aButton1.text = realAKeyCode
        val realBKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "bKeyCode1", 29)).removePrefix("KEYCODE_")
        bButton1.text = realBKeyCode
        val realCKeyCode = KeyEvent.keyCodeToString(PrimitiveDataReader.getInt(settings.element.gamepad, "cKeyCode1", 47)).removePrefix("KEYCODE_")
        cButton1.text = realCKeyCode
        // The rpg options are stored as strings and shown unchanged.
        windowSizeButton.text = PrimitiveDataReader.getString(settings.element.rpg, "windowSize", "640x480")
        fontScaleButton.text = PrimitiveDataReader.getString(settings.element.rpg, "fontScale", "0.75")
        speedUpButton.text = PrimitiveDataReader.getString(settings.element.rpg, "speedUp", "1")
        // Here the stored string is searched for in the Keys list and the label comes from the
        // Values list, the reverse of the timeout pair. For example, if
        // verticalScreenAlignmentKeys begins with top-center, an unset value shows
        // verticalScreenAlignmentValues[0].
        verticalScreenAlignButton.text = verticalScreenAlignmentValues[verticalScreenAlignmentKeys.indexOf(PrimitiveDataReader.getString(settings.element.rpg, "verticalScreenAlign", "top-center"))]
        ruffleRendererButton.text = rendererValues[rendererKeys.indexOf(PrimitiveDataReader.getString(settings.element.ruffle, "backend", "opengl"))]
        ruffleQualityButton.text = qualityValues[qualityKeys.indexOf(PrimitiveDataReader.getString(settings.element.ruffle, "quality", "high"))]
        ruffleScaleModeButton.text = scaleModeValues[scaleModeKeys.indexOf(PrimitiveDataReader.getString(settings.element.ruffle, "scaleMode", "showall"))]
        ruffleLetterboxButton.text = letterboxValues[letterboxKeys.indexOf(PrimitiveDataReader.getString(settings.element.ruffle, "letterbox", "on"))]
        ruffleLoadBehaviorButton.text = loadBehaviorValues[loadBehaviorKeys.indexOf(PrimitiveDataReader.getString(settings.element.ruffle, "loadBehavior", "streaming"))]
    }
    catch (e: Exception) {
        // Failures are only logged, so buttons set before the failure keep their new text.
        JoiPlay.appContext.logUtilsLog2("Launcher : ${Log.getStackTraceString(e)}")
    }
}
