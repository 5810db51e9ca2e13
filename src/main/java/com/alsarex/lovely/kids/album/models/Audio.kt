/*
 * Realm-persisted audio clip tied to a child through childId, where file stores a name that is
 * turned into a full path through FileUtils or DirHelper. getUri and getArchiveFile force file to
 * be non-null with !!, so they throw when it is null. deleteFile instead returns false when file
 * is null or no file exists at that path. equals compares only id, file and childId, ignoring
 * note, datestamp, age and duration.
 */
package com.alsarex.lovely.kids.album.models

import android.content.Context
import android.net.Uri
import com.alsarex.common.FileUtils
import com.alsarex.common.archiver.ArchiveFileObject
import com.alsarex.common.archiver.ArchiveFolderObject
import com.alsarex.lovely.kids.album.helpers.DirHelper
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.File

open class Audio : RealmObject() {
    @PrimaryKey
    var id: Int = -1
    var note: String? = null
    var datestamp: String? = null
    var childId = -1
    var age: Int = -1
    var file: String? = null
    var duration: Long = 0

    fun getUri(context: Context): Uri =
            Uri.parse(FileUtils.getAudioPath(context, file!!))

    fun deleteFile(applicationContext: Context): Boolean {
        if (file == null)
            return false

        // The path is plain string concatenation of the directory's string form and file, with no
        // separator inserted, so file must supply any leading separator itself.
        val pathFile = DirHelper.getAudioDir(applicationContext).toString() + file

        val file = File(pathFile)

        return if (file.exists()) file.delete() else false
    }

    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false

        other as Audio

        if (other.id != id)
            return false

        if (other.file != file)
            return false

        if (other.childId != childId)
            return false

        return true
    }

    fun getArchiveFile(context: Context, parentFileObject: ArchiveFolderObject): ArchiveFileObject =
            ArchiveFileObject(parentFileObject, File(getUri(context).path))
}
