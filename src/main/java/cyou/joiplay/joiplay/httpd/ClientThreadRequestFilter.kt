/*
 * Accepts a request string only when it contains a non-whitespace character.
 */
package cyou.joiplay.joiplay.httpd

val ClientThreadRequestFilter: (String) -> Boolean = { r -> r.isNotBlank() }
