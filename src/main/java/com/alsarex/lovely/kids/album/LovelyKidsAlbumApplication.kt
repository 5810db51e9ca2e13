package com.alsarex.lovely.kids.album

import android.app.Application
import io.realm.Realm

/**
 * Initialises Realm once for the process, before any screen calls Realm.getDefaultInstance().
 */
class LovelyKidsAlbumApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
    }
}
