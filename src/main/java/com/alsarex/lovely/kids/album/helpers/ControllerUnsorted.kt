/*
 * Adds a folder named albums_unsorted to the given archive folder, holding the child's photos
 * queried with 2 and skipping any whose file is missing on disk.
 */
package com.alsarex.lovely.kids.album.helpers

import android.content.Context
import com.alsarex.common.archiver.ArchiveFolderObject
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.models.Child
import io.realm.Realm

class ControllerUnsorted {
    companion object {
        fun generateFileTree(context: Context, realm: Realm, archiveFolderObject: ArchiveFolderObject, child: Child) {
            val mediaPhotos = realm.findAllPhotos(child, 2)
            val folderUnsorted = ArchiveFolderObject(archiveFolderObject, context.getString(R.string.albums_unsorted))
            for (photo in mediaPhotos) {
                val photoFile = photo.getArchiveFile(folderUnsorted)
                if (photoFile.file.exists()) {
                    folderUnsorted.fileObjects.add(photoFile)
                }
            }
            // Attached even when empty, so the archive always contains this folder.
            archiveFolderObject.fileObjects.add(folderUnsorted)
        }
    }
}
