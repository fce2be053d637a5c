/*
 * Holds the settings for one image load as a Serializable object whose fields start from
 * ImageDefaults or from null, false or zero. Only the var fields can be changed after
 * construction, for example caching, memory policy, quality, timeout, placeholder and maximum
 * size. Every val keeps its initial value.
 */
package app.image

import android.graphics.drawable.Drawable
import config.ImageError
import config.ImageQuality
import defaults.ImageDefaults
import model.ImagePlaceholderType
import model.ImageSize
import model.ImageSourceType
import model.ImageTransform
import java.io.Serializable

class ImageOptions : Serializable {
    val stateListener: ((Any?) -> Unit)? = null
    val downsampleSize: ImageSize? = null
    val scale: ImageSize? = null

    val allowRetry = true
    var useDiskCache = false
    var skipMemory = false
    var memoryPolicy = ImageDefaults.DEFAULT_MEMORY_POLICY
    val crossfade = false
    val rotation = 0
    var quality = ImageQuality.THREE
    val animated = false
    var timeoutMs = ImageDefaults.DEFAULT_TIMEOUT_MS

    val sourceImage = ImageSourceType(ImageDefaults.DEFAULT_SOURCE_IMAGE)
    val previewImage: ImageSourceType? = null
    val placeholder = ImagePlaceholderType(ImageDefaults.DEFAULT_PLACEHOLDER)
    val errorImage = ImageSourceType(ImageDefaults.DEFAULT_ERROR_IMAGE)
    val fallbackImage = ImageSourceType(ImageDefaults.DEFAULT_FALLBACK_IMAGE)
    val loadingImage = ImageSourceType(ImageDefaults.DEFAULT_LOADING_IMAGE)
    /**
     * Transient, so Java serialization skips this Drawable and it comes back null after
     * deserialization.
     */
    @Transient
    var placeholderImage: Drawable? = null
    /**
     * A resource id is a plain Int, so unlike placeholderImage it is kept when the object is
     * serialized.
     */
    var placeholderDrawableRes = ImageDefaults.DEFAULT_PLACEHOLDER_DRAWABLE_RES

    val transformation = ImageTransform(ImageDefaults.DEFAULT_TRANSFORMATION)
    var maxWidth = ImageDefaults.DEFAULT_MAX_WIDTH
    var maxHeight = ImageDefaults.DEFAULT_MAX_HEIGHT

    val error: ImageError? = null
    val errorDrawableRes = ImageDefaults.DEFAULT_ERROR_DRAWABLE_RES

    val requestId = 0

    val onSuccess: (() -> Unit)? = null
    val onCancel: (() -> Unit)? = null
    val loadingResId: Int? = null

    val onStart: (() -> Unit)? = null
}
