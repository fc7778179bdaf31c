// Stand-in for the helper library's com.anygames.sdk.view.LoadingUtil: shows a plain loading dialog.
package com.anygames.sdk.view;

import android.app.Activity;
import android.app.ProgressDialog;

public final class LoadingUtil {
    private LoadingUtil() {
    }

    public static void showLoadingDefault(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }
}
