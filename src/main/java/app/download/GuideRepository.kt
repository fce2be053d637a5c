package app.download

import app.guide.FileStorage
import app.guide.StringXorDecoder
import com.quavimex.cleverguide.common.entity.Guide
import java.io.File
import kotlinx.serialization.json.Json

/**
 * Keeps one parsed Guide in memory, backed by files from FileStorage.
 */
class GuideRepository(
    private val fileService: FileStorage,
    private val preferenceRepository: PrefsRepository
) {

    private var cachedGuide: Guide? = null

    /**
     * Parses guide data from the given file path.
     */
    private fun parseGuide(path: String): Guide? {
        val file = File(path)
        // A missing or empty file gives null instead of throwing.
        if (!file.exists()) return null

        val jsonString = file.readText()
        if (jsonString.isEmpty()) return null

        // The model files "m" and "m2" are decoded before JSON parsing; "model.json" is plain.
        val decryptedJson = if (file.name == "m" || file.name == "m2") {
            StringXorDecoder().decode(jsonString)
        } else jsonString

        return Json { ignoreUnknownKeys = true }
            .decodeFromString(Guide.serializer(), decryptedJson)
    }

    /**
     * Returns the cached guide, loading from the default path if necessary.
     */
    fun getGuide(): Guide =
        getCachedGuide()!!

    /**
     * Retrieves the cached guide or loads it from storage if not already cached.
     */
    fun getCachedGuide(): Guide? {
        // A null result is not cached, so the next call reads the file again.
        if (cachedGuide == null) {
            cachedGuide = parseGuide(fileService.getModelPath())
        }
        return cachedGuide
    }

    /**
     * Stores a flag in the preference repository.
     */
    suspend fun storeFlag(flag: Boolean) {
        preferenceRepository.toggleAutoSync(flag)
    }

    /**
     * Reloads the guide from the V2 path and, if successful, updates the cache.
     */
    fun reloadGuide() {
        val modelV2Path = fileService.getModelV2Path()
        // If the V2 file fails to parse, the cache and files stay unchanged.
        parseGuide(modelV2Path)?.let { guideDeserialized ->
            cachedGuide = guideDeserialized
            // The old model is deleted so the V2 file can take the "m" name.
            fileService.deleteFile(fileService.getModelPath())
            fileService.renameFile(modelV2Path, fileService.resolvePath("m"))
        }
    }
}
