package app.icons

/**
 * An icon of the FontAwesome-style sets: a code point in one of three sets (IconSetC is the solid
 * set that [app.guide.SolidIconMap] resolves names into). [symbol], when given, is the glyph itself
 * and wins over [code].
 */
sealed class FaIconType(val code: Int, val symbol: Char?) {

    /** The glyph this icon stands for. */
    val glyph: Char get() = symbol ?: code.toChar()

    class IconSetA @JvmOverloads constructor(code: Int, symbol: Char? = null) : FaIconType(code, symbol)

    class IconSetB @JvmOverloads constructor(code: Int, symbol: Char? = null) : FaIconType(code, symbol)

    class IconSetC @JvmOverloads constructor(code: Int, symbol: Char? = null) : FaIconType(code, symbol)
}
