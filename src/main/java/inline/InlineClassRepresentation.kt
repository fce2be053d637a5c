/*
 * Holds an inline class's single underlying property name and its type; asList returns them as one
 * pair in a one-element list, and toString prints both.
 */
package inline

import name.Name
import types.TypeMarker

class InlineClassRepresentation(
    val underlyingPropertyName: Name,
    val underlyingType: TypeMarker,
) : ClassRepresentation() {
    override fun asList(): List<Any?> {
        return listOf(underlyingPropertyName to underlyingType)
    }

    override fun toString(): String {
        return "InlineClassRepresentation(underlyingPropertyName=$underlyingPropertyName, underlyingType=$underlyingType)"
    }
}
