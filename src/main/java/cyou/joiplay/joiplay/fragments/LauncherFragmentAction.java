package cyou.joiplay.joiplay.fragments;

import functions.Action;

import kotlin.Unit;

public final class LauncherFragmentAction implements Action {
    public final int kind;
    public final LauncherFragment fragment;

    public LauncherFragmentAction(LauncherFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        Object result;
        // Kinds 0 to 2 only delegate to helpers. Kinds 3 and 4 act on the fragment directly. Any
        // kind above 4 or below 0 behaves like kind 4.
        switch (this.kind) {
            case 0:
                result = LauncherFragment$processArchive$2.showConfirmDialog(this.fragment);
                break;
            case 1:
                result = LauncherFragment$showAddGameDialogScoped$2$1$4.reloadFragment(this.fragment);
                break;
            case 2:
                result = LauncherFragment$showProgressDialog$1$3$5.refresh(this.fragment);
                break;
            case 3:
                // Kind 3 does no layout work itself. It posts a new kind-4 action through
                // postToUi, so the update happens in that later call.
                LauncherFragment target = this.fragment;
                target.postToUi(new LauncherFragmentAction(target, 4));
                result = Unit.INSTANCE;
                break;
            default:
                // postDeferredUpdate runs before updateLayout$default, which receives null and 3.
                LauncherFragment current = this.fragment;
                current.postDeferredUpdate();
                LauncherFragment.updateLayout$default(current, null, 3);
                result = Unit.INSTANCE;
        }

        return result;
    }
}
