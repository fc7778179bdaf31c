/*
 * Reads the lock screen's navigation argument from a Bundle, defaulting enableSetup to false when
 * the key is absent, so a missing argument means checking an existing PIN rather than setting one.
 */
package cyou.joiplay.joiplay.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class LockScreenFragmentArgs(
    val enableSetup: Boolean
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LockScreenFragmentArgs {
            bundle.classLoader = LockScreenFragmentArgs::class.java.classLoader
            val enableSetup : Boolean
            if (bundle.containsKey("enableSetup")) {
                enableSetup = bundle.getBoolean("enableSetup")
            } else {
                enableSetup = false
            }
            return LockScreenFragmentArgs(enableSetup)
        }
    }
}
