package cyou.joiplay.joiplay.utilities;

/**
 * Abstract class with no members, so subclasses inherit nothing from it.
 */
public abstract class UtilityBase {
}
