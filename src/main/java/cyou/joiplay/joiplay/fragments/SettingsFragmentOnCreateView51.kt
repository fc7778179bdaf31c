package cyou.joiplay.joiplay.fragments

import android.util.Log
import android.view.KeyEvent
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.utilities.FileUtils2
import kotlin.jvm.internal.Ref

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
    // Any lookup failure below aborts the rest of the binding, so buttons after the failing line
    // keep their previous text.
    try {
        reloadSettings(game)
        // A missing theme config, or a theme absent from themeMap, falls back to the first theme
        // name.
        themeButton.text = themeMap[settings.element.themeConfig?.theme] ?: themeNames[0]
        // timeoutKeys and timeoutValues are parallel lists. A stored value not in timeoutValues
        // gives index -1, which throws and is caught below.
        screenTimeoutButton.text = timeoutKeys[timeoutValues.indexOf(settings.element.app.getInt("screenTimeout", 0))]
        btnOpacityButton.text = settings.element.gamepad.getInt("btnOpacity", 50).toString()
        btnScaleButton.text = settings.element.gamepad.getInt("btnScale", 100).toString()
        // Key names are shown without their KEYCODE_ prefix
        val lKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("lKeyCode", 54)).removePrefix("KEYCODE_")
        // Every primary binding shares the same default code when the key is unset.
        lButton.text = lKeyCode
        val rKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("rKeyCode", 54)).removePrefix("KEYCODE_")
        rButton.text = rKeyCode
        val clKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("clKeyCode", 54)).removePrefix("KEYCODE_")
        clButton.text = clKeyCode
        val crKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("crKeyCode", 54)).removePrefix("KEYCODE_")
        crButton.text = crKeyCode
        val xKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("xKeyCode", 54)).removePrefix("KEYCODE_")
        xButton.text = xKeyCode
        val yKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("yKeyCode", 54)).removePrefix("KEYCODE_")
        yButton.text = yKeyCode
        val zKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("zKeyCode", 54)).removePrefix("KEYCODE_")
        zButton.text = zKeyCode
        val aKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("aKeyCode", 54)).removePrefix("KEYCODE_")
        aButton.text = aKeyCode
        val bKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("bKeyCode", 54)).removePrefix("KEYCODE_")
        bButton.text = bKeyCode
        val cKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("cKeyCode", 54)).removePrefix("KEYCODE_")
        cButton.text = cKeyCode
        // The second binding set reads the "1"-suffixed keys, and each key has its own default.
        val realLKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("lKeyCode1", 66)).removePrefix("KEYCODE_")
        lButton1.text = realLKeyCode
        val realRKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("rKeyCode1", 111)).removePrefix("KEYCODE_")
        rButton1.text = realRKeyCode
        val realClKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("clKeyCode1", 132)).removePrefix("KEYCODE_")
        clButton1.text = realClKeyCode
        val realCrKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("crKeyCode1", 138)).removePrefix("KEYCODE_")
        crButton1.text = realCrKeyCode
        val realXKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("xKeyCode1", 32)).removePrefix("KEYCODE_")
        xButton1.text = realXKeyCode
        val realYKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("yKeyCode1", 31)).removePrefix("KEYCODE_")
        yButton1.text = realYKeyCode
        val realZKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("zKeyCode1", 50)).removePrefix("KEYCODE_")
        zButton1.text = realZKeyCode
        val realAKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("aKeyCode1", 51)).removePrefix("KEYCODE_")
        aButton1.text = realAKeyCode
        val realBKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("bKeyCode1", 29)).removePrefix("KEYCODE_")
        bButton1.text = realBKeyCode
        val realCKeyCode = KeyEvent.keyCodeToString(settings.element.gamepad.getInt("cKeyCode1", 47)).removePrefix("KEYCODE_")
        cButton1.text = realCKeyCode
        // These strings are shown as stored, with no check against an allowed list.
        windowSizeButton.text = settings.element.rpg.getString("windowSize", "640x480")
        fontScaleButton.text = settings.element.rpg.getString("fontScale", "0.75")
        speedUpButton.text = settings.element.rpg.getString("speedUp", "1")
        // Each pair of lists must stay index-aligned: the stored key's position picks the label.
        // An unknown stored key throws here.
        verticalScreenAlignButton.text = verticalScreenAlignmentValues[verticalScreenAlignmentKeys.indexOf(settings.element.rpg.getString("verticalScreenAlign", "top-center"))]
        ruffleRendererButton.text = rendererValues[rendererKeys.indexOf(settings.element.ruffle.getString("backend", "opengl"))]
        ruffleQualityButton.text = qualityValues[qualityKeys.indexOf(settings.element.ruffle.getString("quality", "high"))]
        ruffleScaleModeButton.text = scaleModeValues[scaleModeKeys.indexOf(settings.element.ruffle.getString("scaleMode", "showall"))]
        ruffleLetterboxButton.text = letterboxValues[letterboxKeys.indexOf(settings.element.ruffle.getString("letterbox", "on"))]
        ruffleLoadBehaviorButton.text = loadBehaviorValues[loadBehaviorKeys.indexOf(settings.element.ruffle.getString("loadBehavior", "streaming"))]
    }
    catch (e: Exception) {
        // The error is logged rather than shown, so the screen stays open with partly filled
        // labels.
        FileUtils2.logMessage("Launcher : ${Log.getStackTraceString(e)}")
    }
}
