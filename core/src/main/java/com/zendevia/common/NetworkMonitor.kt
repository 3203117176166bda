package com.zendevia.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tells whether the device has a network connection, and when that changes.
 */
interface NetworkMonitor {
    val networkAvailableStateFlow: StateFlow<Boolean>
}

/**
 * [NetworkMonitor] over [ConnectivityManager]'s default-network callback. Starts as available
 * when the manager is missing or reports an active network.
 */
class ConnectivityNetworkMonitor(context: Context) : NetworkMonitor {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val available = MutableStateFlow(
        connectivityManager == null || connectivityManager.activeNetwork != null
    )

    override val networkAvailableStateFlow: StateFlow<Boolean> = available.asStateFlow()

    init {
        connectivityManager?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                available.value = true
            }

            override fun onLost(network: Network) {
                available.value = false
            }
        })
    }
}
