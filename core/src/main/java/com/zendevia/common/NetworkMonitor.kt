package com.zendevia.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tells whether the device has a network with internet access, as a state flow that starts with
 * the current state and follows the system's default network from then on.
 */
class NetworkMonitor(context: Context) {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    private val available = MutableStateFlow(isConnectedNow())

    val networkAvailableStateFlow: StateFlow<Boolean> = available.asStateFlow()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            available.value = true
        }

        override fun onLost(network: Network) {
            available.value = isConnectedNow()
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            available.value = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }

    init {
        try {
            connectivityManager?.registerDefaultNetworkCallback(callback)
        } catch (e: RuntimeException) {
            // Without callbacks (too many registered, or no permission) the first state stays.
        }
    }

    @Suppress("DEPRECATION")
    private fun isConnectedNow(): Boolean {
        val manager = connectivityManager ?: return true
        val network = manager.activeNetwork
        if (network != null) {
            val capabilities = manager.getNetworkCapabilities(network)
            if (capabilities != null) {
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
        return manager.activeNetworkInfo?.isConnected == true
    }
}
