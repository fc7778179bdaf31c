/*
 * Changes InstallerActivity views, so it has to run on the main thread. Type 0 hides the cancel
 * and install buttons; any other type shows the failed-install state.
 */
package cyou.joiplay.joiplay.installer;

import android.view.View;

import cyou.joiplay.joiplay.R;

public final class InstallerRunnable implements Runnable {
    public final int type;
    public final InstallerActivity activity;

    public InstallerRunnable(InstallerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                activity.cancelButton.setVisibility(View.INVISIBLE);
                activity.installButton.setVisibility(View.INVISIBLE);
                return;
            // Failure path: the message shows installFailed, and the cancel button is relabeled
            // Back and made visible again.
            default:
                activity.messageTextView.setText(activity.getResources().getString(R.string.installFailed));
                activity.cancelButton.setText(activity.getResources().getString(R.string.back));
                activity.cancelButton.setVisibility(View.VISIBLE);
                return;
        }
    }
}
