package cyou.joiplay.joiplay.installer

import kotlin.jvm.internal.Ref

/**
 * Forwards extraction progress (processed bytes, total bytes) to
 * updateProgress together with the owning activity.
 *
 * @param installerActivity the owning InstallerActivity
 * @param totalSize shared float state handed to updateProgress
 */
class ProgressCallback(
    private val installerActivity: InstallerActivity,
    private val totalSize: Ref.FloatRef
) : (Any?, Any?) -> Any? {
    /**
     * Both arguments must be Long. Any other type, or null, makes the cast throw.
     */
    override fun invoke(
        processed: Any?,
        total: Any?
    ): Any? {
        val processedLong = processed as Long
        val totalLong = total as Long
        return updateProgress(installerActivity, totalSize, processedLong, totalLong)
    }
}
