package dialogs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import coil.bitmap.BitmapPool
import coil.size.Size
import coil.transform.Transformation

/**
 * Tints an image with one colour, keeping its alpha: the bundled white icon takes the theme's
 * colour this way.
 */
class ColorTransformation(private val color: Int) : Transformation {
    override fun key(): String = "${ColorTransformation::class.java.name}-$color"

    override suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap {
        val output = pool.get(input.width, input.height, input.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        Canvas(output).drawBitmap(input, 0f, 0f, paint)
        return output
    }
}
