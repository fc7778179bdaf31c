/*
 * Immutable value that pairs a backend status with how long to wait, in milliseconds, before the
 * next request. Equality, hashing and the string form all cover both fields.
 */
package app.transport;

import com.google.android.datatransport.runtime.backends.BackendResponse$Status;

public final class BackendResponse {
    public final BackendResponse$Status status;
    public final long nextRequestWaitMillis;

    public BackendResponse(BackendResponse$Status status, long nextRequestWaitMillis) {
        if (status != null) {
            this.status = status;
            this.nextRequestWaitMillis = nextRequestWaitMillis;
            return;
        }
        // Status is required; the wait may be any long, including zero or a negative value.
        throw new NullPointerException("Null status");
    }

    @Override
    public final boolean equals(Object object) {
        boolean bl = true;
        if (object == this) {
            return true;
        }
        if (object instanceof BackendResponse) {
            object = (BackendResponse)object;
            BackendResponse$Status backendResponse$Status = ((BackendResponse)object).status;
            if (!this.status.equals(backendResponse$Status) || this.nextRequestWaitMillis != ((BackendResponse)object).nextRequestWaitMillis) {
                bl = false;
            }
            return bl;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int n = this.status.hashCode();
        long l = this.nextRequestWaitMillis;
        // Mixes the status hash with the long folded to 32 bits by XORing its two halves. For
        // example, a wait of 0x100000002 folds to 1 ^ 0x100000002, whose low 32 bits are 3.
        return (n ^ 1000003) * 1000003 ^ (int)(l >>> 32 ^ l);
    }

    @Override
    public final String toString() {
        BackendResponse$Status backendResponse$Status = this.status;
        long l = this.nextRequestWaitMillis;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("BackendResponse{status=");
        stringBuilder.append(backendResponse$Status);
        stringBuilder.append(", nextRequestWaitMillis=");
        stringBuilder.append(l);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
