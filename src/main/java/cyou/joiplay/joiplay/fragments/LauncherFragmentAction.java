package cyou.joiplay.joiplay.fragments;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LauncherFragmentAction implements Function0<Unit> {
    public final int kind;
    public final LauncherFragment fragment;

    public LauncherFragmentAction(LauncherFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke() {
        Unit result;
        // Kinds 0 to 2 only delegate: 0 imports the picked archive, 1 reloads the list, 2 refreshes it. Kinds 3 and 4 act on the fragment directly. Any
        // kind above 4 or below 0 behaves like kind 4.
        switch (this.kind) {
            case 0:
                this.fragment.importArchive();
                result = Unit.INSTANCE;
                break;
            case 1:
                this.fragment.postDeferredUpdate();
                result = Unit.INSTANCE;
                break;
            case 2:
                AddGameEntryKt.refresh(this.fragment);
                result = Unit.INSTANCE;
                break;
            case 3:
                // Kind 3 does no layout work itself. It posts a new kind-4 action through
                // postToUi, so the update happens in that later call.
                LauncherFragment target = this.fragment;
                target.postToUi(new LauncherFragmentAction(target, 4));
                result = Unit.INSTANCE;
                break;
            default:
                // postDeferredUpdate runs before setLayoutMode, which takes its defaults (the saved
                // mode); the list then shows the game map (an imported game).
                LauncherFragment current = this.fragment;
                current.updateGameList();
                current.postDeferredUpdate();
                current.setLayoutMode(null, null);
                result = Unit.INSTANCE;
        }

        return result;
    }
}
