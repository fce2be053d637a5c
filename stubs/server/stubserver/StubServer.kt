// Stands for the app's own server (partner API, guide and route archives, model updates, feedback,
// health ping): a local stand-in on a free loopback port, for the tests and the start command. It
// computes every answer from the data files in stubs/data.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * The server. [start] binds 127.0.0.1 on a free port; [useForApp] points the app's host settings
 * at it; [feedback] holds the feedback texts received, in order.
 */
class StubServer(dataDir: File = File("stubs/data")) : Closeable {

    private val partners = PartnerCatalogue(readJson(File(dataDir, "partners.json")))
    private val guides = GuideArchives(readJson(File(dataDir, "guide.json")))
    private val received = CopyOnWriteArrayList<String>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var executor: ExecutorService? = null

    val feedback: List<String> get() = received

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    fun start(): StubServer {
        executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        http.executor = executor
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        return this
    }

    /** Sets the system properties through which the app finds its hosts. */
    fun useForApp(): StubServer {
        System.setProperty("cleverguide.api.url", "$baseUrl/app/api/")
        System.setProperty("cleverguide.health.url", "$baseUrl/app/health")
        System.setProperty("cleverguide.guides.url", "$baseUrl/app/guides")
        System.setProperty("cleverguide.cdn.url", "$baseUrl/cdn")
        return this
    }

    override fun close() {
        http.stop(0)
        executor?.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val segments = path.trim('/').split('/')
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }
        val body = exchange.requestBody.readBytes().decodeToString()
        when {
            path == "/app/health" -> send(exchange, 200, "OK".toByteArray(), "text/plain")
            path.startsWith("/app/api/partner") -> {
                val reply = partners.answer(segments.drop(3), query, body, baseUrl)
                if (reply == null) send(exchange, 404) else send(exchange, 200, reply.first.toByteArray(), reply.second)
            }
            path.startsWith("/app/api/data/feedback/4006/") && segments.size >= 7 -> {
                // The text is everything after the device id, decoded from the path.
                received += segments.drop(6).joinToString("/")
                send(exchange, 200)
            }
            path == "/app/api/data/model/4006" -> {
                val zip = guides.modelUpdate(query["updated"] ?: "")
                if (zip == null) send(exchange, 404) else sendFile(exchange, zip, "application/zip")
            }
            path.startsWith("/cdn/photo/") -> {
                val jpeg = partners.photo(segments.last())
                if (jpeg == null) send(exchange, 404) else sendFile(exchange, jpeg, "image/jpeg")
            }
            path.startsWith("/app/guides/") || path.startsWith("/cdn/") -> {
                val zip = if (segments.size == (if (segments[0] == "cdn") 2 else 3)) guides.archive(segments.last()) else null
                if (zip == null) send(exchange, 404) else sendFile(exchange, zip, "application/zip")
            }
            else -> send(exchange, 404)
        }
    }

    /** Sends a file, honouring `Range: bytes=N-` or `bytes=N-M` with 206 and Content-Range. */
    private fun sendFile(exchange: HttpExchange, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        val range = exchange.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").matchEntire(it.trim()) }
            ?: return send(exchange, 200, bytes, type)
        val total = bytes.size
        val from = range.groupValues[1].toLong()
        val to = minOf(range.groupValues[2].toLongOrNull() ?: (total - 1L), total - 1L)
        if (from > to) {
            exchange.responseHeaders.add("Content-Range", "bytes */$total")
            return send(exchange, 416)
        }
        exchange.responseHeaders.add("Content-Range", "bytes $from-$to/$total")
        send(exchange, 206, bytes.copyOfRange(from.toInt(), to.toInt() + 1), type)
    }

    /** Always with a Content-Length (the server sends "0" for an empty body), never chunked. */
    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray = ByteArray(0), type: String = "text/plain") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1L else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun readJson(file: File) = Json.parseToJsonElement(file.readText()).jsonObject
}
