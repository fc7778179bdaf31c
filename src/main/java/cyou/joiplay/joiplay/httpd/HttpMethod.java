package cyou.joiplay.joiplay.httpd;

import kotlin.enums.a_2;
import kotlin.enums.b_2;

/**
 * Declaration order fixes ordinal() and values(), and $ENTRIES is built from values().
 */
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

    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
