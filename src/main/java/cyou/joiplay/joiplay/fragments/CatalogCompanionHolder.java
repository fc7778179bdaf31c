package cyou.joiplay.joiplay.fragments;

/**
 * Holds one shared CatalogCompanion, created when this class initializes.
 */
public abstract class CatalogCompanionHolder {
    public static final CatalogCompanion Companion = new CatalogCompanion();
}
