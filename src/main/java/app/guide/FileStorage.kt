/*
 * Builds paths under the app's files directory, in a folder named from a fixed prefix plus
 * appContext's content id. It reads, sizes, renames and deletes files there. Per-id payloads are
 * stored as "<id>.<suffix>" and returned after storageService decodes them. The folder name is
 * recomputed on every call, so paths follow whatever content id is current.
 */
package app.guide

import android.content.Context
import java.io.File

class FileStorage(private val context: Context, private val storageService: StringXorDecoder, private val appContext: AppContext) {

    private fun readPayload(id: Int, suffix: String): String? {
        val payload = File(resolvePath("$id.$suffix"))
        // A missing file yields null rather than letting readText throw.
        return if (!payload.exists()) {
            null
        } else {
            storageService.decode(payload.readText())
        }
    }

    /**
     * Without useFilesDir, fileName is taken as a full path; with it, the name is resolved
     * directly under filesDir, outside the content folder.
     */
    fun deleteFile(fileName: String, useFilesDir: Boolean = false) {
        File(if (useFilesDir) getFilePath(fileName) else fileName).delete()
    }

    fun readPrimaryPayload(id: Int): String? = readPayload(id, "p")

    fun readSecondaryPayload(id: Int): String? = readPayload(id, "r")

    fun fileExists(path: String) = File(path).exists()

    fun resolvePath(filePath: String) = "${context.filesDir}/${getStorageFolderName()}/$filePath"

    fun getAudioPath(id: Int): String = "${getBasePath(id)}.mp3"

    fun getBasePath(id: Int): String {
        return "${context.filesDir}/${getStorageFolderName()}/${id}"
    }

    fun getImagePath(id: Int): String = "${getBasePath(id)}.jpg"

    /**
     * Looks only directly under filesDir and reports 0 for a missing file or any exception.
     */
    fun getFileSize(fileName: String): Long {
        return try {
            val file = File(context.filesDir, fileName)
            if (!file.exists()) {
                0L
            } else {
                file.length()
            }
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * Uses the text after the last slash, e.g. "a/b/c.zip" gives "c.zip".
     */
    fun getFileSizeFromUrl(url: String): Long = getFileSize(url.split('/').last())

    fun getModelPath(): String {
        // Prefers a file named "m" in the content folder and falls back to "model.json" when it is
        // absent.
        return resolvePath(if (!fileExists(resolvePath("m"))) "model.json" else "m")
    }

    fun getFilePath(fileName: String) = "${context.filesDir}/$fileName"

    fun getModelV2Path(): String = resolvePath("m2")

    fun getStorageFolderName() = "$STORAGE_FOLDER_PREFIX${appContext.getContentId()}"

    fun renameFile(from: String, to: String) {
        File(from).renameTo(File(to))
    }

    companion object {
        private const val STORAGE_FOLDER_PREFIX = "4006."
    }

    private val archiveName = "${getStorageFolderName()}.zip"
}
