/*
 * Looks up the key code for keyCodes[index], records it under "zKeyCode1" in the shared gamepad
 * settings, then writes them out.
 */
package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

class KeyCodeSaver31(private val settings: Ref.ObjectRef<Settings>,
                     private val keyCodes: List<String>,
                     private val index: Int) {
  fun save() {
    // The name is prefixed first, so "Z" is looked up as "KEYCODE_Z", giving 54.
    settings.element.gamepad["zKeyCode1"] =
      primitiveDataOf(KeyEvent.keyCodeFromString("KEYCODE_" + keyCodes[index]))

    SettingsFactory.save(settings.element, null)
  }
}
