package com.miveria.ui.home

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import com.miveria.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: PlayerService

    /** The system's part: the service that bindService connects to. */
    @Before
    fun createService() {
        val intent = Intent(app, PlayerService::class.java)
        service = Robolectric.buildService(PlayerService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, service.onBind(intent))
    }

    /** Starts the manifest's launcher activity as the system does. */
    private fun launch(): ActivityController<HomeActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<HomeActivity>
        return Robolectric.buildActivity(activityClass, intent).setup().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun HomeActivity.visible(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun startShowsSiteStationsAndStartButtonAndBindsPlayer() {
        val activity = launch().get()

        val webView = activity.requireViewById<WebView>(R.id.webView)
        assertEquals("https://stationhost.example/", shadowOf(webView).lastLoadedUrl)
        val spinner = activity.requireViewById<Spinner>(R.id.radios_list)
        assertEquals(listOf("Super Radio", "Super Balland", "Super Laiko", "Super Pop"),
            (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertTrue(activity.visible(R.id.start))
        assertEquals(listOf(false, false), listOf(activity.visible(R.id.stop), activity.visible(R.id.streaming_loading)))
        assertEquals(ComponentName(app, PlayerService::class.java), shadowOf(app).nextStartedService.component)
        assertEquals(true, activity.vm.connected.value)
        assertEquals(service.state.radio, activity.vm.selectedRatio.value)
    }
}
