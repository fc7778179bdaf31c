package cyou.joiplay.joiplay.utilities;

import android.content.Context;

import com.google.android.material.textview.MaterialTextView;

import functions.Action;

/**
 * Holds the context, runtime info, text view and callback. On invoke it hands all four, plus a
 * trailing null, to RuntimeManager$showRuntimeDialog$1$loadInfo$1$1.
 */
public final class RuntimeDialogLoader implements Action {
    public final Context context;
    public final RuntimeInfo runtimeInfo;
    public final MaterialTextView textView;
    public final UtilityLambda utilityLambda;

    public RuntimeDialogLoader(Context context, RuntimeInfo runtimeInfo, MaterialTextView textView, UtilityLambda utilityLambda) {
        this.context = context;
        this.runtimeInfo = runtimeInfo;
        this.textView = textView;
        this.utilityLambda = utilityLambda;
    }

    @Override
    public final Object invoke() {
        kotlinx.coroutines.A_2.u(kotlinx.coroutines.A_2.a(kotlinx.coroutines.J_2.b), null, null,
                new RuntimeManager$showRuntimeDialog$1$loadInfo$1$1(this.context, this.runtimeInfo, this.textView, this.utilityLambda, null), 3);
        return kotlin.x_2.a;
    }
}
