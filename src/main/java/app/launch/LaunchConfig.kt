/*
 * Holds the immutable settings passed along when starting a launch.
 */
package app.launch

import android.content.Context
import callback.LaunchCallback

class LaunchConfig(
    val context: Context?,
    val name: String?,
    val callback: LaunchCallback,
    val retryOnFail: Boolean,
    val cacheEnabled: Boolean,
)
