package cyou.joiplay.joiplay.installer;

/**
 * Holds the package errors as nested classes, the names callers use.
 */
public final class JGP {
    /**
     * Declares no members, so callers can only tell it apart by its type.
     */
    public static final class InvalidJGPException extends Exception {
    }

    /**
     * Declares no members, so callers can only tell it apart by its type.
     */
    public static final class ManifestException extends Exception {
    }
}
