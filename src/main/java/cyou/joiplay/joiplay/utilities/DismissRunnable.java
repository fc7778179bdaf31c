/*
 * Closes a MaterialDialog and then has RtpManager show its success dialog; both type branches make
 * the same two calls, so type has no effect. It touches dialogs, so it belongs on the main thread.
 */
package cyou.joiplay.joiplay.utilities;

import com.afollestad.materialdialogs.MaterialDialog;

public final class DismissRunnable implements Runnable {
    public final int type;
    public final MaterialDialog dialog;
    public final RtpManager rtpManager;

    public DismissRunnable(MaterialDialog dialog, RtpManager rtpManager, int type) {
        this.type = type;
        this.dialog = dialog;
        this.rtpManager = rtpManager;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.dialog.dismiss();
                this.rtpManager.showSuccessDialog();
                return;
            default:
                this.dialog.dismiss();
                this.rtpManager.showSuccessDialog();
                return;
        }
    }
}
