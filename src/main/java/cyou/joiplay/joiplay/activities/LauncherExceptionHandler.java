/*
 * Coroutine exception handler whose behaviour depends on an integer mode fixed when it is built.
 * Modes 0, 4 and 5, and any value not listed, print the stack trace. Mode 7 sends it to the app's
 * log helper. Modes 1, 2, 3 and 6 drop the exception without output.
 */
package cyou.joiplay.joiplay.activities;

import android.util.Log;

import cyou.joiplay.joiplay.JoiPlay;
import cyou.joiplay.joiplay.utilities.LogUtilsLog2Kt;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LauncherExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Nothing checks this value, so a mode outside 0 to 7 takes the default branch.
     */
    public final int mode;

    /**
     * The key is handed to AbstractCoroutineContextElement and identifies this element inside a
     * coroutine context.
     */
    public LauncherExceptionHandler(CoroutineContext.Key key, int mode) {
        super(key);
        this.mode = mode;
    }

    private final void onHandleA(CoroutineContext context, Throwable exception) {
    }

    private final void onHandleB(CoroutineContext context, Throwable exception) {
    }

    private final void onHandleC(CoroutineContext context, Throwable exception) {
    }

    private final void onHandleD(CoroutineContext context, Throwable exception) {
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        switch (mode) {
            case 0:
            // Default shares case 0's body, so mode 9 or -1 still prints the trace.
            default:
                exception.printStackTrace();
                break;
            case 1:
            case 2:
            case 3:
                // Modes 1 to 3 neither print nor log, so the exception leaves no trace here.
                break;
            case 4:
                exception.printStackTrace();
                break;
            case 5:
                exception.printStackTrace();
                break;
            // Mode 7 passes the stack trace to the log file (logUtilsLog2) with a "Launcher : " prefix,
            // then falls into case 6's break.
            case 7:
                LogUtilsLog2Kt.logUtilsLog2(JoiPlay.Companion.getAppContext(), "Launcher : " + Log.getStackTraceString(exception));
            case 6:
                break;
        }

    }
}
