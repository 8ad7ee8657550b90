/*
 * Keeps the home screen's state as LiveData: the page URL, the chosen station built from a paired
 * name and URL string resource, and the loading, playing and connected flags. resetState returns
 * all of these but the URL to empty.
 */
package com.miveria.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.miveria.R

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    val web_url = MutableLiveData<String>()
    val selectedRadio = MutableLiveData<Radio>()
    val streamingLoading = MutableLiveData<Boolean>()
    val streamingPlaying = MutableLiveData<Boolean>()
    val connected = MutableLiveData<Boolean>()

    fun setWebUrl(url: String) {
        web_url.value = url
    }

    fun setSuperRadio() = setRadio(R.string.super_radio_name, R.string.super_radio_url)

    fun setBallandRadio() = setRadio(R.string.super_balland_name, R.string.super_balland_url)

    fun setLaikoRadio() = setRadio(R.string.super_laiko_name, R.string.super_laiko_url)

    fun setPopRadio() = setRadio(R.string.super_pop_name, R.string.super_pop_url)

    /**
     * Both arguments are string resource ids, resolved through the application so that no activity
     * is held.
     */
    private fun setRadio(name: Int, url: Int) {
        val app = getApplication<Application>()
        selectedRadio.value = Radio(app.getString(name), app.getString(url))
    }

    fun startPlaying() {
        streamingPlaying.value = true
    }

    fun stopPlaying() {
        streamingPlaying.value = false
    }

    /**
     * Every setter here assigns value, so each must be called on the main thread.
     */
    fun resetState() {
        selectedRadio.value = null
        streamingLoading.value = false
        streamingPlaying.value = false
        connected.value = false
    }
}
