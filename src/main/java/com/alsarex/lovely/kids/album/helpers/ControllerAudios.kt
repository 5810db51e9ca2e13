/*
 * Adds an audios folder to the given archive folder and fills it with the child's audios, in the
 * order findAllAudiosSorted returns them, keeping only those whose file exists on disk.
 */
package com.alsarex.lovely.kids.album.helpers

import android.content.Context
import com.alsarex.common.archiver.ArchiveFolderObject
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.models.Child
import io.realm.Realm

class ControllerAudios {
    companion object {
        fun generateFileTree(context: Context, realm: Realm, archiveFolderObject: ArchiveFolderObject, child: Child) {
            val mediaAudios = realm.findAllAudiosSorted(child)
            val folderAudios = ArchiveFolderObject(archiveFolderObject, context.getString(R.string.archive_audios))
            for (audio in mediaAudios) {
                val audioFile = audio.getArchiveFile(context, folderAudios)
                if (audioFile.file.exists()) {
                    folderAudios.fileObjects.add(audioFile)
                }
            }
            // The folder is attached even when no audio file was found, so the archive always gets
            // it.
            archiveFolderObject.fileObjects.add(folderAudios)
        }
    }
}
