/*
 * Declares the app's fixed colors as top-level Compose values and adds a conversion from a Color
 * to a "#rrggbb" text form. The private colors can only be used inside this file.
 */
package app.theme

import androidx.compose.ui.graphics.Color

val outline = Color(0xFF74AFAD)
val surfaceVariant = Color(0xFF558C89)
private val lightCyan = Color(0x99E8E5)
val error = Color(0xFFD9853B)
val onError = Color(0xFF935A28)
private val charcoal = Color(0xFF2B292B)
val primaryContainer = Color(0xFF23262B)
val secondaryContainer = Color(0xFF1D2025)
val darkGray = Color(0xFF212121)
val background = Color(0xFFECECEA)
val translucentWhite = Color(0xDDFFFFFF)
private val translucentGray = Color(0xA3C2C2C2)
val surfaceDim = Color(0xFFEAF0F0)
private val slateBlue = Color(0xFF4F5F92)
private val offWhite = Color(0xFFF3F3F2)
val accentBlue = Color(0xFF3874FF)
val accentOrange = Color(0xFFF58F47)
val onBackground = Color(0xFFF2F5FA)

/**
 * Converts a Compose `Color` to its hexadecimal string representation (#rrggbb, alpha is dropped).
 */
fun Color.toHexString(): String {
    // Each channel is a float from 0 to 1 scaled to 0 to 255, and toInt cuts off the fraction
    // rather than rounding.
    val r = (this.red * 255).toInt()
    val g = (this.green * 255).toInt()
    val b = (this.blue * 255).toInt()
    return String.format("#%02x%02x%02x", r, g, b)
}
