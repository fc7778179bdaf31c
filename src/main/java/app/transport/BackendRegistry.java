/*
 * Creates transport backends by name on first request and caches them. getBackend asks
 * factoryLookup for a factory and builds the backend with a CreationContext holding the
 * application context, both clocks and the name. It then stores the backend for later calls.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class BackendRegistry {
    public final HashMap backendCache;
    public final androidx.work.impl.model.c_2 factoryLookup;
    public final CreationContextFactory creationContext;

    public BackendRegistry(Context context, CreationContextFactory creationContextFactory) {
        androidx.work.impl.model.c_2 lookup = new androidx.work.impl.model.c_2(context);
        this.backendCache = new HashMap();
        this.factoryLookup = lookup;
        this.creationContext = creationContextFactory;
    }

    /**
     * Synchronized so that two threads asking for the same new name share one backend instead of
     * each creating their own.
     */
    public final synchronized TransportBackend getBackend(String name) {
        if (this.backendCache.containsKey(name)) {
            return (TransportBackend)this.backendCache.get(name);
        }
        CctBackendFactory cctBackendFactory = this.factoryLookup.m(name);
        // A name with no factory returns null and is not cached, so every later call repeats the
        // lookup.
        if (cctBackendFactory == null) {
            return null;
        }
        CreationContextFactory contextFactory = this.creationContext;
        TransportBackend backend = cctBackendFactory.create(new CreationContext(contextFactory.applicationContext, contextFactory.wallClock, contextFactory.monotonicClock, name));
        this.backendCache.put(name, backend);
        return backend;
    }
}
