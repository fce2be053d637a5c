/*
 * Exception type that carries only a message, with no cause or extra fields.
 */
package app.error

class AppException(message: String) : Exception(message) {
}
