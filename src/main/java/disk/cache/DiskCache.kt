package disk.cache

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

/**
 * Disk cache backed by a [DiskLruCache]. Keys are hashed before they reach the LRU cache.
 */
class DiskCache(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    dispatcher: CoroutineDispatcher,
) : Cache {

    companion object

    // Arguments: file system, directory, dispatcher, max size, app version 1, two values per entry.
    private val diskLruCache =
        DiskLruCache(
            fileSystem,
            directory,
            dispatcher,
            maxSize,
            1,
            2,
        )

    /** Hashes [key] for use as the internal cache key. */
    private fun keyFor(key: String): String {
        // Keys of any length or content become 32 lowercase hex characters, so every LRU key has
        // the same length and uses only characters that are valid in file names.
        return key.encodeUtf8().md5().hex()
    }

    override fun get(key: String): Cache.CacheEntry? {
        // A missing entry yields null instead of an empty entry.
        return diskLruCache[keyFor(key)]?.let(::DiskCacheEntry)
    }

    override fun edit(key: String): Cache.CacheEditor? {
        return diskLruCache.edit(keyFor(key))?.let(::DiskCacheEditor)
    }

    private class DiskCacheEntry(private val snapshot: DiskLruCache.Snapshot) : Cache.CacheEntry {
        /**
         * Index 0 is metadata and index 1 is data, matching the two values per entry set above.
         */
        override val metadata: Path get() = snapshot.file(0)
        override val data: Path get() = snapshot.file(1)
        override fun editor(): Cache.CacheEditor? {
            return snapshot.edit()?.let(::DiskCacheEditor)
        }
        override fun close() = snapshot.close()
    }

    private class DiskCacheEditor(private val editor: DiskLruCache.Editor) : Cache.CacheEditor {

        override val metadata: Path get() = editor.file(0)
        override val data: Path get() = editor.file(1)
        override fun commitAndGet(): Cache.CacheEntry? = editor.commitAndGet()?.let(::DiskCacheEntry)
        override fun abort() = editor.abort()
    }
}
