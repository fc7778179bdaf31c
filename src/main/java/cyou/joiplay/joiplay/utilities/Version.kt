/*
 * Pairs a numeric version with its LauncherUtils.VersionType category.
 */
package cyou.joiplay.joiplay.utilities

data class Version(val version: Double, val type: LauncherUtils.VersionType)
