/*
 * Long-pressing a view wired to this listener empties the lock screen's password field one
 * trailing character at a time and consumes the event.
 */
package cyou.joiplay.joiplay.fragments

import android.view.View

class ClearPasswordListener(val fragment: LockScreenFragment) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        while(fragment.passwordField.text.isNotEmpty()) {
            fragment.passwordField.text =
                fragment.passwordField.text.subSequence(0, fragment.passwordField.text.length - 1)
        }

        return true
    }
}
