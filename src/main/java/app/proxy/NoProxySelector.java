/*
 * Proxy selector that sends every non-null URI direct: select returns a one-element list holding
 * Proxy.NO_PROXY, and connectFailed ignores failures because there is no proxy to mark down.
 * INSTANCE is a shared stateless instance.
 */
package app.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import app.util.ListUtils;

public final class NoProxySelector
extends ProxySelector {
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    @Override
    public final void connectFailed(URI uRI, SocketAddress socketAddress, IOException iOException) {
    }

    @Override
    public final List<Proxy> select(URI uRI) {
        // A null URI is rejected with IllegalArgumentException before any list is built.
        if (uRI == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        return ListUtils.listOf(Proxy.NO_PROXY);
    }
}
