package cyou.joiplay.joiplay.fragments;

import functions.Action;

/**
 * Returns whatever unitResult returns, unchanged.
 */
public final class CatalogFilterAction implements Action {
    @Override
    public final Object invoke() {
        return CatalogListFragment$showFilterDialog$1$4$3.unitResult();
    }
}
