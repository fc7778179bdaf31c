/*
 * Turns an sdp count into pixels by reflectively finding the R.dimen field named _<n>sdp; any
 * failure, including no such field, returns 0.
 */
package cyou.joiplay.joiplay.utilities

import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R

object SdpConverter {
    fun sdpToPixels(sdpValue: Int): Int {
        try {
            val sdpField = R.dimen::class.java.getDeclaredField("_${sdpValue}sdp")
            val sdpId = sdpField.getInt(sdpField)
            return Math.round(JoiPlay.appContext!!.resources.getDimension(sdpId))
        } catch (e: Exception) {
            return 0
        }
    }
}
