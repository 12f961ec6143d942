/*
 * Four methods, numbered by ordinal from GET at 0 to DELETE at 3.
 */
package http

/** The method of an SDK request; its ordinal is the method code the native side receives. */
enum class HttpRequestMethod {
    GET,
    POST,
    PATCH,
    DELETE
}
