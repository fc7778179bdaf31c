package cyou.joiplay.joiplay.fragments;

/**
 * Empty type with no fields or methods, serving as a companion.
 */
public final class LockScreenCompanion {
}
