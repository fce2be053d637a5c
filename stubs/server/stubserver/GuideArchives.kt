// Stands for the guide part of the app's own server (local stand-in): guide and route archives
// and model updates, built on first request from stubs/data/guide.json and kept in memory.
package stubserver

import app.guide.StringXorDecoder
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import net.lingala.zip4j.io.outputstream.ZipOutputStream
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod

internal class GuideArchives(data: JsonObject) {
    private val updated = data.str("updated")!!
    private val languages = data.list("languages").map { it.toString().trim('"') }
    private val voices = data.ints("voices")
    private val texts = data["texts"]!!.jsonObject
    private val guide = data["guide"]!!.jsonObject
    private val places = guide.list("Places").map { it.jsonObject }.associateBy { it.int("Id")!! }
    private val routes = guide.list("Routes").map { it.jsonObject }.associateBy { it.int("Id")!! }
    private val subGuides = guide.list("Guides").map { it.jsonObject }.associateBy { it.int("Id")!! }
    private val cache = ConcurrentHashMap<String, ByteArray>()

    /** The model as the app decodes it: the data names a sub-guide's places and routes by id. */
    private val model = JsonObject(guide + ("Guides" to JsonArray(subGuides.values.map { sub ->
        JsonObject(sub + mapOf(
            "Places" to JsonArray(sub.ints("Places").map { places[it]!! }),
            "Routes" to JsonArray(sub.ints("Routes").map { routes[it]!! }),
        ))
    }))).toString()

    /** A zip without password holding the encoded model when the data is newer than [key], else null. */
    fun modelUpdate(key: String): ByteArray? =
        if (updated > key) cache.getOrPut("model") { zip(null, mapOf("m" to encode(model))) } else null

    /**
     * `<id>.<lang>[.<voiceId>].v2.zip` for the main guide (model, own media, sub-guide covers and
     * texts, places outside every sub-guide) or a sub-guide (its places), `<id>.<lang>[.<voiceId>].r.v2.zip`
     * for a route (its text and media, its places). Null when the name, language or voice is unknown.
     */
    fun archive(name: String): ByteArray? {
        val match = Regex("(\\d+)\\.([a-z]+)(?:\\.(\\d+))?(\\.r)?\\.v2\\.zip").matchEntire(name) ?: return null
        val (idText, language, voiceText, route) = match.destructured
        val id = idText.toInt()
        val voice = voiceText.toIntOrNull()
        if (language !in languages || (voice != null && voice !in voices)) return null
        val known = if (route.isNotEmpty()) id in routes else id == 4006 || id in subGuides
        if (!known) return null
        return cache.getOrPut(name) {
            val files = LinkedHashMap<String, ByteArray>()
            fun add(item: JsonObject, suffix: String) {
                val itemId = item.int("Id")!!
                texts.str(itemId.toString())?.let { files["$itemId.$suffix"] = encode(it) }
                item.ints("Images").forEach { files["$it.jpg"] = Media.jpeg(it) }
                item.int("AudioFileId")?.let { files["$it.mp3"] = Media.audio(it, voice ?: 1) }
            }
            when {
                route.isNotEmpty() -> routes[id]!!.let { r -> add(r, "r"); r.ints("Places").forEach { add(places[it]!!, "p") } }
                id == 4006 -> {
                    files["m"] = encode(model)
                    add(guide, "p")
                    subGuides.values.forEach { add(it, "p") }
                    val inSubGuides = subGuides.values.flatMap { it.ints("Places") }.toSet()
                    places.values.filter { it.int("Id") !in inSubGuides }.forEach { add(it, "p") }
                }
                else -> subGuides[id]!!.ints("Places").forEach { add(places[it]!!, "p") }
            }
            zip(PASSWORD, files)
        }
    }

    /** XOR-encoded with the app's own decoder, which is its own inverse. */
    private fun encode(text: String) = StringXorDecoder().decode(text).toByteArray(Charsets.UTF_8)

    private fun zip(password: String?, files: Map<String, ByteArray>): ByteArray {
        val out = ByteArrayOutputStream()
        (if (password == null) ZipOutputStream(out) else ZipOutputStream(out, password.toCharArray())).use { zip ->
            files.forEach { (name, bytes) ->
                zip.putNextEntry(ZipParameters().apply {
                    fileNameInZip = name
                    if (password != null) {
                        isEncryptFiles = true
                        encryptionMethod = EncryptionMethod.ZIP_STANDARD
                    }
                })
                zip.write(bytes)
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }

    private companion object {
        const val PASSWORD = "1nVv1Hri"
    }
}

/** Media made on the fly: solid-colour JPEGs and a tenth of a second of tone as a WAV payload. */
internal object Media {
    fun jpeg(seed: Int): ByteArray {
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(Color.HSBtoRGB((seed * 0.137f) % 1f, 0.5f, 0.85f))
            fillRect(0, 0, 64, 48)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    fun audio(seed: Int, voice: Int): ByteArray {
        val samples = 800
        val wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
        wav.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples)
        val frequency = 220.0 * (1 + seed % 4) * voice
        repeat(samples) { wav.put((128 + 100 * sin(2 * PI * frequency * it / 8000)).toInt().toByte()) }
        return wav.array()
    }
}
