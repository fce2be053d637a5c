// Stand-in for com.mapbox.bindgen (Value, Expected) of the Mapbox maps SDK (com.mapbox.maps:android,
// not served on Maven Central): only what the app and the other Mapbox stand-ins use.
package com.mapbox.bindgen

/** A style value (here only the base type of Expression and of RenderedQueryOptions.filter). */
open class Value

/** Either an error or a value, as the SDK's asynchronous queries answer. */
class Expected<E, V> private constructor(val error: E?, val value: V?) {
    val isValue: Boolean get() = error == null
    val isError: Boolean get() = error != null

    companion object {
        fun <E, V> value(value: V): Expected<E, V> = Expected(null, value)
        fun <E, V> error(error: E): Expected<E, V> = Expected(error, null)
    }
}
