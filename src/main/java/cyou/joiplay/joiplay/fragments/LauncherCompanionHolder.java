package cyou.joiplay.joiplay.fragments;

/**
 * Holds one shared LauncherCompanion, created when this class initializes.
 */
public abstract class LauncherCompanionHolder {
    public static final LauncherCompanion Companion = new LauncherCompanion();
}
