/*
 * A no-argument Kotlin callback that does no work when invoked.
 */
package cyou.joiplay.joiplay.fragments;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Returns Unit.
 */
public final class CatalogFilterAction implements Function0<Object> {
    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
