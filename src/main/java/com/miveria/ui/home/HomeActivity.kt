/*
 * Shows the app's web site in a WebView next to a radio player bar whose real state lives in
 * PlayerService. User actions, such as spinner picks and start or stop taps, go to HomeViewModel.
 * Observers on its LiveData send the choice to the bound service and redraw the player controls.
 * Service state flows back through syncServiceState on connect, on each "player.refresh" local
 * broadcast and 2.5 s after each resume. The service is started and bound in onStart, and in
 * onDestroy it is unbound and, if not playing, stopped.
 */
package com.miveria.ui.home

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.miveria.BaseActivity
import com.miveria.R
import com.miveria.databinding.ActivityHomeBinding

class HomeActivity : BaseActivity() {
    internal lateinit var vm: HomeViewModel
    private lateinit var binding: ActivityHomeBinding
    /**
     * Null until onServiceConnected and again after a disconnect or onDestroy; every use goes
     * through ?., so calls made while unbound are dropped.
     */
    private var playerService: PlayerService? = null
    /**
     * Kept so that onDestroy stops the same service that startAndBindService started and bound.
     */
    private var serviceIntent: Intent? = null
    private lateinit var streamingLayout:ConstraintLayout
    private lateinit var streamingLoading:ProgressBar
    private lateinit var streamingStart:ImageView
    private lateinit var streamingStop:ImageView
    private lateinit var spinner: Spinner
    private lateinit var webView:WebView
    /**
     * A field initializer, because registerForActivityResult must be called before the activity
     * reaches STARTED.
     */
    private val postNotificationsPermissionRequest = registerPostNotificationsPermissionRequest()
    /** Set once the system refuses the permission without asking, as it does after a second denial. */
    private var postNotificationsPermissionDeniedForGood = false
    private val playerServiceConnection = PlayerServiceConnection()
    private val refreshReceiver = StateReceiver()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        enableNetworkNotifications(view)
        vm = ViewModelProvider(this)[HomeViewModel::class.java]
        streamingLayout = binding.playerLayout.root
        streamingLoading = binding.playerLayout.streamingLoading
        streamingStop = binding.playerLayout.stop
        streamingStart = binding.playerLayout.start
        spinner = binding.playerLayout.radiosList
        webView = binding.webView
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.allowFileAccess = true
        webView.settings.domStorageEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.settings.allowContentAccess = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // The order matters: positions 0 to 3 map to the setters in onItemSelected, and
        // updateViewModel finds a station by comparing its name with these strings.
        val options = listOf(
            getString(R.string.super_radio_name),
            getString(R.string.super_balland_name),
            getString(R.string.super_laiko_name),
            getString(R.string.super_pop_name)
        )

        val adapter = ArrayAdapter(this, R.layout.spinner_item, options)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.setAdapter(adapter)

        // The first selection event comes from the initial layout, not from the user
        var isSpinnerInitialized = false
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The flag is captured by the listener, so only the first call is skipped. A
                // setSelection from updateViewModel that changes the position also arrives here
                // and calls the matching setter.
                if (isSpinnerInitialized) {
                    when (position) {
                        0 -> vm.setSuperRadio()
                        1 -> vm.setBallandRadio()
                        2 -> vm.setLaikoRadio()
                        3 -> vm.setPopRadio()
                    }
                } else {
                    isSpinnerInitialized = true
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })
        // Null values are ignored; the first load comes from setWebUrl at the end of onCreate,
        // after all observers are attached.
        vm.web_url.observe(this){
            if (it!=null){
                webView.loadUrl(it)
            }
        }
        // Reloads the page whenever connectivity is reported as true; a change to false leaves the
        // page as it is.
        isOnline().observe(this){
            if (isOnline().value == true){
                webView.reload()
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Check if the URL is from the main domain and does not contain "appview=1"
                val host = request.url.host
                // A null host counts as outside the site. A match needs the exact domain or a name
                // ending in a dot plus that domain, so a name that only starts with the domain
                // does not match.
                val isMainDomain = host != null && (host.equals("stationhost.example", ignoreCase = true) ||
                        host.endsWith(".stationhost.example", ignoreCase = true))
                // Links outside the site go to an external app, if one handles them, and returning
                // true keeps the WebView from loading them itself.
                if (!isMainDomain) {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    try {
                        // If no app handles the link, the exception is swallowed, and because the
                        // method still returns true the link is neither opened nor loaded.
                        view.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }

                    return true
                }
                // Example: "/news" becomes "/news?appview=1" and "/news?id=5" becomes
                // "/news?id=5&appview=1". The check is on the whole URL string, so the text
                // anywhere in the URL counts as present.
                if (!request.getUrl().toString().contains("appview=1")) {
                    val builder: Uri.Builder = request.getUrl().buildUpon()
                    if (request.getUrl().getQuery() == null) {
                        builder.appendQueryParameter("appview", "1")
                    } else {
                        // The encoded query is reused so that existing percent-escapes are not
                        // encoded a second time.
                        builder.encodedQuery(request.getUrl().getEncodedQuery() + "&appview=1")
                    }
                    val modifiedUrl: String = builder.build().toString()
                    // Returning true drops the original navigation, and only the rewritten URL is
                    // loaded.
                    view.loadUrl(modifiedUrl)
                    return true
                }
                // Load the URL within the WebView

                return false
            }

        }
        webView.webChromeClient = object : WebChromeClient() {
            // Pop-up windows are opened in an external browser, if one handles them
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                // The extra is the link target under the last touch; if it is null, the intent has
                // no data.
                val result = view.getHitTestResult()
                val data = result.getExtra()
                val context = view.getContext()
                val browserIntent = Intent(Intent.ACTION_VIEW, data?.let { Uri.parse(it) })
                try {
                    context.startActivity(browserIntent)
                } catch (e: ActivityNotFoundException) {
                }
                // False tells the WebView that no new window was created, so resultMsg is never
                // sent.
                return false
            }
        }
        // A radio with a blank name or url is not forwarded, and nothing is sent while the service
        // is unbound.
        vm.selectedRadio.observe(this){ radio->
            if(radio!=null && !radio.name.isNullOrEmpty() && !radio.url.isNullOrEmpty()){
                playerService?.setRadio(radio)
            }
        }
        vm.streamingLoading.observe(this){
            syncPlayingLoadingViews()
        }
        vm.streamingPlaying.observe(this){playing->
            syncPlayingLoadingViews()
            // When the service has set isStoppedByCommand, this change is taken as its own echo:
            // the flag is cleared and setPlaying is skipped, so the change is not sent back to the
            // service.
            if(playerService?.isStoppedByCommand == true){
                playerService?.isStoppedByCommand = false
            }
            else
                playerService?.setPlaying(playing)
        }
        // The buttons only change the view model; the streamingPlaying observer passes the change
        // on to the service.
        streamingStop.setOnClickListener {
            vm.stopPlaying()
        }
        streamingStart.setOnClickListener {
            vm.startPlaying()
        }
        // Setting the start URL last makes the web_url observer perform the first load.
        vm.setWebUrl(getString(R.string.app_url))
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Back walks the WebView history first; only at its start does the key reach the
            // default handling.
            if (webView.canGoBack()){
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onStart() {
        super.onStart()
        // The service signals state changes with this local broadcast, and each one triggers
        // syncServiceState.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, IntentFilter("player.refresh"))
        startAndBindService()
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            handlePostNotificationsPermission()
        }

        // The delay gives the bind time to complete; if the service is still unbound,
        // syncServiceState does nothing.
        Handler(Looper.getMainLooper()).postDelayed({ syncServiceState() }, 2500)
    }

    override fun onDestroy() {
        super.onDestroy()

        // A stream that is still playing keeps the service running after the activity goes; only a
        // stopped player is shut down and its view model state reset.
        playerService?.takeIf { it.isPlaying == false }?.also {
            playerService?.stopService(serviceIntent)
            playerService = null
            vm.resetState()
        }

        unregisterRefreshReceiver()
        unbindFromPlayerService()
    }

    private fun handlePostNotificationsPermission() {
        // Runs on every resume while the permission stays denied, so a refusal is asked about
        // again, until it is denied for good.
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            when {
                // The system asks for a rationale after one refusal; otherwise the request is
                // launched directly, unless an earlier answer marked it as denied for good.
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                    showRequestNotificationsPermissionRationale()
                }
                else -> {
                    if (!postNotificationsPermissionDeniedForGood) launchPostNotificationsPermissionRequest()
                }
            }
        }
    }

    private fun showRequestNotificationsPermissionRationale() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.permission_request)
            .setMessage(R.string.notification_permission_txt)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                launchPostNotificationsPermissionRequest()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.no_thanks) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun launchPostNotificationsPermissionRequest() {
        postNotificationsPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * A refusal after which no rationale is due is for good; the permission state is read again on
     * the next resume.
     */
    private fun registerPostNotificationsPermissionRequest() = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        postNotificationsPermissionDeniedForGood =
            !granted && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun startAndBindService() {
        // startService comes before bindService so the service can keep running on its own after
        // unbinding; BIND_AUTO_CREATE creates it if it is not yet running.
        Intent(this, PlayerService::class.java)
            .also { startService(it) }
            .also { serviceIntent = it }
            .also { bindService(it, playerServiceConnection, BIND_ABOVE_CLIENT or BIND_AUTO_CREATE) }
    }

    private inner class PlayerServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast requires PlayerService to return its LocalBinder, which works only within
            // the same process.
            playerService = (service as PlayerService.LocalBinder).service
            vm.connected.value = true
            // Pulls the service state as soon as the connection exists, without waiting for a
            // broadcast.
            syncServiceState()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            playerService = null
            vm.connected.value = false
        }
    }

    /**
     * Each write fires its observer. Radio forwards the station to the service through setRadio,
     * loading redraws the controls and playing also calls setPlaying unless the flag is set.
     */
    private fun updateViewModel(playerService: PlayerService){
        val state = playerService.state
        vm.selectedRadio.value = state.radio
        vm.streamingLoading.value = state.isLoading
        vm.streamingPlaying.value = state.isPlaying
        // With no station name, the values are still copied but the spinner is left alone.
        if (state.radio.name.isNullOrEmpty())
            return
        val adapter = spinner.adapter
        val n = spinner.adapter.count

        for (i in 0 until n) {
            // Items are matched by display name; if no item matches, the spinner keeps its current
            // selection.
            if (adapter.getItem(i).toString() == state.radio.name) {
                spinner.setSelection(i)
                break
            }
        }
    }

    /**
     * Exactly one control ends up visible, and loading wins. Example: loading true and playing
     * true shows only the progress bar; with loading false, playing true shows stop and playing
     * false shows start.
     */
    private fun syncPlayingLoadingViews() {
        streamingStart.visibility = View.GONE
        streamingStop.visibility = View.GONE
        streamingLoading.visibility = View.GONE

        if (vm.streamingLoading.value == true) {
            streamingLoading.visibility = View.VISIBLE
            return
        }
        if (vm.streamingPlaying.value == true) {
            streamingStop.visibility = View.VISIBLE
        } else {
            streamingStart.visibility = View.VISIBLE
        }
    }
    inner class StateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            syncServiceState()
        }
    }

    /**
     * Uses the same LocalBroadcastManager instance that registered the receiver in onStart.
     */
    private fun unregisterRefreshReceiver() = LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)

    private fun unbindFromPlayerService() {
        unbindService(playerServiceConnection)
    }

    private fun syncServiceState() {
        // Does nothing while the service is unbound.
        playerService?.also(::updateViewModel)
    }
}
