/*
 * Owns at most one MediaPlayer at a time and a ServiceState that every change goes through.
 * setRadio and setPlaying decide what changes, play and stop replace or release the player, and
 * update stores the new state, moves the service in or out of the foreground and broadcasts. The
 * notification's Stop action comes back as an ACTION_STOP start command. Because state is first
 * set in onCreate, nothing may read it or isPlaying before the service is created.
 */
package com.miveria.ui.home

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.drawable.Icon
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miveria.R

/**
 * Plays the selected station's stream, started and bound by HomeActivity, and keeps playing in the
 * foreground with a notification while the screen is gone. Each change of state is announced with
 * the local broadcast "player.refresh".
 */
class PlayerService : Service() {
    /**
     * Gives in-process clients the service object itself, so they call its methods directly.
     */
    inner class LocalBinder : Binder() {
        val service: PlayerService get() = this@PlayerService
    }

    private val binder = LocalBinder()
    private var player: MediaPlayer? = null

    lateinit var state: ServiceState
        private set
    val isPlaying get() = state.isPlaying

    /** Set when the notification's Stop action stopped the stream; HomeActivity consumes it. */
    var isStoppedByCommand = false

    override fun onCreate() {
        super.onCreate()
        // Starts neither playing nor loading, on the first station; the channel must exist before
        // startForeground posts into it.
        state = ServiceState(false, Radio(getString(R.string.super_radio_name), getString(R.string.super_radio_url)), false)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notification_title), NotificationManager.IMPORTANCE_LOW)
                .apply { description = getString(R.string.notification_txt) })
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The flag is set before setPlaying, so it is already set when the player.refresh
        // broadcast from the resulting update is handled; a stop while idle is ignored.
        if (intent?.action == ACTION_STOP && isPlaying) {
            isStoppedByCommand = true
            setPlaying(false)
        }
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    fun setRadio(radio: Radio) {
        // Radio is a data class, so an equal name and URL is a no-op; while playing, play() drops
        // the old player and opens the new station.
        if (radio == state.radio) return
        update(state.copy(radio = radio))
        if (isPlaying) play()
    }

    fun setPlaying(playing: Boolean) {
        if (playing == isPlaying) return
        if (playing) play() else stop()
    }

    /** Prepares the stream asynchronously; the state stays loading, and playing, until it is prepared. */
    private fun play() {
        // Releasing first keeps at most one player alive.
        release()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        // Reporting the playing state now brings the foreground notification up before the stream
        // is prepared.
        update(state.copy(isPlaying = true, isLoading = true))
        mediaPlayer.setOnPreparedListener {
            it.start()
            update(state.copy(isLoading = false))
        }
        // Returning true marks the error as handled, so the completion listener is not also called
        // for it.
        mediaPlayer.setOnErrorListener { _, _, _ -> stop(); true }
        mediaPlayer.setOnCompletionListener { stop() }
        // A failing setDataSource or prepareAsync ends in stop(), leaving the state idle.
        try {
            mediaPlayer.setDataSource(state.radio.url)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            stop()
        }
    }

    private fun stop() {
        release()
        update(state.copy(isPlaying = false, isLoading = false))
    }

    private fun release() {
        player?.release()
        player = null
    }

    private fun update(newState: ServiceState) {
        state = newState
        if (isPlaying) {
            // This runs on every change while playing, so the notification's title follows the
            // current station.
            startForeground(NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("player.refresh"))
    }

    private fun notification(): Notification {
        val stop = PendingIntent.getService(this, 0, Intent(this, PlayerService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE)
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_service_logo)
            .setContentTitle(state.radio.name)
            .setContentText(getString(R.string.now_playing))
            .setOngoing(true)
            .addAction(Notification.Action.Builder(
                Icon.createWithResource(this, R.drawable.stop_white_notification), getString(R.string.stop), stop).build())
            .build()
    }

    companion object {
        const val ACTION_STOP = "com.miveria.STOP"
        private const val CHANNEL_ID = "player"
        private const val NOTIFICATION_ID = 1
    }
}
