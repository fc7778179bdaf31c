package nav

import android.os.Bundle
import androidx.navigation.NavDirections
import cyou.joiplay.joiplay.R

/**
 * The navigation graph's global action to the lock screen, taken from any destination that has no
 * action of its own (MainActivity); enableSetup goes to LockScreenFragmentArgs.
 */
data class ActionToLockScreen(val enableSetup: Boolean) : NavDirections {
    override fun getActionId(): Int = R.id.action_to_lock_screen

    override fun getArguments(): Bundle = Bundle().apply { putBoolean("enableSetup", enableSetup) }
}
