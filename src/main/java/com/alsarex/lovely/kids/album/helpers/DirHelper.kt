package com.alsarex.lovely.kids.album.helpers

import android.content.Context
import com.alsarex.common.FileUtils

/**
 * The app's private folders, the same ones FileUtils uses; each path ends with a slash, so a file
 * name is appended directly.
 */
object DirHelper {

    @JvmStatic
    fun getPicsDir(context: Context): String = FileUtils.getMediaDir(context)

    @JvmStatic
    fun getAudioDir(context: Context): String = FileUtils.getAudiosDir(context)

    /** Creates the folder name (e.g. "Pics", "Audio") under the app's files dir if missing. */
    @JvmStatic
    fun checkCreateDir(context: Context, name: String) {
        FileUtils.checkPath("${context.filesDir}/$name")
    }
}
