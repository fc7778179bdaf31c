package coil

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import compat.ContextServices
import request.RequestDefaults

/**
 * Only memoryCachePercentage and bitmapPoolPercentage depend on the device. Every value is fixed
 * at construction.
 */
class ImageLoaderOptions(context: Context) {

    val componentRegistry = RequestDefaults.DEFAULT
    val logger = coil.util.g_2()

    /**
     * Application context of the given [Context].
     */
    val context: Context = context.applicationContext
    /**
     * Share of the memory class that is used for caching:
     * 0.15 on low-RAM devices, 0.2 otherwise or when the check fails.
     */
    val memoryCachePercentage = try {
        // A missing activity manager throws here, so the catch falls back to 0.20 like any other
        // failure.
        val activityManager = ContextServices.getSystemService(this.context, ActivityManager::class.java)
            ?: throw IllegalStateException("System service of type ${ActivityManager::class.java} was not found.")
        val isLowMemoryDevice = activityManager.isLowRamDevice
        // With memory class 256, 0.15 allows 38.4 MB and 0.20 allows 51.2 MB.
        if (isLowMemoryDevice) 0.15 else 0.20
    } catch (e: Exception) {
        0.20
    }

    /**
     * Share of the cache memory used to pool bitmaps: 0 on API 24 and above, 0.5 below.
     */
    val bitmapPoolPercentage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 0.0 else 0.5

    /** If true, Coil will create a bitmap pool and pool bitmaps. The default value is true. */
    val bitmapPoolingEnabled: Boolean = true

    /** If true, a [coil.memory.q_2] cache is created instead of the empty one. */
    val weakMemoryCacheEnabled: Boolean = true

}
