/*
 * Serializable value type whose equality, hash and string form cover all four fields, so two
 * instances are equal exactly when id, name, language and isDefault all match.
 */
package app.model

import kotlinx.serialization.Serializable

/**
 * The kotlinx plugin builds a serializer from the constructor properties, so renaming them changes
 * the encoded field names.
 */
@Serializable
class Voice (
        val id: Int,
        val name: String,
        val language: String,
        val isDefault: Boolean
) {
    override fun toString(): String {
        return "Voice(id=$id, name=$name, language=$language, isDefault=$isDefault)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Voice) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (language != other.language) return false
        return isDefault == other.isDefault
    }

    /**
     * Combines the same fields equals checks, so equal voices hash alike in sets and map keys.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + isDefault.hashCode()
        return result
    }
}
