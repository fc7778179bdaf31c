package cyou.joiplay.joiplay.installer;

/**
 * Declares no members, so callers can only tell it apart by its type.
 */
public final class JGP$InvalidJGPException extends Exception {
}
