/*
 * A View touch listener whose two switch branches return the same answer: true for ACTION_MOVE and
 * false for every other action. The type passed in therefore changes nothing, and non-move events
 * still reach the view.
 */
package cyou.joiplay.joiplay.html;

import android.view.MotionEvent;
import android.view.View;

public final class HtmlTouchListener implements View.OnTouchListener {
    public final int type;

    public HtmlTouchListener(int type) {
        this.type = type;
    }

    // Consumes move events (ACTION_MOVE) so the view does not scroll
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.type) {
            case 0:
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            default:
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
        }
    }
}
