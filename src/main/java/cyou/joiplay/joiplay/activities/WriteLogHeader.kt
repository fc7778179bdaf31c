/*
 * Starts a fresh log by deleting any existing JoiPlay.txt in the logs folder under the external
 * files directory, then writes a header with the time, version, device and SDK level through
 * logUtilsLog2.
 */
package cyou.joiplay.joiplay.activities

import android.os.Build
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.utilities.logUtilsLog2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun writeLogHeader(){
    // The !! throws if the external files directory is null, before any deletion or header writing
    // happens.
    if(File(JoiPlay.externalFilesDir!!.absolutePath + "/logs/JoiPlay.txt").exists()) File(JoiPlay.externalFilesDir!!.absolutePath + "/logs/JoiPlay.txt").delete()
    JoiPlay.appContext.logUtilsLog2(
        "\n-----JoiPlay Log File-----\n" +
                "Date = ${SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().time)}\n" +
                "Version = 120550\n" +
                "Device = ${Build.BRAND} ${Build.MODEL}\n" +
                "SDK Version = ${Build.VERSION.SDK_INT}\n"
    )
}
