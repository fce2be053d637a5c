package partner.api

import app.guide.NetworkChecker
import app.guide.PreferencesViewModel
import app.guide.StringXorDecoder
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders

/**
 * Streams the guide's files from the app's server: model updates and guide/route archives. The
 * response is handed to the block while its body is still open, so the caller reads it as a
 * channel. Error statuses reach the block too.
 */
class GuideApiService(
    private val appContext: PreferencesViewModel,
    private val decoder: StringXorDecoder,
    private val connectivityService: NetworkChecker
) {
    private val httpClient = HttpClient(CIO) {
        expectSuccess = false
    }

    /**
     * The model changes since [key] ("yyyy-MM-dd HH:mm", UTC): a zip, or 404 when nothing is
     * newer.
     */
    suspend fun getGuideModel(key: String, block: suspend (HttpResponse) -> Unit) {
        httpClient.prepareGet("${apiUrl()}data/model/4006") {
            url.parameters.append("updated", key)
        }.execute { block(it) }
    }

    /**
     * The file at [url] from byte [offset] on; a non-zero offset is asked for with a Range header.
     */
    suspend fun downloadFile(url: String, offset: Long, block: suspend (HttpResponse) -> Unit) {
        httpClient.prepareGet(url) {
            if (offset > 0) header(HttpHeaders.Range, "bytes=$offset-")
        }.execute { block(it) }
    }

    private fun apiUrl() = System.getProperty("cleverguide.api.url", "https://guide-service.example/app/api/")
}
