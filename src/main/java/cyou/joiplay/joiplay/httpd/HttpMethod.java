/*
 * Lists the nine standard HTTP request methods; getEntries returns one EnumEntries list, built
 * once from values() in declaration order.
 */
package cyou.joiplay.joiplay.httpd;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    OPTIONS,
    HEAD,
    TRACE,
    CONNECT,
    PATCH;

    private static final EnumEntries<HttpMethod> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<HttpMethod> getEntries() {
        return $ENTRIES;
    }
}
