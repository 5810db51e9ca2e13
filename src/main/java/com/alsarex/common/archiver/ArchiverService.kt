/*
 * Android service that holds an Archiver, runs it and mirrors its events into one notification and
 * to its own listeners. Clients bind, get the service from ArchiverServiceBinder, set archiver and
 * classForPending, add listeners and only then call startArchive, because it reads archiver.max
 * and builds the tap intent from classForPending. startArchive installs one relay listener on the
 * archiver that forwards each event to the service's listeners, updates the notification and
 * records status. Binding also starts the service, so it keeps running after clients unbind until
 * stopService is called.
 */
package com.alsarex.common.archiver

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.alsarex.common.R
import java.util.concurrent.CopyOnWriteArrayList

class ArchiverService<DB, E> : Service() {
    private val NOTIFICATION_CHANNEL_ID = "com.alsarex.lovely.kids.album.channel_1"
    private val LOG_TAG = "ArchiverService"
    private val INTENT_IS_ARCHIVE = "isArchive"
    /**
     * Must be assigned before startArchive; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var archiver: Archiver<DB, E>
    var builder: NotificationCompat.Builder? = null
    /**
     * Activity opened when the notification is tapped; its intent carries isArchive set to true.
     */
    var classForPending: Class<*>? = null
    private val binder: IBinder = ArchiverServiceBinder()

    override fun onCreate() {
        super.onCreate()
        Log.d(LOG_TAG, "onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(LOG_TAG, "onStartCommand")
        // With START_STICKY the system may recreate the service after killing it, and then passes
        // a null intent.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(LOG_TAG, "onDestroy")
    }

    /**
     * Starting itself marks the service as started, so it does not stop when the last client
     * unbinds.
     */
    private fun keepServiceAlive() {
        startService(Intent(this, ArchiverService::class.java))
    }

    inner class ArchiverServiceBinder : Binder() {
        val service: ArchiverService<DB, E>
            get() = this@ArchiverService
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d(LOG_TAG, "onBind")
        Log.i(LOG_TAG, "Someone bound to Service")
        keepServiceAlive()
        return binder
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        Log.i(LOG_TAG, "Someone rebound to Service")
        keepServiceAlive()
    }

    /**
     * Returning true makes the system call onRebind rather than onBind when a client binds again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.i(LOG_TAG, "Someone unbound from Service")
        return true
    }

    private var thread: Thread? = null
    // Added and removed on the UI thread while the archive thread walks it.
    private val listeners = CopyOnWriteArrayList<ArchiverListener>()
    /** The one relay from the archiver to the listeners; a new start replaces it. */
    private var relay: ArchiverListener? = null
    /**
     * Written from the calling thread by startArchive and stopArchive and from the archive thread
     * through the relay.
     */
    var status : ArchiveStatus = ArchiveStatus.Start

    fun addListener(listener: ArchiverListener) {
        // The contains check keeps a listener from being added twice and so receiving each event
        // twice.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: ArchiverListener) {
        listeners.remove(listener)
    }

    fun startArchive() {
        status = ArchiveStatus.Progress
        val notificationIntent = Intent(this, classForPending)
        notificationIntent.putExtra(INTENT_IS_ARCHIVE, true)
        // With request code 0 and FLAG_UPDATE_CURRENT a later start reuses the same PendingIntent
        // and replaces its extras.
        val pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // The bar starts indeterminate and becomes determinate with the first progress event.
        builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.archive_archiving))
                .setContentText(getString(R.string.archive_preparing))
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setProgress(archiver.max, 0, true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder!!.setSmallIcon(R.mipmap.ic_launcher_transparent)
        } else {
            builder!!.setSmallIcon(R.mipmap.ic_launcher)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Every update uses id 1, so each notify replaces the previous notification.
        notificationManager.notify(1, builder!!
                .setOngoing(false)
                .build())

        // Removing the earlier relay keeps a reused archiver from delivering each event twice
        // after a restart.
        relay?.let { archiver.removeListener(it) }
        relay = object : ArchiverListener {
            override fun onSuccess() {
                for (listener in listeners) {
                    listener.onSuccess()
                }

                builder!!
                        .setProgress(0, archiver.max, false)
                        .setContentText(getString(R.string.archive_completed))

                notificationManager.notify(1, builder!!
                        .setOngoing(false)
                        .build())

                status = ArchiveStatus.Success
            }

            override fun onProgress(progress: Int, max: Int) {
                // Once stopArchive has set Cancel, late progress events from the still-running
                // thread are dropped so the notification does not go back to progress.
                if (status == ArchiveStatus.Cancel || status == ArchiveStatus.Error) {
                    return
                }

                for (listener in listeners) {
                    listener.onProgress(progress, max)
                }

                builder!!
                        .setProgress(archiver.max, progress, false)
                        .setContentText(getString(R.string.archive_of, progress, max))

                notificationManager.notify(1, builder!!
                        .setOngoing(true)
                        .build())

                status = ArchiveStatus.Progress
            }

            override fun onError(messages: List<ArchiveErrorMessage>) {
                builder!!
                        .setProgress(archiver.max, 0, false)
                        .setContentText(getString(R.string.archive_error))
                        .setSubText(getString(R.string.archive_error))
                        .setOngoing(false)

                notificationManager.notify(1, builder!!
                        .build())

                // Status is set before the listeners run, so they see Error; because Archiver
                // sends onSuccess before onError, a run with errors ends in Error.
                status = ArchiveStatus.Error
                for (listener in listeners) {
                    listener.onError(messages)
                }
            }

            override fun onInterrupt() {
                for (listener in listeners) {
                    listener.onInterrupt()
                }

                builder!!
                        .setProgress(archiver.max, 0, false)
                        .setContentText(getString(R.string.archive_interrupted))
                        .setOngoing(false)

                notificationManager.notify(1, builder!!
                        .build())

                // Cancel also makes any later onProgress call return early.
                status = ArchiveStatus.Cancel
            }
        }
        archiver.addListener(relay!!)

        // The returned thread is kept for stopArchive and isRunning.
        thread = archiver.startArchive()
    }

    fun stopArchive() {
        if (thread != null) {
            thread!!.interrupt()
        }
        // Status becomes Cancel at once, even while the archive thread is still finishing.
        status = ArchiveStatus.Cancel
    }

    /**
     * True only while a thread exists, is still alive and has not been interrupted.
     */
    val isRunning: Boolean
        get() = thread != null && thread!!.isAlive && !thread!!.isInterrupted

    /**
     * stopSelf ends the started state; the system destroys the service once no client is still
     * bound.
     */
    fun stopService() {
        stopSelf()
    }
}
