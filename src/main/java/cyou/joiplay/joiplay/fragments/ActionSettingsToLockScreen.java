/*
 * Navigation direction from settings to the lock screen that carries one enableSetup flag. The
 * flag is written into each new arguments Bundle and decides equality, the hash code and the
 * string form.
 */
package cyou.joiplay.joiplay.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import cyou.joiplay.joiplay.R;

public final class ActionSettingsToLockScreen implements NavDirections {
    public final boolean enableSetup;

    public ActionSettingsToLockScreen(boolean enableSetup) {
        this.enableSetup = enableSetup;
    }

    @Override
    public final int getActionId() {
        return R.id.action_settings_to_lock_screen;
    }

    @Override
    public final Bundle getArguments() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("enableSetup", this.enableSetup);
        return arguments;
    }

    @Override
    public final int hashCode() {
        boolean setup = this.enableSetup;
        // 1231 and 1237 are what Boolean.hashCode returns for true and false, so the hash matches
        // hashing the flag alone.
        int hash = 1231;
        if (!setup) {
            hash = 1237;
        }

        return hash;
    }

    @Override
    public final boolean equals(Object other) {
        // Equal when it is the same object, or another instance of this class with the same flag;
        // null and other types are unequal.
        if (this != other) {
            if (!(other instanceof ActionSettingsToLockScreen)) {
                return false;
            } else {
                ActionSettingsToLockScreen action = (ActionSettingsToLockScreen)other;
                if (this.enableSetup != action.enableSetup) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public final String toString() {
        return "ActionSettingsFragmentToLockScreenFragment(enableSetup=" + this.enableSetup + ")";
    }
}
