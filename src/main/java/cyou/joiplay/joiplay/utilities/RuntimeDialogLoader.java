/*
 * A zero-argument function that launches a new coroutine in a fresh IO-dispatcher scope each time
 * it is invoked, then returns Unit at once without waiting. The loading itself runs off the
 * calling thread.
 */
package cyou.joiplay.joiplay.utilities;

import android.content.Context;

import com.google.android.material.textview.MaterialTextView;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Holds the context, runtime info, text view and callback. On invoke it hands all four to
 * loadRuntimeInfo, on the IO dispatcher.
 */
public final class RuntimeDialogLoader implements Function0<Object> {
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
        // The scope is created here and never stored, so nothing can cancel this work. With no
        // exception handler in the context, an exception from loadRuntimeInfo goes to the
        // coroutine default uncaught-exception handling.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> {
                    // The text callback passes each html string to utilityLambda and casts the
                    // result to CharSequence; a result of any other type throws ClassCastException
                    // inside the coroutine.
                    LoadRuntimeInfoKt.loadRuntimeInfo(this.context, this.runtimeInfo, this.textView, html -> (CharSequence) this.utilityLambda.invoke(html));
                    return Unit.INSTANCE;
                });
        return Unit.INSTANCE;
    }
}
