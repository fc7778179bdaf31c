package cyou.joiplay.joiplay.utilities;

import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

public final class MainThreadExceptionHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements kotlinx.coroutines.CoroutineExceptionHandler {
    public final int type;
    public final MaterialDialog dialog;
    public final RtpManager rtpManager;

    public MainThreadExceptionHandler(MaterialDialog dialog, RtpManager rtpManager, int type) {
        super(kotlinx.coroutines.CoroutineExceptionHandler.Key);
        this.type = type;
        this.dialog = dialog;
        this.rtpManager = rtpManager;
    }

    // On a coroutine failure, dismiss the dialog on the main thread
    @Override
    public final void handleException(kotlin.coroutines.CoroutineContext context, Throwable th) {
        // Posting to the main looper is needed because handleException may run on any coroutine thread, and
        // dialogs must be touched on the UI thread. Type 0 maps to DismissRunnable type 1, and any
        // other type maps to 0.
        switch (this.type) {
            case 0:
                new Handler(Looper.getMainLooper()).post(new DismissRunnable(this.dialog, this.rtpManager, 1));
                return;
            default:
                new Handler(Looper.getMainLooper()).post(new DismissRunnable(this.dialog, this.rtpManager, 0));
                return;
        }
    }
}
