package cyou.joiplay.joiplay.fragments

import android.view.KeyEvent
import cyou.joiplay.commons.models.primitiveDataOf
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.joiplay.models.SettingsFactory
import kotlin.jvm.internal.Ref

class KeyCodeSaver25(private val settings: Ref.ObjectRef<Settings>,
                     private val keyCodes: List<String>,
                     private val index: Int) {
  fun save() {
    // Unknown names give KEYCODE_UNKNOWN (0), which is stored anyway; index counts from 0, as
    // the dialog's positions.
    settings.element.gamepad["lKeyCode"] =
      primitiveDataOf(KeyEvent.keyCodeFromString("KEYCODE_" + keyCodes[index]))

    SettingsFactory.save(settings.element, null)
  }
}
