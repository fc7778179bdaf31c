package cyou.joiplay.joiplay.fragments;

import androidx.fragment.app.Fragment;

import functions.Action;

public final class CatalogGameAction implements Action {
    public final int kind;
    public final Fragment fragment;

    public CatalogGameAction(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        Object result;
        // Kinds 0 and 1 cast fragment to CatalogGameFragment, and all others cast it to
        // CatalogLoadFragment. A mismatched fragment throws ClassCastException.
        switch (this.kind) {
            case 0:
                result = CatalogGameFragment$onCreateView$showReviewDialog$1$1$1$1.showLastError((CatalogGameFragment)this.fragment);
                break;
            case 1:
                result = CatalogGameFragment$onCreateView$showReviewDialog$1$1$1$1.showUnknownError((CatalogGameFragment)this.fragment);
                break;
            default:
                result = CatalogLoadFragment$onCreateView$1.run((CatalogLoadFragment)this.fragment);
        }

        return result;
    }
}
