/*
 * Realm-persisted child record that can feed its stored media into an archive. generateFileTree
 * builds an in-memory folder tree: it adds the avatar file, then a photos folder filled by three
 * controllers and attached after they run, then vocabulary and audio entries added by two more
 * controllers directly under the given folder. archive instead streams only the avatar into an
 * already open ZipOutputStream. Both methods return false without touching their output when
 * avatar is null.
 */
package com.alsarex.lovely.kids.album.models

import android.content.Context
import com.alsarex.common.FileUtils
import com.alsarex.common.archiver.ArchiveFileObject
import com.alsarex.common.archiver.ArchiveFolderObject
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.helpers.ControllerActivities
import com.alsarex.lovely.kids.album.helpers.ControllerAudios
import com.alsarex.lovely.kids.album.helpers.ControllerByAges
import com.alsarex.lovely.kids.album.helpers.ControllerUnsorted
import com.alsarex.lovely.kids.album.helpers.ControllerVocabulary
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

open class Child : RealmObject() {
    @PrimaryKey
    var id: Int = -1
    var name: String? = null
    var datebirth: String? = null
    var avatar: String? = null
    var gender: Boolean = false

    fun generateFileTree(context: Context, realm: Realm, archiveObject: ArchiveFolderObject): Boolean {
        if (this.avatar == null) return false

        val avatarFile = File(FileUtils.getMediaPath(context, this.avatar!!))

        // A missing avatar file is skipped without error; the rest of the tree is still built and
        // the method returns true.
        if (avatarFile.exists())
            archiveObject.fileObjects.add(ArchiveFileObject(archiveObject, avatarFile, context.getString(R.string.archive_avatar) + ".jpg"))

        val folderMedia = ArchiveFolderObject(archiveObject, context.getString(R.string.archive_photos))

        ControllerByAges.generateFileTree(context, realm, folderMedia, this)
        ControllerActivities.generateFileTree(context, realm, folderMedia, this)
        ControllerUnsorted.generateFileTree(context, realm, folderMedia, this)

        // The photos folder is added to the tree even when the three controllers put nothing in
        // it.
        archiveObject.fileObjects.add(folderMedia)

        ControllerVocabulary.generateFileTree(context, realm, archiveObject, this)
        ControllerAudios.generateFileTree(context, realm, archiveObject, this)

        return true
    }

    fun archive(context: Context, previousPath: String, zipOutputStream: ZipOutputStream): Boolean {
        if (this.avatar == null) return false


        val buffer = ByteArray(1024)

        val avatarPath = FileUtils.getMediaPath(context, this.avatar!!)
        val avatarFile = File(avatarPath)


        // There is no exists check here, unlike generateFileTree, so a missing avatar file makes
        // this constructor throw FileNotFoundException.
        val inputStream = FileInputStream(avatarFile)

        try {
            // The entry name is previousPath, a slash, then the avatar's file name; for example,
            // previousPath "kid1" and file "a.jpg" give "kid1/a.jpg".
            val path = "$previousPath/${avatarFile.name}"

            zipOutputStream.putNextEntry(ZipEntry(path))

            var lenAvatar = inputStream.read(buffer)

            // Copies the file in chunks of up to 1024 bytes, and read returning -1 at end of file
            // ends the loop.
            while (lenAvatar > 0) {
                zipOutputStream.write(buffer, 0, lenAvatar)
                lenAvatar = inputStream.read(buffer)
            }
        } finally {
            inputStream.close()
        }

        // Runs after the input stream is closed and is skipped if putNextEntry or a write throws;
        // the zip stream itself stays open for the caller.
        zipOutputStream.closeEntry()

        return true
    }
}
