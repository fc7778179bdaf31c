/*
 * Navigation direction from the launcher to the lock screen that always puts enableSetup as false
 * into a fresh Bundle.
 */
package cyou.joiplay.joiplay.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import cyou.joiplay.joiplay.R;

public final class ActionLauncherToLockScreen implements NavDirections {
    @Override
    public final int getActionId() {
        return R.id.action_launcher_to_lock_screen;
    }

    @Override
    public final Bundle getArguments() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("enableSetup", false);
        return arguments;
    }

    @Override
    public final boolean equals(Object other) {
        // Every instance carries the same fixed argument, so any two instances compare equal.
        if (this != other) {
            if (!(other instanceof ActionLauncherToLockScreen)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // 1237 is Boolean.hashCode(false), so this hash equals that of an
        // ActionSettingsToLockScreen built with false.
        byte setupHash = 0;
        return setupHash + 1237;
    }

    @Override
    public final String toString() {
        return "ActionLauncherFragmentToLockScreenFragment(enableSetup=" + false + ")";
    }
}
