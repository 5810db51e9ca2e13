/*
 * Represents one media item belonging to a child as a Realm object, where the file field holds a
 * URI string. It can copy that file into a zip stream or wrap it as an archive file object.
 * archive, getArchiveFile and fileExists all turn the stored URI into a local File, so file must
 * parse to a URI with a path first.
 */
package com.alsarex.lovely.kids.album.models

import android.content.Context
import android.net.Uri
import android.util.Log

import com.alsarex.common.archiver.ArchiveFileObject
import com.alsarex.common.archiver.ArchiveFolderObject

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

open class Media : RealmObject() {
    @PrimaryKey
    var id: Int = 0

    var note: String? = null
    var datestamp: String? = null
    var childId: Int = 0
    var file: String? = null
    var type: Int = 0
    var data: Int = 0

    /**
     * The init block replaces the declared zero defaults, so a new object starts with -1 in id,
     * childId and data, and with 2 in type.
     */
    init {
        id = -1
        childId = -1
        type = 2
        data = -1
    }

    /**
     * Equality depends only on id and file; note, datestamp, childId, type and data are ignored,
     * and null gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false

        val mediaObject = other as Media
        if (this.id != mediaObject.id)
            return false
        if (this.file != mediaObject.file)
            return false

        return true
    }

    fun equalsFiles(other: Media): Boolean = this.file.equals(other.file)

    /**
     * Writes the file as one zip entry named previousPath + "/" + file name, so "kids/photos" and
     * "a.jpg" give "kids/photos/a.jpg". A null file or any logged exception returns false, while a
     * missing file writes nothing and still returns true.
     */
    fun archive(context: Context, previousPath: String, zipOutputStream: ZipOutputStream): Boolean {
        if (this.file == null)
            return false
        val file = File(Uri.parse(this.file).path)
        if (file.exists()) {
            var inputStream: FileInputStream? = null
            try {
                // The file is copied in 1 KB chunks until read returns -1 at end of stream.
                val buffer = ByteArray(1024)
                inputStream = FileInputStream(Uri.parse(this.file).path)

                val entry = previousPath + "/" + file.name
                zipOutputStream.putNextEntry(ZipEntry(entry))
                var byteCount = inputStream.read(buffer)
                while (byteCount > 0) {
                    zipOutputStream.write(buffer, 0, byteCount)
                    byteCount = inputStream.read(buffer)
                }
                inputStream.close()
                // closeEntry finishes only this entry, so the caller can add further entries to
                // the same open stream.
                zipOutputStream.closeEntry()
            } catch (e: Exception) {
                Log.e("Media", e.toString())
                return false
            } finally {
                inputStream?.close()
            }

        }
        return true
    }

    fun getArchiveFile(parentArchiveObject: ArchiveFolderObject): ArchiveFileObject {
        return ArchiveFileObject(parentArchiveObject, this.getFileObject())
    }

    private fun getFileObject(): File {
        return File(Uri.parse(this.file).path)
    }

    fun fileExists(): Boolean {
        return this.getFileObject().exists()
    }
}
