package utils

import android.app.ActivityManager
import android.content.Context

/**
 * True while a service of this class runs in the app's process (MainActivity starts the update
 * and cache services only when they are not already running).
 */
@Suppress("DEPRECATION")
fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
}
