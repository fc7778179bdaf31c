/*
 * Stores the key named at keyCodes[index] as the "rKeyCode" gamepad entry of the shared Settings,
 * then persists them; callers holding the same ref see the change.
 */
package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

class KeyCodeSaver26(private val settings: Ref.ObjectRef<Settings>,
                     private val keyCodes: List<String>,
                     private val index: Int) {
  fun save() {
    // "R" becomes KEYCODE_R, stored as 46.
    settings.element.gamepad["rKeyCode"] =
      primitiveDataOf(KeyEvent.keyCodeFromString("KEYCODE_" + keyCodes[index]))

    SettingsFactory.save(settings.element, null)
  }
}
