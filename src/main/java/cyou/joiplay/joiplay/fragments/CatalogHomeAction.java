package cyou.joiplay.joiplay.fragments;

import functions.Action;

public final class CatalogHomeAction implements Action {
    public final int kind;
    public final CatalogHomeFragment fragment;

    public CatalogHomeAction(CatalogHomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        Object result;
        // Kinds 0 to 2 call helpers on showLoginDialog$1$2$1, and kind 3 onward calls helpers on
        // showLoginDialog$1$4$1. Unlisted kinds, negatives included, end in the second group's
        // showUnknownError.
        switch (this.kind) {
            case 0:
                result = CatalogHomeFragment$showLoginDialog$1$2$1.showLoginFailed(this.fragment);
                break;
            case 1:
                result = CatalogHomeFragment$showLoginDialog$1$2$1.showLastError(this.fragment);
                break;
            case 2:
                result = CatalogHomeFragment$showLoginDialog$1$2$1.showUnknownError(this.fragment);
                break;
            case 3:
                result = CatalogHomeFragment$showLoginDialog$1$4$1.showRegisterFailed(this.fragment);
                break;
            case 4:
                result = CatalogHomeFragment$showLoginDialog$1$4$1.showLastError(this.fragment);
                break;
            default:
                result = CatalogHomeFragment$showLoginDialog$1$4$1.showUnknownError(this.fragment);
        }

        return result;
    }
}
