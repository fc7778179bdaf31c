/*
 * Provider that builds one of three values from the held Android context, chosen by kind and
 * created anew on each get call. Kind 0 gives a CreationContextFactory with two fresh clocks and
 * kind 1 gives the app's package name. Any other kind gives a SQLiteEventStore at the current
 * schema version under the events database name.
 */
package app.transport;

import app.inject.ContextHolder;
import app.provider.Provider;
import app.storage.SQLiteEventStore;
import app.time.ClockSource;

import android.content.Context;

public final class ProvidersFactory
implements Provider {
    public final int kind;
    public final ContextHolder contextHolder;

    public ProvidersFactory(ContextHolder contextHolder, int n) {
        this.kind = n;
        this.contextHolder = contextHolder;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            default: {
                return new SQLiteEventStore(Integer.valueOf(SQLiteEventStore.SCHEMA_VERSION), (Context)this.contextHolder.context, "com.google.android.datatransport.events");
            }
            case 1: {
                String packageName = ((Context)this.contextHolder.context).getPackageName();
                if (packageName != null) {
                    return packageName;
                }
                // Kind 1 may not yield null, so a missing package name fails here instead of
                // reaching the consumer.
                throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
            }
            // Kind 0 leaves the switch and reaches the factory construction below.
            case 0: 
        }
        Context context = (Context)this.contextHolder.context;
        androidx.work.impl.model.f_2 firstClock = new androidx.work.impl.model.f_2(4);
        ClockSource secondClock = new ClockSource(4);
        return new CreationContextFactory(context, firstClock, secondClock);
    }
}
