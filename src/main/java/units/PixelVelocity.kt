/*
 * Packs a pixels-per-second velocity into one Long, with x's Float bits high and y's low. Getters
 * unpack one half each, and every operator works per component and repacks through pack.
 */
package units

@JvmInline
value class PixelVelocity internal constructor(@PublishedApi internal val packedValue: Long) {

    /**
     * Shifting right by 32 leaves only x's raw float bits.
     */
    val x: Float
        get() = Float.fromBits((packedValue shr 32).toInt())

    val y: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    fun copy(x: Float = this.x, y: Float = this.y): PixelVelocity = PixelVelocity(pack(x, y))

    operator fun minus(poa: PixelVelocity): PixelVelocity {
        return PixelVelocity(
            pack(
                x - poa.x,
                y - poa.y
            )
        )
    }

    operator fun plus(poa: PixelVelocity): PixelVelocity {
        return PixelVelocity(
            pack(
                x + poa.x,
                y + poa.y
            )
        )
    }

    /**
     * Scales both components: (2, -3) times 0.5 gives (1, -1.5).
     */
    operator fun times(multiplier: Float): PixelVelocity {
        return PixelVelocity(pack(x * multiplier, y * multiplier))
    }

    override fun toString(): String = "($x, $y) px/sec"

    companion object {

        /**
         * All-zero bits decode as 0f for both x and y.
         */
        val Zero = PixelVelocity(0x00000000_00000000L)
    }
}

// Raw bits of x go to the high 32 bits, raw bits of y to the low 32 bits
private inline fun pack(
    x: Float,
    y: Float
): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)
