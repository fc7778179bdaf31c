package cyou.joiplay.joiplay.installer;

public final class InstallerRunnable implements Runnable {
    public final int type;
    public final InstallerActivity activity;

    public InstallerRunnable(InstallerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only 0 hides the buttons; every other type value, not just 1, shows the failure state.
        switch (this.type) {
            case 0:
                InstallerActivity$onCreate$1$1.hideButtons(this.activity);
                return;
            default:
                InstallerActivity$onCreate$1$1.showFailed(this.activity);
                return;
        }
    }
}
