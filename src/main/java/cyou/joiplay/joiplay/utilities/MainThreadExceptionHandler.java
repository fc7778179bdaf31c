package cyou.joiplay.joiplay.utilities;

import android.os.Handler;
import android.os.Looper;

import dialogs.SafeMaterialDialog;

public final class MainThreadExceptionHandler extends kotlin.coroutines.a_2 implements kotlinx.coroutines.v_2 {
    public final int type;
    public final SafeMaterialDialog dialog;
    public final ImportProgressCallback progressCallback;

    public MainThreadExceptionHandler(SafeMaterialDialog dialog, ImportProgressCallback progressCallback, int type) {
        super(kotlinx.coroutines.u_2.c);
        this.type = type;
        this.dialog = dialog;
        this.progressCallback = progressCallback;
    }

    // On a coroutine failure, dismiss the dialog on the main thread
    @Override
    public final void V(kotlin.coroutines.i_2 context, Throwable th) {
        // Posting to the main looper is needed because V may run on any coroutine thread, and
        // dialogs must be touched on the UI thread. Type 0 maps to DismissRunnable type 1, and any
        // other type maps to 0.
        switch (this.type) {
            case 0:
                new Handler(Looper.getMainLooper()).post(new DismissRunnable(this.dialog, this.progressCallback, 1));
                return;
            default:
                new Handler(Looper.getMainLooper()).post(new DismissRunnable(this.dialog, this.progressCallback, 0));
                return;
        }
    }
}
