/*
 * Builds time-stamped file names and absolute path strings for archives, media, audio and
 * vocabulary files, and looks up MIME types by extension. Media, vocabulary and audio directories
 * sit under the app's private files directory. The archive directory is read from preferences
 * under "archiveDir", and putArchivesDir writes that same key. The directory getters for private
 * folders end with a slash, so their path helpers append the name directly. The archive directory
 * has no trailing slash, so getArchivePath inserts one.
 */
package com.alsarex.common

import android.content.Context
import android.os.Environment
import android.webkit.MimeTypeMap

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileUtils {

    companion object {

        val VOCABULARIES_DIR = "Vocabularies"
        val AUDIOS_DIR = "Audio"
        val ARCHIVES_DIR = "Archives"
        val PHOTOS_DIR = "Pics"

        /**
         * Takes the text after the last dot, lowercases it and asks the platform map, so
         * "clip.MP4" looks up "mp4". A null path, a path with no dot, or an unmapped extension all
         * yield "unknown".
         */
        fun getMimeType(path: String?): String {
            if (path == null) return "unknown"
            val dotIndex = path.lastIndexOf('.')
            if (dotIndex == -1) return "unknown"
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dotIndex + 1).lowercase()) ?: "unknown"
        }

        /**
         * A path whose type is "unknown" never counts as video.
         */
        fun isVideo(path: String?): Boolean {
            return getMimeType(path).startsWith("video")
        }

        /**
         * Day, full month name in the device locale, year, then 24-hour time, joined by hyphens
         * and an underscore. The finest unit is the second, so two names made in the same second
         * come out equal.
         */
        private fun generateDateString(): String {
            return SimpleDateFormat("dd-MMMM-yyyy_HH-mm-ss", Locale.getDefault()).format(Date())
        }

        fun generateProfileFilename(): String {
            return "LovelyKidsProfilePic_${generateDateString()}.jpg"
        }

        /**
         * The prefix comes from a localized string resource, so the name differs by device
         * language.
         */
        fun generateArchiveFilename(context: Context): String {
            return "${context.getString(R.string.archive_archive)}_${generateDateString()}.zip"
        }

        fun generateArchiveFilename(): String {
            return "Archive_${generateDateString()}.zip"
        }

        fun generateArchiveFilename(name: String): String {
            return "${name}_${generateDateString()}.zip"
        }

        /**
         * The id and the date run together with no separator: id 7 with extension "mp3" gives
         * "vocabulary_7", then the date string, then ".mp3".
         */
        fun generateVocabularyFilename(id: Int, extension: String): String {
            return "vocabulary_${id}${generateDateString()}.${extension}"
        }

        /**
         * A stored preference wins; otherwise the public Downloads directory path is used, with no
         * trailing slash.
         */
        fun getArchivesDir(context: Context): String {
            return PrefsHelper.getString(context, "archiveDir", "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}")
        }

        fun putArchivesDir(context: Context, dir: String) {
            PrefsHelper.putString(context, "archiveDir", dir)
        }

        fun getMediaDir(context: Context): String {
            return "${context.filesDir}/$PHOTOS_DIR/"
        }

        fun getArchivePath(context: Context, fileName: String): String {
            return "${getArchivesDir(context)}/$fileName"
        }

        fun getMediaPath(context: Context, fileName: String): String {
            return "${getMediaDir(context)}$fileName"
        }

        fun getAudioPath(context: Context, fileName: String): String {
            return "${getAudiosDir(context)}$fileName"
        }

        fun getVocabulariesDir(context: Context): String {
            return "${context.filesDir}/$VOCABULARIES_DIR/"
        }

        /**
         * The same folder as getAudiosDir, but without the trailing slash, for callers that need
         * the bare directory.
         */
        fun getAudiosDirWithoutSlash(context: Context): String {
            return "${context.filesDir}/$AUDIOS_DIR"
        }

        fun getAudiosDir(context: Context): String {
            return "${context.filesDir}/$AUDIOS_DIR/"
        }

        /**
         * Joins with a single slash; a directory that already ends in "/" gives a doubled slash.
         */
        fun getPath(archiveDir: String, fileName: String): String {
            return "$archiveDir/$fileName"
        }

        /**
         * mkdirs also creates missing parents, and its result is not checked, so a failed creation
         * passes silently.
         */
        fun checkPath(path: String) {
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
        }
    }
}
