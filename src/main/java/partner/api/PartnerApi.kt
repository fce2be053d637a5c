/*
 * Wraps one Ktor CIO client that talks to a partner-product web service. Most calls either POST an
 * optional request object as JSON or GET a built URL, then decode the response body into the
 * declared return type. The client is built once per instance with JSON decoding, retries on
 * server errors, a 90-second request timeout and expectSuccess, so a non-2xx response throws
 * instead of being decoded. Paths are appended to BASE_URL, except for reviews, which take a full
 * URL. Feedback goes out as a GET whose path carries the device id from DeviceInfo and the encoded
 * text.
 */
package partner.api

import app.guide.DeviceInfo
import app.model2.FilterDataModel
import app.model2.PagingResults
import app.model2.PartnerProduct
import app.model2.PartnerProductDetails
import app.model2.PartnerProductRequest
import app.model2.PartnerProductReview
import app.model2.TripsterPartnerResults
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.cio.CIOEngineConfig
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

class PartnerApi(
    private val deviceService: DeviceInfo,
) {
    /**
     * All calls share this client, and configureHttpClient runs once when the instance is
     * constructed.
     */
    private val httpClient = HttpClient(CIO) { configureHttpClient() }

    /**
     * Because expectSuccess is set, an error status throws before body() can decode
     * FilterDataModel.
     */
    suspend fun fetchFilterData(
        request: PartnerProductRequest?,
    ): FilterDataModel =
        httpClient
            .prepareRequest {
                url("${BASE_URL}partner/filterdata")
                contentType(ContentType.Application.Json)
                setBody(request)
                method = HttpMethod.Post
            }.execute()
            .body()

    /**
     * Decoding into String returns the raw response text rather than parsing it as JSON.
     */
    suspend fun fetchPriceCurrency(
        request: PartnerProductRequest?,
    ): String =
        httpClient
            .prepareRequest {
                url("${BASE_URL}partner/pricecurrency")
                contentType(ContentType.Application.Json)
                setBody(request)
                method = HttpMethod.Post
            }.execute()
            .body()

    /**
     * reviewsUrl is used as given, without BASE_URL, so the caller must pass a complete URL.
     */
    suspend fun fetchReviews(reviewsUrl: String): TripsterPartnerResults<PartnerProductReview> =
        httpClient
            .prepareRequest {
                url(reviewsUrl)
                contentType(ContentType.Application.Json)
                method = HttpMethod.Get
            }.execute()
            .body()

    suspend fun fetchPartnerPage(request: PartnerProductRequest?): PagingResults<PartnerProduct> =
        httpClient
            .prepareRequest {
                url("${BASE_URL}partner")
                contentType(ContentType.Application.Json)
                setBody(request)
                method = HttpMethod.Post
            }.execute()
            .body()

    /**
     * The count is decoded as an Int from the JSON response body.
     */
    suspend fun fetchPartnerCount(request: PartnerProductRequest?): Int =
        httpClient
            .prepareRequest {
                url("${BASE_URL}partner/count")
                contentType(ContentType.Application.Json)
                setBody(request)
                method = HttpMethod.Post
            }.execute()
            .body()

    /**
     * The id goes into the path, and the POST is sent with no body.
     */
    suspend fun fetchPartnerDetails(id: Int): PartnerProductDetails =
        httpClient
            .prepareRequest {
                url("${BASE_URL}partner/details/$id")
                contentType(ContentType.Application.Json)
                method = HttpMethod.Post
            }.execute()
            .body()

    suspend fun fetchProductsByPlace(
        placeId: Int,
        page: Int,
        pageCount: Int,
    ): PagingResults<PartnerProduct> =
        httpClient
            .prepareRequest {
                // Paging goes in the query string as plain integers; for example, placeId 12, page
                // 0 and pageCount 20 give partner/place/12?page=0&pageCount=20.
                url("${BASE_URL}partner/place/$placeId?page=$page&pageCount=$pageCount")
                contentType(ContentType.Application.Json)
                method = HttpMethod.Get
            }.execute()
            .body()

    suspend fun fetchProductsByRoute(
        routeId: Int,
        page: Int,
        pageCount: Int,
    ): PagingResults<PartnerProduct> =
        httpClient
            .prepareRequest {
                url("${BASE_URL}partner/route/$routeId?page=$page&pageCount=$pageCount")
                contentType(ContentType.Application.Json)
                method = HttpMethod.Get
            }.execute()
            .body()

    /**
     * The status is read and then dropped, so the caller gets no result; failures still surface as
     * exceptions because expectSuccess is set.
     */
    suspend fun postFeedback(text: String) {
        httpClient
            .prepareRequest {
                // The feedback text is encoded as one path segment, so spaces, "/", "?" and "#"
                // reach the server as text.
                url("${BASE_URL}data/feedback/4006/${deviceService.getDeviceId()}/${text.encodeURLParameter()}")
                method = HttpMethod.Get
            }.execute()
            .status
    }

    private fun HttpClientConfig<CIOEngineConfig>.configureHttpClient() {
        expectSuccess = true

        install(ContentNegotiation) {
            configureContentNegotiation()
        }

        install(HttpRequestRetry) {
            configureRetry()
        }

        engine {
            configureEngine()
        }
    }

    private fun ContentNegotiation.Config.configureContentNegotiation() {
        json(Json {
            configureJson()
        })
    }

    private fun JsonBuilder.configureJson() {
        // ignoreUnknownKeys skips extra fields. coerceInputValues replaces a null or unknown enum
        // value with the property's default when the property is not nullable.
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }

    private fun HttpRequestRetry.Configuration.configureRetry() {
        // Only server-error responses are retried, up to 3 more attempts, with delays that grow
        // between them.
        retryOnServerErrors(maxRetries = MAX_RETRIES)
        exponentialDelay()
    }

    private fun CIOEngineConfig.configureEngine() {
        // The limit is in milliseconds, so 90_000 means 90 seconds.
        requestTimeout = 90_000
    }

    companion object {
        /**
         * The getter reads the system property on every access. The value must end in "/" because
         * paths are appended without a separator.
         */
        private val BASE_URL get() = System.getProperty("cleverguide.api.url", "https://guide-service.example/app/api/")
        private const val MAX_RETRIES = 3
    }
}
