/*
 * Names text size units by codes placed in bits 32 and up, matching the unit field of TextUnit.
 */
package units

@JvmInline
value class TextUnitType internal constructor(
    @PublishedApi
    internal val packedValue: Long
) {
    override fun toString(): String = when (this) {
        Unspecified -> "Unspecified"
        Sp -> "Sp"
        Em -> "Em"
        else -> "Invalid"
    }

    companion object {
        /**
         * Each value equals a TextUnit's unitMask for that unit.
         */
        val Unspecified = TextUnitType(0x00000000_00000000L)

        val Sp = TextUnitType(0x00000001_00000000L)

        val Em = TextUnitType(0x00000002_00000000L)
    }
}
