/*
 * Runnable that pairs a dialog with the launcher fragment and, when run, calls one of three
 * add-game dialog helpers chosen by kind. Kind 0 dismisses the dialog and notifies, kind 1 shows
 * the copy-failure dialog, and any other value, negatives included, shows the done snackbar.
 */
package cyou.joiplay.joiplay.fragments;

import com.afollestad.materialdialogs.MaterialDialog;

public final class DialogRunnable implements Runnable {
    public final int kind;
    public final MaterialDialog dialog;
    public final LauncherFragment fragment;

    public DialogRunnable(MaterialDialog dialog, LauncherFragment fragment, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LauncherFragment$showAddGameDialog$4$2.dismissAndNotify(dialog, fragment);
                break;
            case 1:
                LauncherFragment$showAddGameDialogScoped$2$1.showCopyFailureDialog(dialog, fragment);
                break;
            default:
                LauncherFragment$showAddGameDialogScoped$2$1.showDoneSnackbar(dialog, fragment);
        }
    }
}
