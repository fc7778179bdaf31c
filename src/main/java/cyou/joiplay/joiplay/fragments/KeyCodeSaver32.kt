/*
 * Saves the key named at keyCodes[index] as the "aKeyCode1" gamepad code, then persists the
 * settings.
 */
package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

class KeyCodeSaver32(private val settings: Ref.ObjectRef<Settings>,
                     private val keyCodes: List<String>,
                     private val index: Int) {
  fun save() {
    // The ref is read at save time, so whatever Settings it holds then gets the change.
    settings.element.gamepad["aKeyCode1"] =
      primitiveDataOf(KeyEvent.keyCodeFromString("KEYCODE_" + keyCodes[index]))

    SettingsFactory.save(settings.element, null)
  }
}
