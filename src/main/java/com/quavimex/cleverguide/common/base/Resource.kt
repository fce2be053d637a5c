package com.quavimex.cleverguide.common.base

/**
 * Result of a remote call: Loading while it runs, then Success with data or Failure with a
 * message.
 */
sealed class Resource<T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T) : Resource<T>(data)
    class Failure<T>(message: String) : Resource<T>(message = message)
    class Loading<T> : Resource<T>()
}
