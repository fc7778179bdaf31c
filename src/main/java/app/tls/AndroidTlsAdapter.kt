/*
 * Chooses TLS socket adapters that work on this Android device and sends each socket to the first
 * adapter that recognizes it. The adapter list is built once, in a fixed order with the API 29
 * adapter first when present, and filtered by isSupported. As a result, every later lookup sees
 * only working adapters. Certificate chain cleaning uses the platform trust manager extensions
 * when they can wrap the trust manager and otherwise falls back to a basic cleaner over a trust
 * root index.
 */
package app.tls

import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.security.NetworkSecurityPolicy

import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

import certchain.ListUtils
import certs.BasicChainCleaner
import env.PlatformInfo
import socketadapters.AndroidChainCleaner
import socketadapters.Api29SocketAdapter
import socketadapters.LazySocketAdapter
import socketadapters.LibraryAdapterFactory
import socketadapters.PlatformAdapterFactory
import socketadapters.ProviderAdapterFactory
import socketadapters.TlsSocketAdapter

class AndroidTlsAdapter() : TlsPlatform(0) {
    // Socket adapters that are supported on this device.
    val providers: ArrayList<TlsSocketAdapter> = listOfNotNull<TlsSocketAdapter>(
        if (PlatformInfo.isAndroid() && Build.VERSION.SDK_INT >= 29) Api29SocketAdapter() else null,
        LazySocketAdapter(PlatformAdapterFactory.factory),
        LazySocketAdapter(ProviderAdapterFactory.factory),
        LazySocketAdapter(LibraryAdapterFactory.factory)
    )
        .filterTo(ArrayList()) { it.isSupported() }

    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }

    /**
     * When no adapter matches the socket, this does nothing and the socket keeps its default
     * settings.
     */
    override fun configureTls(socket: SSLSocket, hostname: String?, protocols: List<*>) {
        providers
            .firstOrNull { it.matchesSocket(socket) }
            ?.configureTlsExtensions(socket, hostname, protocols)
    }

    /**
     * Returns null when no adapter matches, or when the matching adapter reports no protocol.
     */
    override fun selectProtocol(socket: SSLSocket): String? {
        return providers
            .firstOrNull { it.matchesSocket(socket) }
            ?.getSelectedProtocol(socket)
    }

    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): ListUtils {
        // The extensions constructor throws IllegalArgumentException for a trust manager it cannot
        // wrap. That case becomes null, which selects the BasicChainCleaner fallback below.
        val trustManagerExtensions: X509TrustManagerExtensions? = try {
            X509TrustManagerExtensions(trustManager)
        } catch (ignored: IllegalArgumentException) {
            null
        }

        return trustManagerExtensions?.let {
            AndroidChainCleaner(trustManager, it)
        } ?: BasicChainCleaner(buildTrustRootIndex(trustManager))
    }

    companion object {
        /**
         * This is the same check that decides whether Api29SocketAdapter is added to providers:
         * true only on Android at SDK 29 or higher.
         */
        @JvmField
        val isSupported = PlatformInfo.isAndroid() && Build.VERSION.SDK_INT >= 29
    }
}
