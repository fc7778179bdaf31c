/*
 * Deferred action on a linear progress indicator. Kind 0 resets the indicator and every other kind
 * switches it to indeterminate progress. Both go through processArchive helpers, and the helper's
 * return value is returned as is.
 */
package cyou.joiplay.joiplay.fragments;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import functions.Action;

public final class ProgressIndicatorAction implements Action {
    /**
     * Unlisted kinds, negatives included, take the indeterminate branch.
     */
    public final int kind;
    public final LinearProgressIndicator indicator;

    public ProgressIndicatorAction(LinearProgressIndicator indicator, int kind) {
        this.kind = kind;
        this.indicator = indicator;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = LauncherFragment$processArchive$2.resetProgressIndicator(this.indicator);
                break;
            default:
                result = LauncherFragment$processArchive$2.setIndeterminateProgress(this.indicator);
        }

        return result;
    }
}
