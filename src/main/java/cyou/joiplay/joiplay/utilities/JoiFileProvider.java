package cyou.joiplay.joiplay.utilities;

import androidx.core.content.FileProvider;

/**
 * Subclasses the AndroidX FileProvider without overriding anything; all behavior is inherited.
 */
public final class JoiFileProvider extends FileProvider {
}
