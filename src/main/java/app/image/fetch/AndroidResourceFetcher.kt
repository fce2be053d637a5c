/*
 * Loads an image named by an android.resource URI, whose authority is a package name and whose
 * first path segment is a numeric resource id. ResourceFactory builds the fetcher only for that
 * scheme. fetch picks the Resources of this app or of the other package, reads the resource's file
 * path and derives a MIME type from it. XML resources become drawables, with vectors rasterized to
 * a bitmap of the requested size; all other resources are streamed raw into an ImageSource tagged
 * with package, id and density.
 */
package app.image.fetch

import android.content.ContentResolver
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.TypedValue
import android.webkit.MimeTypeMap
import image.DataSource
import image.ImageSources
import image.ResourceMetadata
import loader.Options
import okio.buffer
import okio.source
import request.PlacesViewModel
import util.Contexts
import util.DrawableUtils
import util.getMimeTypeFromPath
import util.isVector

class AndroidResourceFetcher(
    private val data: Uri,
    private val options: PlacesViewModel,
) : Fetcher {

    override suspend fun fetch(): ImageResult {
        // Resolve the package and resource ID from the URI.
        val packageName = data.authority?.ifBlank { null } ?: invalidUri(data)
        val id = data.pathSegments.firstOrNull()?.toIntOrNull() ?: invalidUri(data)

        // Return a DrawableResult or SourceResult depending on the image type.
        val context = options.context
        // The app's own Resources are used directly; any other package is looked up through the
        // package manager, which throws if that package is not installed.
        val resources = if (packageName == context.packageName) {
            context.resources
        } else {
            context.packageManager.getResourcesForApplication(packageName)
        }
        val value = TypedValue()
        // Passing true follows references, so value.string holds the final file path of the
        // resource.
        resources.getValue(id, value, true)
        // Keeps the text from the first '/' onward, e.g. "res/drawable/icon.xml" becomes
        // "/drawable/icon.xml", and that path decides the MIME type.
        val path = value.string.subSequence(value.string.indexOf('/'), value.string.length).toString()
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromPath(path)
        // Only "text/xml" takes the drawable branch; every other type, including a null one, is
        // opened as a raw stream.
        if (mimeType == "text/xml") {
            // A drawable from another package is inflated through that package's Resources.
            val drawable = if (packageName == context.packageName) {
                Contexts.getDrawableCompat(context, id)
            } else {
                Contexts.getXmlDrawableCompat(context, resources, id)
            }
            val isVector = drawable.isVector()
            // Vector drawables are rasterized to a bitmap of the requested size.
            val result = if (isVector) {
                val bitmap = DrawableUtils.convertToBitmap(
                    drawable,
                    options.config,
                    options.size,
                    options.scale,
                    options.allowInexactSize,
                )
                BitmapDrawable(context.resources, bitmap)
            } else {
                drawable
            }
            // isSampled is true only for a rasterized vector, whose bitmap was drawn at the
            // requested size rather than at its native size.
            return DrawableResult(
                drawable = result,
                isSampled = isVector,
                dataSource = DataSource.DISK,
            )
        } else {
            // openRawResource fills this TypedValue, and its density is passed on in
            // ResourceMetadata.
            val rawValue = TypedValue()
            val sourceSource = resources.openRawResource(id, rawValue).source().buffer()
            return SourceResult(
                source = ImageSources.create(
                    source = sourceSource,
                    context = context,
                    metadata = ResourceMetadata(packageName, id, rawValue.density),
                ),
                mimeType = mimeType,
                dataSource = DataSource.DISK,
            )
        }
    }

    /**
     * The Nothing return type lets this call sit on the right of an elvis operator.
     */
    private fun invalidUri(uri: Uri): Nothing {
        throw IllegalStateException("Invalid android.resource URI: $uri")
    }

    companion object

    class ResourceFactory : Fetcher.Factory<Uri> {

        override fun create(data: Uri, options: PlacesViewModel, imageLoader: Options): Fetcher? {
            // Returns null for any scheme other than android.resource.
            if (!isApplicable(data)) return null
            return AndroidResourceFetcher(data, options)
        }

        private fun isApplicable(data: Uri): Boolean {
            return data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
        }
    }
}
