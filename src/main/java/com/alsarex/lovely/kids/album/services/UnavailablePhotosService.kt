/*
 * A bound Android service that opens the default Realm when created and closes it when destroyed.
 * Clients get a binder that returns the service instance itself. Every bind or rebind also starts
 * the service, so it keeps running after clients unbind until stopService is called. START_STICKY
 * asks the system to recreate the service if it is killed.
 */
package com.alsarex.lovely.kids.album.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import io.realm.Realm

class UnavailablePhotosService : Service() {
    private val LOG_TAG = "UnavailablePhotoService"

    private var mRealm: Realm? = null

    private val binder: IBinder = ArchiverServiceBinder()

    /**
     * A bound client uses service to reach this instance and call its methods directly, which
     * works only inside the same process.
     */
    inner class ArchiverServiceBinder : Binder() {
        val service: UnavailablePhotosService
            get() = this@UnavailablePhotosService
    }

    override fun onCreate() {
        super.onCreate()
        this.mRealm = Realm.getDefaultInstance()

        Log.d(LOG_TAG, "onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(LOG_TAG, "onStartCommand")
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.d(LOG_TAG, "onDestroy")

        // Checking isClosed first means close runs only on an instance that is still open.
        if (this.mRealm != null && !this.mRealm!!.isClosed)
            this.mRealm!!.close()
    }

    /**
     * Starting itself makes the service both started and bound, so the system does not destroy it
     * when the last client unbinds.
     */
    private fun keepServiceAlive() {
        val intent = Intent(this, UnavailablePhotosService::class.java)

        this.startService(intent)
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d(LOG_TAG, "onBind")
        Log.i(LOG_TAG, "Someone bound to Service")

        this.keepServiceAlive()

        return this.binder
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        Log.i(LOG_TAG, "Someone rebound to Service")
        this.keepServiceAlive()
    }

    /**
     * Returning true makes the system call onRebind instead of onBind when a client binds again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.i(LOG_TAG, "Someone unbound from Service")
        // Request onRebind for later binds
        return true
    }

    fun stopService() {
        this.stopSelf()
    }

    fun start() {

    }
}
