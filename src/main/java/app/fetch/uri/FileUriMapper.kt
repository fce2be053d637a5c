/*
 * Turns a Uri into a File when it passes the local-path checks, and returns null otherwise. map
 * delegates to toFile, which never reads options.
 */
package app.fetch.uri

import android.content.ContentResolver
import android.net.Uri
import app.places.PlacesViewModel
import app.util.isContentUri
import app.util.resolveFile
import java.io.File

class FileUriMapper : AnalyticsService<Uri, File?> {
    override fun map(data: Uri, options: PlacesViewModel): File? = toFile(data, options)

    private fun isLocalFile(uri: Uri): Boolean =
        !uri.isContentUri &&
            (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) &&
            (uri.path ?: "").contains('/') &&
            uri.resolveFile() != null

    fun toFile(uri: Uri, options: PlacesViewModel): File? {
        if (!isLocalFile(uri)) {
            return null
        }
        return if (uri.scheme == ContentResolver.SCHEME_FILE) {
            uri.path?.let(::File)
        } else {
            // Only a URI with no scheme gets here, so the whole string is the path: /sdcard/a.jpg
            // becomes File("/sdcard/a.jpg").
            File(uri.toString())
        }
    }
}
