/*
 * Packs a text size into one Long: the unit code in bits 32 to 39 and the Float value in the low
 * 32 bits.
 */
package units

@JvmInline
value class TextUnit internal constructor(@PublishedApi internal val packedValue: Long) {

    val unitMask: Long
        get() = packedValue and 0xFF00000000L

    /**
     * Example: bits 0x00000001_3F800000 give index 1, so Sp, and value 1.0, which prints as
     * 1.0.sp.
     */
    val unitType: TextUnitType
        get() = unitTypes[(unitMask ushr 32).toInt()]

    val value: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    override fun toString(): String {
        return when (unitType) {
            TextUnitType.Unspecified -> "Unspecified"
            TextUnitType.Sp -> "${value}.sp"
            TextUnitType.Em -> "${value}.em"
            else -> "Invalid"
        }
    }

    companion object {

        /**
         * Array order matches the unit codes 0, 1 and 2.
         */
        private val unitTypes = arrayOf(
            TextUnitType.Unspecified, TextUnitType.Sp, TextUnitType.Em
        )

        // 0L is the raw unit type of TextUnitType.Unspecified
        val Unspecified = pack(0L, Float.NaN)
    }
}
