/*
 * Answers connectivity questions from ConnectivityManager and, where a round trip is needed, by an
 * HTTP request. hasInternetConnection and hasWifiConnection read only the transport types of the
 * active network. notifyIfOffline turns the first check into a notice popup, and pingServer
 * contacts a health endpoint.
 */
package app.guide

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetworkChecker(
    private val context: Context,
    private val popupService: PopupController
) {

    fun hasInternetConnection(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the capabilities are null, the let block is skipped and the
        // result is false.
        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        activeNetwork?.let {
            // Cellular, Wi-Fi or Ethernet gives true, and any other transport alone gives false.
            // This does not show whether the network actually reaches a server.
            return when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                    true
                }
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                    true
                }
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                    true
                }
                else -> false
            }
        }
        return false
    }

    // The paid tour page reads the same check as a property.
    val isConnected: Boolean get() = hasInternetConnection()

    fun hasWifiConnection(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        activeNetwork?.let {
            return when {
                // Only Wi-Fi counts here; a cellular or Ethernet network gives false.
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                    true
                }
                else -> false
            }
        }
        return false
    }

    /**
     * True means there is no connection and the notice has already been shown.
     */
    suspend fun notifyIfOffline(): Boolean {
        return if (!hasInternetConnection()) {
                popupService.showNotice()
                true
            } else {
                false
            }
    }

    /**
     * Blocking I/O, so it runs on the IO dispatcher. Any IOException or a status other than 200
     * gives false. Only the connect timeout is set. The connection is closed either way.
     */
    suspend fun pingServer() = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            // The address can be replaced through the JVM system property cleverguide.health.url.
            // A malformed value throws MalformedURLException, which is an IOException and so gives
            // false.
            val url = URL(System.getProperty("cleverguide.health.url", "https://status.example/app/health"))
            connection = url.openConnection() as HttpURLConnection
            connection.setRequestProperty("User-Agent", "Test")
            // Asks the server to close the socket after this one response instead of keeping it
            // for reuse.
            connection.setRequestProperty("Connection", "close")
            connection.connectTimeout = 1500
            connection.connect()
            return@withContext (connection.responseCode == HttpURLConnection.HTTP_OK)
        } catch (e: IOException) {
            false
        } finally {
            connection?.disconnect()
        }
    }
}
