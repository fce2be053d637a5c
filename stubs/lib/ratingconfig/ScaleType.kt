// Stand-in for ratingconfig.ScaleType of the rate-dialog library the app uses (packages rating and
// ratingconfig; the library is not identified and not served on Maven Central): the value the app
// passes. It sets the size of the dialog's icon as a multiple of 24 dp.
package ratingconfig

enum class ScaleType(val multiplier: Int) {
    FOUR(4)
}
