/*
 * Dialog key listener that adds each newly pressed, unmapped key to the key mapping list. The
 * adapter is told to redraw, but nothing is saved here.
 */
package app.ui.keymapping;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeyMapListener
implements DialogInterface.OnKeyListener {
    public final KeyMappingDialogHolder dialogHolder;
    public final KeyMappingAdapter adapter;

    public KeyMapListener(KeyMappingDialogHolder keyMappingDialogHolder, KeyMappingAdapter keyMappingAdapter) {
        this.dialogHolder = keyMappingDialogHolder;
        this.adapter = keyMappingAdapter;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int n, KeyEvent keyEvent) {
        // A key that is not mapped yet is added bound to key code 7
        if (!this.dialogHolder.profile.controllerKeyMap.containsKey(n)) {
            KeyMappingAdapter keyMappingAdapter = this.adapter;
            keyMappingAdapter.profile.controllerKeyMap.put(n, 7);
            keyMappingAdapter.notifyDataSetChanged();
        }
        // Returning false leaves the event unconsumed, so the dialog still handles it. A key's
        // down and up events both arrive here, and the second one finds the key already present.
        return false;
    }
}
