/*
 * Uses one class for two deferred login-dialog actions. Which constructor built it is recorded in
 * kind, and arguments of different types share the same fields. The kind 0 variant hands the
 * dialog, fragment and user to CatalogLoginTask. The kind 1 variant asks CatalogRegisterTask to
 * show the login layout from two layouts.
 */
package cyou.joiplay.joiplay.fragments;

import android.view.KeyEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import cyou.joiplay.joiplay.models.CatalogAPI;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CatalogLoginAction implements Function0<Object> {
    public final int kind;
    /**
     * A CatalogAPI.User for kind 0, or the second ConstraintLayout for kind 1.
     */
    public final Object userOrView;
    public final CatalogHomeFragment fragment;
    /**
     * A MaterialDialog for kind 0, or the first ConstraintLayout for kind 1; KeyEvent.Callback is
     * a type both satisfy.
     */
    public final KeyEvent.Callback dialogOrView;

    public CatalogLoginAction(MaterialDialog dialog, CatalogHomeFragment fragment, CatalogAPI.User user) {
        this.kind = 0;
        this.dialogOrView = dialog;
        this.fragment = fragment;
        this.userOrView = user;
    }

    public CatalogLoginAction(ConstraintLayout dialog, ConstraintLayout otherLayout, CatalogHomeFragment fragment) {
        this.kind = 1;
        this.dialogOrView = dialog;
        this.userOrView = otherLayout;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                CatalogAPI.User user = (CatalogAPI.User)this.userOrView;
                CatalogLoginTask.Companion.onLoginSucceeded((MaterialDialog)this.dialogOrView, this.fragment, user);
                break;
            // Only the two constructors set kind, so the default branch is reached only by kind 1.
            default:
                CatalogRegisterTask.Companion.showLoginLayout((ConstraintLayout)this.dialogOrView, (ConstraintLayout)this.userOrView, this.fragment);
        }

        result = Unit.INSTANCE;
        return result;
    }
}
