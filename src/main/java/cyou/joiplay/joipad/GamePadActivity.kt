package cyou.joiplay.joipad

import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.Spinner
import app.ui.keymapping.KeyMappingAdapter
import app.ui.keymapping.SettingsDialogHolder
import app.ui.keymapping.SettingsSpinnerListener
import app.ui.listeners.ActionClickListener
import app.ui.listeners.GameSettings
import app.ui.listeners.KeyEventSender
import app.ui.listeners.OrientationClickListener
import app.ui.listeners.VolumeController
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joipad.view.GamePadButton
import cyou.joiplay.joiplay.R
import timing.ActionCallback
import kotlin.math.abs
import kotlin.math.min

/**
 * The on-screen gamepad the web players attach over their WebView (JoiPad): a d-pad, the face
 * buttons X Y Z A B C, the shoulders L R, and a menu row (show/hide the pad, rotate, settings, mute,
 * cheat menu, close). Keys go to keyHandler; a physical controller's stick and hat move the d-pad keys
 * (handleMotionEvent), its buttons go through keyMapper.
 */
class GamePadActivity {
    lateinit var activity: Activity
    lateinit var keyMapProfile: KeyMapProfile
    lateinit var keyMapper: KeyMapper
    var cheatsEnabled = false
    var game: Game? = null
    var keyHandler: KeyEventSender? = null
    var actionCallback: ActionCallback? = null
    var width = 0
    var height = 0
    var scale = 1f
    lateinit var gamepadLayout: LinearLayout
    private var muted = false
    private val held = HashSet<Int>()

    /** The game's gamepad.json, where the key-mapping dialog saves (KeyMappingAdapter.saveMapping), loads over the profile. */
    fun loadGame(game: Game) {
        this.game = game
        val file = KeyMappingAdapter.mappingFile(game)
        // A file that can't be read is logged and the game starts with the profile it has.
        try {
            if (file.exists()) KeyMapProfileJson.loadFromFile(keyMapProfile, file)
        } catch (e: Exception) {
            Log.d("GamePadActivity", Log.getStackTraceString(e))
        }
    }

    fun attach(activity: Activity, layout: ViewGroup) {
        this.activity = activity
        val metrics = activity.resources.displayMetrics
        width = metrics.widthPixels
        height = metrics.heightPixels
        scale = keyMapProfile.btnScale / 100f
        val p = keyMapProfile

        gamepadLayout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            alpha = p.btnOpacity / 100f
            visibility = if (p.hideGamepad) View.INVISIBLE else View.VISIBLE
        }
        gamepadLayout.addView(row(key("L", p.lKeyCodes[0]), Space(activity).weighted(), key("R", p.rKeyCodes[0])))
        gamepadLayout.addView(Space(activity).weighted())
        val dpad = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        dpad.addView(row(Space(activity), key("▲", KeyEvent.KEYCODE_DPAD_UP), Space(activity)))
        dpad.addView(row(key("◀", KeyEvent.KEYCODE_DPAD_LEFT), Space(activity), key("▶", KeyEvent.KEYCODE_DPAD_RIGHT)))
        dpad.addView(row(Space(activity), key("▼", KeyEvent.KEYCODE_DPAD_DOWN), Space(activity)))
        val face = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        face.addView(row(key("X", p.xKeyCodes[0]), key("Y", p.yKeyCodes[0]), key("Z", p.zKeyCodes[0])))
        face.addView(row(key("A", p.aKeyCodes[0]), key("B", p.bKeyCodes[0]), key("C", p.cKeyCodes[0])))
        gamepadLayout.addView(row(dpad, Space(activity).weighted(), face))

        // Swapped with the pad by the show/hide button, so exactly one of the two is visible.
        val debugLayout = RelativeLayout(activity).apply { visibility = if (p.hideGamepad) View.VISIBLE else View.INVISIBLE }
        // The rotate button toggles a fixed orientation; the pad starts in the screen's own.
        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) activity.requestedOrientation =
            if (width > height) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        val menu = row(
            menuButton("☰") { ActionClickListener(this, 1, gamepadLayout, debugLayout) },
            menuButton("⟳") { OrientationClickListener(this, activity, it, gamepadLayout, 0) },
            menuButton("⚙") { View.OnClickListener { notifyInput(); showSettings() } },
            menuButton("♪") {
                View.OnClickListener {
                    notifyInput()
                    muted = !muted
                    (keyHandler as? VolumeController)?.setVolume(!muted)
                }
            },
            menuButton("✕") { ActionClickListener(this, 0, activity, it) }
        )
        // The cheat menu (Cheat_Menu.js) opens on the "1" key.
        if (cheatsEnabled) menu.addView(key("$", KeyEvent.KEYCODE_1), menu.childCount - 1)
        applyGamePadSize(activity, gamepadLayout, min(width, height), scale)
        applyGamePadSize(activity, menu, min(width, height), scale)

        // One overlay over the player's layout, whatever kind of layout that is.
        val overlay = FrameLayout(activity)
        overlay.addView(gamepadLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        overlay.addView(debugLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        overlay.addView(menu, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        layout.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Sizes every button and gap of the pad for a screen side of `size` pixels. */
    fun applyGamePadSize(activity: Activity, layout: LinearLayout, size: Int, scale: Float) {
        val unit = (size * 0.11f * scale).toInt()
        fun walk(v: View) {
            if (v is GamePadButton || (v is Space && v.tag != WEIGHTED)) v.layoutParams = LinearLayout.LayoutParams(unit, unit)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(layout)
    }

    /** A physical controller's stick or hat: the d-pad keys follow it. */
    fun handleMotionEvent(event: MotionEvent): Boolean {
        if (event.source and InputDevice.SOURCE_JOYSTICK != InputDevice.SOURCE_JOYSTICK ||
            event.action != MotionEvent.ACTION_MOVE
        ) return false
        notifyInput()
        var x = event.getAxisValue(MotionEvent.AXIS_HAT_X).let { if (it == 0f) event.getAxisValue(MotionEvent.AXIS_X) else it }
        var y = event.getAxisValue(MotionEvent.AXIS_HAT_Y).let { if (it == 0f) event.getAxisValue(MotionEvent.AXIS_Y) else it }
        if (!keyMapProfile.diagonalMovement) {
            if (abs(x) > abs(y)) y = 0f else x = 0f
        }
        hold(KeyEvent.KEYCODE_DPAD_LEFT, x < -0.5f)
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, x > 0.5f)
        hold(KeyEvent.KEYCODE_DPAD_UP, y < -0.5f)
        hold(KeyEvent.KEYCODE_DPAD_DOWN, y > 0.5f)
        return true
    }

    /** Any input keeps the screen timeout from running out. */
    fun notifyInput() {
        actionCallback?.onAction()
    }

    private fun hold(keyCode: Int, down: Boolean) {
        if (down && held.add(keyCode)) keyHandler?.sendKeyDown(keyCode)
        else if (!down && held.remove(keyCode)) keyHandler?.sendKeyUp(keyCode)
    }

    private fun key(label: String, keyCode: Int) = GamePadButton(activity, label, keyCode) { code, down ->
        notifyInput()
        if (down) keyHandler?.sendKeyDown(code) else keyHandler?.sendKeyUp(code)
    }

    private fun menuButton(label: String, listener: (GamePadButton) -> View.OnClickListener) =
        GamePadButton(activity, label, 0) { _, _ -> }.apply { setOnClickListener(listener(this)) }

    /** The pad's settings dialog: its two option spinners and the key-mapping button (SettingsDialogHolder). */
    private fun showSettings() {
        val holder = SettingsDialogHolder()
        holder.activity = activity
        holder.profile = keyMapProfile
        holder.game = game
        holder.settings = GameSettings()
        holder.dialog = Dialog(activity, R.style.JoiPad_AlertDialog).apply { setContentView(R.layout.gamepad_settings_layout) }
        holder.dialog.findViewById<Spinner>(R.id.padFirstOption).onItemSelectedListener = SettingsSpinnerListener(holder, 0)
        holder.dialog.findViewById<Spinner>(R.id.padSecondOption).onItemSelectedListener = SettingsSpinnerListener(holder, 1)
        holder.dialog.findViewById<View>(R.id.padKeyMappingButton).setOnClickListener(holder)
        holder.dialog.show()
    }

    private fun row(vararg views: View) = LinearLayout(activity).apply {
        orientation = LinearLayout.HORIZONTAL
        views.forEach { addView(it) }
    }

    private fun Space.weighted() = apply {
        tag = WEIGHTED
        layoutParams = LinearLayout.LayoutParams(0, 0, 1f)
    }

    companion object {
        private const val WEIGHTED = "weighted"
    }
}
