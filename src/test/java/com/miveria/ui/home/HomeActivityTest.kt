/*
 * Drives HomeActivity under Robolectric through launches, clicks, spinner picks, notification and
 * network callbacks, and checks the screen, the view model and a real PlayerService together. Each
 * test gets a created PlayerService registered as the answer to bindService. ShadowMediaPlayer's
 * create listener records every MediaPlayer the service makes, and per-URL media info or
 * exceptions decide how each stream behaves. Time passes only through idle, which runs the main
 * looper's due tasks, so each step that posts work is followed by an idle before assertions read
 * its result.
 */
package com.miveria.ui.home

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Notification
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.miveria.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: PlayerService
    /**
     * Filled in creation order by the listener, so last() is the newest player and single() proves
     * only one was made.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    /** The system's part: the service that bindService connects to. */
    @Before
    fun createService() {
        val intent = Intent(app, PlayerService::class.java)
        // Only onCreate runs, so state exists but the service is not started; the activity must
        // start it itself.
        service = Robolectric.buildService(PlayerService::class.java, intent).create().get()
        // Without this registration bindService would have no service to connect to.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, service.onBind(intent))
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
    }

    private fun stream(url: Int) = DataSource.toDataSource(app.getString(url))

    /** A live stream as the device has it: prepared after a second. */
    private fun addStream(url: Int) = ShadowMediaPlayer.addMediaInfo(stream(url), MediaInfo(3_600_000, 1000))

    /** Starts the manifest's launcher activity as the system does. */
    private fun launch(): ActivityController<HomeActivity> {
        // The !! fails the test if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<HomeActivity>
        // setup runs create through resume; the idle lets posted work such as the service
        // connection finish.
        return Robolectric.buildActivity(activityClass, intent).setup().also { idle() }
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then; the default runs
     * only what is due now.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun HomeActivity.click(id: Int) = requireViewById<View>(id).performClick().also { idle() }

    /**
     * The idle lets the spinner's selection listener, and whatever it posts, run before the caller
     * asserts.
     */
    private fun HomeActivity.pick(position: Int) = requireViewById<Spinner>(R.id.radios_list).setSelection(position).also { idle() }

    /**
     * Depth-first, so texts come in layout order; buttons count because they are TextViews.
     */
    private fun View.texts(): List<String> = when (this) {
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        is TextView -> listOf(text.toString())
        else -> emptyList()
    }

    /** Which of start, stop and the loading indicator show. */
    private fun HomeActivity.controls() =
        listOf(R.id.start, R.id.stop, R.id.streaming_loading).map { requireViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun startShowsSiteStationsAndStartButtonAndBindsPlayer() {
        val activity = launch().get()

        val webView = activity.requireViewById<WebView>(R.id.webView)
        assertEquals("https://stationhost.example/", shadowOf(webView).lastLoadedUrl)
        val spinner = activity.requireViewById<Spinner>(R.id.radios_list)
        assertEquals(listOf("Super Radio", "Super Balland", "Super Laiko", "Super Pop"),
            (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals(listOf(true, false, false), activity.controls())
        // The app must start the service, not only bind it, so that it can outlive the activity,
        // as the leaving test relies on.
        assertEquals(ComponentName(app, PlayerService::class.java), shadowOf(app).nextStartedService.component)
        assertEquals(true, activity.vm.connected.value)
        // The screen takes its station from the service, which starts on the first one.
        assertEquals(service.state.radio, activity.vm.selectedRadio.value)
    }

    @Test
    fun pickedStationBecomesServiceRadioAndSwitchesStreamWhilePlaying() {
        addStream(R.string.super_laiko_url)
        addStream(R.string.super_pop_url)
        val activity = launch().get()

        // Picking index 2 selects the third station and sets the service's radio without creating
        // a player.
        activity.pick(2)
        assertEquals(Radio("Super Laiko", app.getString(R.string.super_laiko_url)), service.state.radio)
        activity.click(R.id.start)
        idle(1000)
        assertEquals(stream(R.string.super_laiko_url), players.single().dataSource)
        // Picking while playing releases the old player to END and opens a new one, which needs
        // another second to start.
        activity.pick(3)
        idle(1000)
        assertEquals(listOf(State.END, State.STARTED), players.map { it.state })
        assertEquals(stream(R.string.super_pop_url), players.last().dataSource)
    }

    @Test
    fun startShowsLoadingThenStopButtonAndStopShowsStartButton() {
        addStream(R.string.super_radio_url)
        val activity = launch().get()

        activity.click(R.id.start)
        // Loading shows at once because play() reports playing and loading before preparation.
        assertEquals(listOf(false, false, true), activity.controls())
        idle(1000)
        assertEquals(listOf(false, true, false), activity.controls())
        // The view model's echo of the service's state neither stops nor restarts the stream.
        assertEquals(State.STARTED, players.single().state)
        assertEquals(ServiceState(true, service.state.radio, false), service.state)
        activity.click(R.id.stop)
        assertEquals(listOf(true, false, false), activity.controls())
        // Stopping releases the player, so it ends rather than pausing.
        assertEquals(State.END, players.single().state)
        assertFalse(service.isPlaying)
    }

    @Test
    fun streamThatFailsToOpenOrErrorsEndsOnStartButton() {
        // This makes setDataSource throw, which play() catches and turns into stop(), so the click
        // alone ends on the start button.
        ShadowMediaPlayer.addException(stream(R.string.super_radio_url), IOException("unreachable"))
        // This stream is prepared at once, then errors 10 ms into playback; idle(100) lets the
        // error fire and the error listener stop the stream.
        ShadowMediaPlayer.addMediaInfo(stream(R.string.super_balland_url),
            MediaInfo(3_600_000, 0).apply { scheduleErrorAtOffset(10, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) })
        val activity = launch().get()

        activity.click(R.id.start)
        assertEquals(listOf(true, false, false), activity.controls())
        assertFalse(service.isPlaying)
        activity.pick(1)
        activity.click(R.id.start)
        idle(100)
        assertEquals(listOf(true, false, false), activity.controls())
        assertFalse(service.isPlaying)
    }

    @Test
    fun notificationNamesStationAndItsStopStopsStreamAndScreenFollows() {
        addStream(R.string.super_radio_url)
        val activity = launch().get()
        activity.click(R.id.start)
        idle(1000)

        // The notification posted by the last startForeground holds the station name and a single
        // Stop action.
        val notification = shadowOf(service).lastForegroundNotification
        assertFalse(shadowOf(service).isForegroundStopped)
        assertEquals("Super Radio", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val stop = notification.actions.single()
        assertEquals("Stop", stop.title.toString())
        // Robolectric does not fire the PendingIntent, so its saved intent is handed to
        // onStartCommand directly, as the system would.
        service.onStartCommand(shadowOf(stop.actionIntent).savedIntent, 0, 1)
        assertTrue(service.isStoppedByCommand)
        // The idle delivers the player.refresh broadcast; the activity then updates its controls
        // and clears the flag.
        idle()
        assertEquals(listOf(true, false, false), activity.controls())
        assertFalse(service.isStoppedByCommand)
        assertEquals(State.END, players.single().state)
        // Stopping leaves the foreground and removes the notification.
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun leavingWhilePlayingKeepsPlayingAndComingBackShowsItAndLeavingIdleStopsService() {
        addStream(R.string.super_laiko_url)
        val first = launch()
        first.get().pick(2)
        first.get().click(R.id.start)
        idle(1000)
        // Destroying the activity while playing must neither stop the stream nor stop the service.
        first.pause().stop().destroy()
        idle()
        assertTrue(service.isPlaying)
        assertNull(shadowOf(app).nextStoppedService)

        val second = launch()
        // A fresh activity restores the playing station's spinner position and the stop button
        // from the service's state.
        assertEquals(2, second.get().requireViewById<Spinner>(R.id.radios_list).selectedItemPosition)
        assertEquals(listOf(false, true, false), second.get().controls())
        second.get().click(R.id.stop)
        // Leaving while idle stops the service and resets the view model.
        second.pause().stop().destroy()
        assertEquals(ComponentName(app, PlayerService::class.java), shadowOf(app).nextStoppedService.component)
        assertEquals(listOf(null, false), listOf(second.get().vm.selectedRadio.value, second.get().vm.streamingPlaying.value))
    }

    /** The permissions the app asked the system for since the last call. */
    private fun asked(): List<String> = generateSequence { shadowOf(app).nextStartedActivity }
        .filter { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
        .flatMap { it.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.asList() }.toList()

    /** A link the user follows, as the browser engine hands it to the WebViewClient. */
    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun siteLinksStayWithAppviewOthersOpenOutsideAndBackWalksHistory() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val activity = launch().get()
        val webView = activity.requireViewById<WebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient

        // A link on the site's host gets appview=1 appended and is loaded by the app itself, hence
        // true. The marker follows an existing query with an ampersand, and the query's encoded
        // characters stay as they were.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://stationhost.example/news?a=2&q=x%26y%3Dz")))
        assertEquals("https://stationhost.example/news?a=2&q=x%26y%3Dz&appview=1", shadowOf(webView).lastLoadedUrl)
        // A subdomain counts as the site too; with no query, the marker follows a question mark.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://live.stationhost.example/shows")))
        assertEquals("https://live.stationhost.example/shows?appview=1", shadowOf(webView).lastLoadedUrl)
        // A URL that already has the marker is left to the WebView, so the result is false and no
        // outside activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, link("https://stationhost.example/news?appview=1")))
        assertNull(shadowOf(activity).nextStartedActivity)
        // A host that merely ends in the same letters is not the site; both of these links open
        // outside with ACTION_VIEW, and the WebView keeps its page.
        for (outside in listOf("https://evilstationhost.example/a", "https://other.example/")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link(outside)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(listOf(Intent.ACTION_VIEW, outside), listOf(started.action, started.dataString))
        }
        assertEquals("https://live.stationhost.example/shows?appview=1", shadowOf(webView).lastLoadedUrl)

        // A new-window request is answered by opening the tapped link's URL outside and creating
        // no window.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://other.example/popup"))
        assertFalse(shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, Message()))
        assertEquals("https://other.example/popup", shadowOf(activity).nextStartedActivity.dataString)

        // Back is sent as a down and an up event, as a key press.
        val back = { listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
        shadowOf(webView).setCanGoBack(true)
        // With history, back goes back in the WebView; without it, back finishes the activity.
        back()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        back()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)

        // With no app for a link, it stays unopened and the screen stays.
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://other.example/")))
        assertFalse(shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, Message()))
    }

    @Test
    fun lostNetworkShowsNoticeAndItsReturnClearsItAndReloads() {
        val activity = launch().get()
        val webView = activity.requireViewById<WebView>(R.id.webView)
        // Includes the callback that BaseActivity registered for the default network.
        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        val network = ShadowNetwork.newInstance(1)

        callbacks.forEach { it.onLost(network) }
        // The second of idling lets the Snackbar finish showing before its texts are read.
        idle(1000)
        assertTrue(activity.window.decorView.texts().containsAll(listOf("No internet connection", "Dismiss")))
        assertEquals(false, activity.isOnline().value)
        // Counted before the network returns, so exactly one reload must follow its return.
        val reloads = shadowOf(webView).reloadInvocations
        callbacks.forEach { it.onAvailable(network) }
        idle(1000)
        assertFalse(activity.window.decorView.texts().contains("No internet connection"))
        assertEquals(true, activity.isOnline().value)
        assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun deniedNotificationPermissionIsAskedForOrExplainedFirst() {
        // With no rationale due, the launch asks straight away and shows no dialog.
        launch()
        assertEquals(listOf(POST_NOTIFICATIONS), asked())
        assertNull(ShadowDialog.getLatestDialog())

        // Now the rationale dialog comes first; its negative button closes it without a request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true)
        val controller = launch()
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rationale.window!!.decorView.texts().containsAll(listOf("Permission request", app.getString(R.string.notification_permission_txt))))
        rationale.getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(rationale.isShowing)
        assertEquals(emptyList<String>(), asked())
        // A resume shows the rationale again; its positive button sends the request.
        controller.pause().resume()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(again.isShowing)
        again.getButton(BUTTON_POSITIVE).performClick()
        idle()
        // Peeked, not taken, so asked() still sees it and receiveResult can answer it.
        val request = shadowOf(app).peekNextStartedActivity()
        assertEquals(listOf(POST_NOTIFICATIONS), asked())
        // A second refusal is for good: from then on the system answers at once, and the screen resumes.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, false)
        // Delivers a denial as the permission request's result.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(POST_NOTIFICATIONS))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED)))
        controller.pause().resume()
        assertEquals(emptyList<String>(), asked())

        // Once the permission is granted, a launch asks for nothing.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        launch()
        assertEquals(emptyList<String>(), asked())
    }
}
