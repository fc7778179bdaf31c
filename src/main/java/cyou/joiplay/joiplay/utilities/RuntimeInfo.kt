/*
 * Serializable description of a runtime app: identity, version, platform requirements, supported
 * types, and download links.
 */
package cyou.joiplay.joiplay.utilities

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeInfo(
  val label: String,
  val packageName: String,
  val versionCode: Int,
  val versionName: String,
  val minSDK: Int,
  val supportedABIs: List<String>,
  val supportedTypes: List<String>,
  val supportedVersion: String,
  val downloadLinks: List<String>
) {
  /**
   * Lets callers omit a minimum SDK; minSDK is set to 0.
   */
  constructor(
    label: String,
    packageName: String,
    versionCode: Int,
    versionName: String,
    supportedABIs: List<String>,
    supportedTypes: List<String>,
    supportedVersion: String,
    downloadLinks: List<String>
  ) : this(label, packageName, versionCode, versionName, 0, supportedABIs, supportedTypes, supportedVersion, downloadLinks)
}
