/*
 * Reports whether any network with internet capability is reachable. It registers a callback for
 * such networks at construction. Each available or lost event rescans all networks and passes the
 * combined result to the listener. isOnline reads current capabilities directly, without the
 * callback, and unregister removes the callback.
 */
package app.net

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

internal class NetworkMonitor(
    private val connectivityManager: ConnectivityManager,
    private val listener: ConnectivityObserver.Listener
) : ConnectivityObserver {

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = updateOnlineState(network, true)
        override fun onLost(network: Network) = updateOnlineState(network, false)
    }

    init {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            networkCallback
        )
    }

    private fun hasInternetCapability(network: Network): Boolean =
        connectivityManager.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    // The changed network may not report its new state yet, so the callback's value is used for it.
    private fun updateOnlineState(network: Network, online: Boolean) {
        // For example, if Wi-Fi is lost while mobile data still has internet, Wi-Fi counts as
        // false but mobile gives true, so the listener still gets true.
        val isAnyConnected = connectivityManager.allNetworks.any { net ->
            if (net == network) online else hasInternetCapability(net)
        }
        listener.onConnectivityChange(isAnyConnected)
    }

    override fun isOnline(): Boolean = connectivityManager.allNetworks.any { hasInternetCapability(it) }

    override fun unregister() = connectivityManager.unregisterNetworkCallback(networkCallback)

}
