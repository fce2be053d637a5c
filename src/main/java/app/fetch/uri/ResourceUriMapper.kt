/*
 * Rewrites an android.resource URI that names a resource as type/name into one that names it by
 * numeric id, looked up in the authority package's Resources. Any other URI shape maps to null.
 */
package app.fetch.uri

import android.content.ContentResolver
import android.net.Uri
import app.places.PlacesViewModel

class ResourceUriMapper : AnalyticsService<Uri, Uri?> {
    override fun map(data: Uri, options: PlacesViewModel): Uri? = toResourceUri(data, options)

    private fun isResourceUri(uri: Uri): Boolean =
        uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE && (uri.authority?.isNotBlank() == true) && uri.pathSegments.size == 2

    fun toResourceUri(uri: Uri, options: PlacesViewModel): Uri? {
        if (!isResourceUri(uri)) {
            return null
        }
        val authority = uri.authority.orEmpty()
        val contextResources = options.context.packageManager
            .getResourcesForApplication(authority)
        val type = uri.pathSegments[0]
        val id = contextResources.getIdentifier(uri.pathSegments[1], type, authority)
        // getIdentifier returns 0 when the type/name pair is not found, so an unknown name throws
        // instead of returning null.
        if (id == 0) throw IllegalStateException("Invalid android.resource URI: $uri")
        return Uri.parse("android.resource://$authority/$id")
    }
}
