/*
 * Adapts a Kotlin Function1 to java.util.function.Consumer by casting the stored action according
 * to kind and passing it the accepted value.
 */
package cyou.joiplay.joiplay.adapters;

import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;

public final class DispatchConsumer implements Consumer {
    /**
     * Kind 2 expects a FileManagerCallback. Every other value, unlisted ones included, expects a
     * UiCallbackRunnable, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Function1 action;

    public DispatchConsumer(int kind, Function1 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                ((UiCallbackRunnable)action).invoke(value);
                break;
            case 1:
                ((UiCallbackRunnable)action).invoke(value);
                break;
            case 2:
                ((FileManagerCallback)action).invoke(value);
                break;
            default:
                ((UiCallbackRunnable)action).invoke(value);
                break;

        }
    }
}
