/*
 * Holds a fetched ImageSource together with its MIME type, which may be null, and its data source,
 * and compares by all three values.
 */
package app.image.fetch

import image.DataSource
import image.ImageSource

/**
 * The result of a [Fetcher] that provides an [ImageSource] to decode.
 */
class SourceResult(
    val source: ImageSource,
    val mimeType: String?,
    val dataSource: DataSource,
) : ImageResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is SourceResult &&
            source == other.source &&
            mimeType == other.mimeType &&
            dataSource == other.dataSource
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        // A null MIME type hashes to 0, which keeps hashCode consistent with equals when both
        // types are null.
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + dataSource.hashCode()
        return result
    }
}
