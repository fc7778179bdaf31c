/*
 * Combines the status and error feedback of the catalog login and register flows into one
 * no-argument callback. The helper it runs is chosen by the kind supplied with the home fragment.
 */
package cyou.joiplay.joiplay.fragments;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CatalogHomeAction implements Function0<Object> {
    /**
     * Fixed at construction, so a given instance runs the same helper on every invoke.
     */
    public final int kind;
    public final CatalogHomeFragment fragment;

    /**
     * The fragment is passed to the helper as given; nothing here checks it for null.
     */
    public CatalogHomeAction(CatalogHomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        Object result;
        // Kinds 0 to 2 call CatalogLoginTask's helpers, and kind 3 onward CatalogRegisterTask's.
        // Unlisted kinds, negatives included, end in the second group's showUnknownError.
        switch (this.kind) {
            case 0:
                CatalogLoginTask.Companion.showLoginStatus(this.fragment);
                break;
            case 1:
                CatalogLoginTask.Companion.showLastError(this.fragment);
                break;
            case 2:
                CatalogLoginTask.Companion.showUnknownError(this.fragment);
                break;
            case 3:
                CatalogRegisterTask.Companion.showRegisterStatus(this.fragment);
                break;
            case 4:
                CatalogRegisterTask.Companion.showLastError(this.fragment);
                break;
            default:
                CatalogRegisterTask.Companion.showUnknownError(this.fragment);
        }

        // Unit is returned on every branch, so the caller cannot tell which helper ran.
        result = Unit.INSTANCE;
        return result;
    }
}
