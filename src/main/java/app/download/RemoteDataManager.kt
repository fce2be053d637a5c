/*
 * Unpacks a downloaded zip archive, which may be password protected, into a storage directory
 * while reporting progress. loadArchive opens the file, picks the passphrase, and hands the stream
 * to extractZipFile. extractZipFile writes the entries one by one, skipping any entry that
 * isWithinDirectory places outside the destination. Progress is the archive stream's position
 * divided by the file length, and it is posted on the Main dispatcher only when the rounded
 * percentage changes.
 */
package app.download

import android.util.Log
import app.guide.StringXorDecoder
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.lingala.zip4j.io.inputstream.ZipInputStream
import net.lingala.zip4j.model.LocalFileHeader

class RemoteDataManager(private val storageService: StringXorDecoder) {

    /**
     * A non-empty targetFileName is used as the output name for every entry, so each later entry
     * overwrites the file written by the one before.
     */
    private suspend fun extractZipFile(
        inputStream: InputStream,
        passphrase: String?,
        preferHd: Boolean,
        destination: String,
        buffer: ByteArray,
        remoteFile: File,
        targetFileName: String = "",
        progressCallback: (progress: Float) -> Unit,
        attempt: Int = 0
    ) {
        Log.d("RemoteDataManager", "Process zip file")
        (if (!passphrase.isNullOrBlank()) ZipInputStream(inputStream, passphrase.toCharArray()) else ZipInputStream(inputStream)).use { zip ->
            Log.d("RemoteDataManager","Inside zip inout stream")
            var entry: LocalFileHeader? = zip.nextEntry
            if (entry == null) {
                zip.close()
                // No entry found: retry with the same stream, at most three more times
                if (attempt < 3) {
                    extractZipFile(
                        inputStream, passphrase, preferHd, destination, buffer, remoteFile, targetFileName, progressCallback, attempt + 1
                    )
                }
                return@use
            }

            var totalBytesRead = 0f
            var currentProgress = 0
            while (entry != null) {
                // When preferHd is set, an entry named exactly "m" is passed over without being
                // written.
                if (preferHd && entry.fileName == "m") {
                    entry = zip.nextEntry
                    continue
                }

                val outputName = targetFileName.takeIf { it.isNotEmpty() } ?: entry.fileName
                val outputFile = File("$destination/$outputName")
                // Names such as "../x" resolve outside destination, so such entries are logged and
                // skipped instead of written.
                if (!isWithinDirectory(File("$destination/"), outputFile)) {
                    Log.w("RemoteDataManager", "Skipping zip entry outside destination: $outputName")
                    entry = zip.nextEntry
                    continue
                }
                FileOutputStream(outputFile).use { outputStream ->
                    var bytesRead: Int
                    while (zip.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        // The archive's bytes read so far (its stream's position), not the unpacked
                        // ones, so that the share never passes the whole.
                        totalBytesRead = (inputStream as FileInputStream).channel.position().toFloat()
                        // For example, position 512,000 in a 1,024,000-byte archive gives 50 here
                        // and passes 0.5 to the callback. Repeated percentages are dropped, so
                        // Main is not posted after every buffer read.
                        val newProgress = (100 * totalBytesRead / remoteFile.length()).roundToInt()
                        if (currentProgress != newProgress) {
                            currentProgress = newProgress
                            withContext(Dispatchers.Main) {
                                progressCallback(totalBytesRead / remoteFile.length())
                                // This suspends extraction for 10 ms after each percentage step.
                                delay(10L)
                            }
                        }
                    }
                }
                entry = zip.nextEntry
            }
        }
    }


    /**
     * Walks up the canonical parent chain of file and returns true once an ancestor equals the
     * canonical directory. Canonical paths resolve ".." segments, so escaping names fail the
     * check.
     */
    private fun isWithinDirectory(directory: File, file: File): Boolean {
        val base = directory.canonicalFile
        var current: File? = file.canonicalFile.parentFile
        while (current != null) {
            if (current == base) return true
            current = current.parentFile
        }
        return false
    }

    suspend fun loadArchive(
        downloadedFile: File?,
        dataKey: String?,
        storagePath: String,
        coroutineScope: CoroutineScope,
        preferHd: Boolean,
        fileName: String = "",
        progressCallback: (Float) -> Unit
    ) {
        // The one buffer is reused for every entry, and each read fills at most 4096 bytes of it.
        val buffer = ByteArray(4096)
        // Without a file there is nothing to open or unpack.
        downloadedFile ?: return
        // The file is opened on the IO dispatcher so that blocking work stays off the caller's
        // thread.
        val inStreamInit = withContext(Dispatchers.IO) {
            FileInputStream(downloadedFile)
        }
        downloadedFile?.run {
            // Archives whose names end in "v2" use dataKey run through the decoder, or the fixed
            // key when dataKey is null. Other archives use the fixed key unchanged.
            val passphrase = if (this.name.endsWith("v2")) {
                storageService.decode(dataKey ?: "1nVv1Hri")
            } else "1nVv1Hri"

            extractZipFile(
                inStreamInit, if (fileName.isNotEmpty()) "" else passphrase, preferHd,
                storagePath, buffer, this, fileName, progressCallback
            )
        }
    }

}
