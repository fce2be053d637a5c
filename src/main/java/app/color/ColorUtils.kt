/*
 * Converts between packed ARGB Int colors, CSS-style rgb()/rgba() text and an RgbaColor model.
 * Parsing runs a regex whose groups parseRgbMatch turns into an Int, or null with a log line on
 * mismatch. Formatting unpacks the four channels and writes alpha as a trimmed decimal fraction.
 */
package app.color

import android.graphics.Color
import android.util.Log
import app.color.dsl.rgba
import app.color.model.RgbaColor
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

object ColorUtils {

    private fun formatRgba(alpha: Double, red: Int, green: Int, blue: Int): String {
        val alphaFormatted = formatAlphaDecimal(alpha)
        return String.format(Locale.US, RGBA_FORMAT, red, green, blue, alphaFormatted)
    }

    /**
     * Locale.US keeps the decimal separator a dot, and the pattern keeps at most eight fractional
     * digits and drops trailing zeros, so 1.0 gives "1" and 128/255 gives "0.50196078".
     */
    private fun formatAlphaDecimal(alpha: Double): String {
        val format = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
        format.applyPattern("#.########")
        return format.format(alpha)
    }

    private fun parseRgbMatch(matcher: Matcher): Int? {
        return if (matcher.matches() && matcher.groupCount() == 4) {
            // Missing alpha group means fully opaque
            val alpha = ((matcher.group(4)?.toFloat() ?: 1f) * 255f + 0.5f).toInt()
            // An alpha of 0.5 becomes (127.5 + 0.5).toInt() = 128, while colour channels are
            // truncated, so "12.9" gives 12.
            Color.argb(
                alpha,
                matcher.group(1)!!.toFloat().toInt(),
                matcher.group(2)!!.toFloat().toInt(),
                matcher.group(3)!!.toFloat().toInt()
            )
        } else {
            Log.e(TAG, "Not a valid rgb/rgba value")
            null
        }
    }

    private const val TAG = "ColorUtils"
    fun toColorModel(color: Int): RgbaColor {
        // ushr keeps the top byte unsigned for negative Ints; 0x80FF0000 gives 128/255, rounded to
        // 0.50196078 by the format-and-parse round trip.
        val alpha = (color ushr 24 and 0xFF) / 255.0
        return rgba {
            addComponent(color shr 16 and 0xFF)
            addComponent(color shr 8 and 0xFF)
            addComponent(color and 0xFF)
            setAlpha(formatAlphaDecimal(alpha).toDouble())
        }
    }

    const val RGBA_FORMAT: String = "rgba(%d, %d, %d, %s)"

    fun toRgbaString(color: Int): String {
        return formatRgba(
            ((color ushr 24) and 0xFF) / 255.0,
            (color shr 16) and 0xFF,
            (color shr 8) and 0xFF,
            color and 0xFF
        )
    }


    fun parseColor(value: String): Int? {
        // Accepts rgb( or rgba( with three unsigned numbers and an optional alpha, whose leading
        // comma is also optional; matches() needs the whole string to fit, so "rgba(255, 0, 0,
        // 0.5)" passes but surrounding text or ".5" fails.
        val matcher = Pattern.compile(
            "rgba?\\s*\\(\\s*" +
                "(\\d+\\.?\\d*)\\s*,\\s*" +
                "(\\d+\\.?\\d*)\\s*,\\s*" +
                "(\\d+\\.?\\d*)\\s*,?\\s*" +
                "(\\d+\\.?\\d*)?\\s*\\)"
        ).matcher(value)
        return parseRgbMatch(matcher)
    }


}
