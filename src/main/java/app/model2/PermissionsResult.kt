/*
 * Groups a request code with permission names and their grant result codes.
 */
package app.model2

class PermissionsResult(
    val requestCode: Int,
    val permissions: Array<String>,
    val grantResults: IntArray
)
