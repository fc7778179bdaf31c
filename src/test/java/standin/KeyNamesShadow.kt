package standin

import android.view.KeyEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowKeyEvent

/**
 * Stand-in for the host's key-name table: Robolectric leaves KeyEvent's native
 * nativeKeyCodeToString unset, so KeyEvent.keyCodeToString gives "54" where a device gives
 * "KEYCODE_Z". This answers with the name of the KEYCODE_ constant (registered in
 * robolectric.properties).
 */
@Implements(KeyEvent::class)
class KeyNamesShadow : ShadowKeyEvent() {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeKeyCodeToString(keyCode: Int): String? = KeyEvent::class.java.fields
            .firstOrNull { it.name.startsWith("KEYCODE_") && it.getInt(null) == keyCode }
            ?.name?.removePrefix("KEYCODE_")
    }
}
