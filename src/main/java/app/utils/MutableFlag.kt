/*
 * A mutable boolean holder whose string form is the flag value.
 */
package app.utils

class MutableFlag(var enabled: Boolean = false) {
	override fun toString(): String = enabled.toString()
}
