/*
 * Gives activities a live online flag and a no-connection notice. Once enableNetworkNotifications
 * registers a default-network callback, each loss sets the flag false and shows an indefinite
 * Snackbar, and each regain hides it and sets the flag true. onDestroy unregisters the callback.
 */
package com.miveria

import android.net.ConnectivityManager
import android.net.Network
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.material.snackbar.Snackbar

open class BaseActivity : AppCompatActivity() {
    /**
     * Holds no value until the first callback arrives, so observers see null before then.
     */
    private val online = MutableLiveData<Boolean>()
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var notice: Snackbar? = null

    private val connectivity get() = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

    fun isOnline(): LiveData<Boolean> = online

    /**
     * Watches the default network: while it is lost a Snackbar on view says so; when one is
     * available again the notice goes and isOnline() turns true.
     */
    fun enableNetworkNotifications(view: View) {
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // Network callbacks arrive off the main thread, and LiveData's value setter must run
            // on it, hence runOnUiThread.
            override fun onAvailable(network: Network) = runOnUiThread {
                notice?.dismiss()
                online.value = true
            }

            override fun onLost(network: Network) = runOnUiThread {
                online.value = false
                notice = Snackbar.make(view, R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.dismiss) {}
                    .also { it.show() }
            }
        }.also { connectivity.registerDefaultNetworkCallback(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        networkCallback?.let { connectivity.unregisterNetworkCallback(it) }
    }
}
