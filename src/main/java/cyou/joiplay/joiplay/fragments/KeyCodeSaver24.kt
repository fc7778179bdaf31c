package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import cyou.joiplay.commons.models.PrimitiveData
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

class KeyCodeSaver24(private val settings: Ref.ObjectRef<Settings>,
                     private val keyCodes: List<String>,
                     private val index: Int) {
  fun save() {
    // index is 1-based: index 1 reads keyCodes[0], so "A" becomes "KEYCODE_A", stored as 29; index
    // 0 throws.
    settings.element.gamepad["cKeyCode"] =
      PrimitiveData(KeyEvent.keyCodeFromString("KEYCODE_" + keyCodes[index - 1]))

    SettingsFactory.save(settings.element, null)
  }
}
