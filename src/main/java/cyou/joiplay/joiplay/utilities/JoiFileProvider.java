package cyou.joiplay.joiplay.utilities;

import content.BaseFileProvider;

/**
 * Adds no members, so its behaviour is that of BaseFileProvider.
 */
public final class JoiFileProvider extends BaseFileProvider {
}
