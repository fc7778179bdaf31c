/*
 * Returns true for every long press, so each one counts as handled.
 */
package cyou.joiplay.joiplay.adapters;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
