/*
 * Hands an ExtractService binding to an RtpManager. On connect it stores the bound service and
 * sets connected; on disconnect it clears only the flag and leaves the last service reference in
 * place.
 */
package cyou.joiplay.joiplay.utilities

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import uk.co.armedpineapple.innoextract.service.ExtractService

class ExtractServiceConnection(private val manager: RtpManager) : ServiceConnection {
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        manager.service = (iBinder as ExtractService.ServiceBinder).getService()
        manager.connected = true
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        manager.connected = false
    }
}
