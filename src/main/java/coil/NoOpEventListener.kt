/*
 * Each of the four c_2 overrides, and the extra logRequest method, returns Unit without reading
 * its arguments.
 */
package coil

import request.LogMetadata
import request.LogRecord

/**
 * Listener that ignores every event.
 */
class NoOpEventListener : c_2 {

    override fun a(request: LogRecord, metadata: LogMetadata) = Unit

    fun logRequest(request: LogRecord) = Unit

    override fun k(request: LogRecord) = Unit

    override fun t(request: LogRecord, exception: Throwable) = Unit

    override fun v(request: LogRecord) = Unit

}
