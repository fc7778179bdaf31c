/*
 * Builds and keeps one shared image loader. getImageLoader checks the field, then checks it again
 * inside a block synchronized on the object, so concurrent first calls build only one loader.
 * newImageLoader sizes a bitmap pool and memory caches from the app's memory class and the shares
 * in ImageLoaderOptions. It then wires them into the loader together with a lazily built OkHttp
 * client.
 */
package coil

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.work.impl.model.i_2
import androidx.work.impl.model.m_2
import bitmap.BitmapReusePool
import bitmap.NoReferenceCounter
import bitmap.PoolReferenceCounter
import bitmap.PooledBitmapPool
import bitmap.ReferenceCounter
import coil.memory.n_2
import coil.memory.q_2
import coil.memory.s_2
import coil.memory.v_2
import com.google.android.gms.measurement.internal.B
import com.google.common.reflect.y_2
import compat.ContextServices
import holder.ContextHolder
import okhttp3.OkHttpClient

object ImageLoaderHolder {
    private var imageLoader: g_2? = null

    fun getImageLoader(context: Context): g_2 {
        return imageLoader ?: synchronized(this) {
            imageLoader ?: run {
                // The application context is looked up but not used further.
                context.applicationContext
                newImageLoader(context).also { imageLoader = it }
            }
        }
    }

    fun newImageLoader(context: Context): g_2 {
        val options = ImageLoaderOptions(context)
        val applicationContext = options.context

        // Memory class in megabytes; stays 256 when the activity manager can't be queried.
        var memoryClass = 256
        try {
            // A missing service throws here and is caught below, which leaves memoryClass at 256.
            val activityManager = ContextServices.getSystemService(applicationContext, ActivityManager::class.java)
                ?: throw IllegalStateException("System service of type ${ActivityManager::class.java} was not found.")
            val isLargeHeap = (applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0
            // Apps flagged for a large heap take the larger limit.
            memoryClass = if (isLargeHeap) activityManager.largeMemoryClass else activityManager.memoryClass
        } catch (e: Exception) {
        }

        val percent = options.memoryCachePercentage
        // With a share of 0.2 and a memory class of 256, this is 0.2 × 256 × 1024 × 1024 =
        // 53687091 bytes.
        val availableMemorySize = (percent * memoryClass * 1024 * 1024).toLong()
        // Below API 24 the pool takes half, 26843545 of 53687091 bytes; on API 24 and later the
        // share is 0.0, so the pool size is 0.
        val bitmapPoolSize = ((if (options.bitmapPoolingEnabled) options.bitmapPoolPercentage else 0.0) * availableMemorySize).toInt()
        // The cache gets what the pool leaves: 26843546 bytes below API 24, or all 53687091 bytes
        // from API 24 on.
        val memoryCacheSize = (availableMemorySize - bitmapPoolSize).toInt()

        // A zero pool size, as on API 24 and later, uses B(7) instead of a PooledBitmapPool.
        val bitmapPool: BitmapReusePool = if (bitmapPoolSize == 0) B(7) else PooledBitmapPool(bitmapPoolSize)
        val memoryCache: v_2 = if (options.weakMemoryCacheEnabled) q_2() else coil.memory.a_2.f
        val referenceCounter: ReferenceCounter =
            if (options.bitmapPoolingEnabled) PoolReferenceCounter(memoryCache, bitmapPool) else NoReferenceCounter.INSTANCE
        // A positive size builds an m_2 linked to the cache, the counter and an n_2 of that size.
        // With nothing left, a q_2 cache is wrapped in ContextHolder, and any other cache falls
        // back to coil.memory.a_2.d.
        val strongMemoryCache: s_2 = if (memoryCacheSize > 0) {
            m_2().also { cache ->
                cache.c = memoryCache
                cache.d = referenceCounter
                cache.f = n_2(cache, memoryCacheSize)
            }
        } else {
            if (memoryCache is q_2) {
                ContextHolder(memoryCache, 25)
            } else {
                coil.memory.a_2.d
            }
        }

        val memoryCache2 = y_2(strongMemoryCache, memoryCache, referenceCounter, bitmapPool)

        // The client is built only on first use, because the factory is passed inside lazy().
        val lazyCallFactory = { OkHttpClient.Builder().build() }
        // Reads the shared utility field before the call factory is wrapped.
        coil.util.c_2.a

        return g_2(
            applicationContext,
            options.componentRegistry,
            bitmapPool,
            memoryCache2,
            coil.util.a_2(lazy(lazyCallFactory)),
            i_2(emptyList(), emptyList(), emptyList(), emptyList()),
            options.logger,
        )
    }
}
