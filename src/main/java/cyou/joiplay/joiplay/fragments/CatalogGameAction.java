/*
 * Wraps one of three fragment actions as a no-argument Kotlin callback, picking the helper by kind
 * and returning Unit every time.
 */
package cyou.joiplay.joiplay.fragments;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CatalogGameAction implements Function0<Object> {
    public final int kind;
    public final Fragment fragment;

    /**
     * Kinds 0 and 1 need a CatalogGameFragment and any other kind a CatalogLoadFragment; a
     * mismatch throws ClassCastException only at invoke.
     */
    public CatalogGameAction(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                ReviewSubmitter.Companion.showLastError((CatalogGameFragment)this.fragment);
                break;
            case 1:
                ReviewSubmitter.Companion.showUnknownError((CatalogGameFragment)this.fragment);
                break;
            // Any kind besides 0 and 1, such as 2 or -1, opens the catalog page.
            default:
                CatalogLoadFragment.Companion.openCatalogPage((CatalogLoadFragment)this.fragment);
        }

        result = Unit.INSTANCE;
        return result;
    }
}
