/*
 * Builds one branch of an archive folder tree for a child: a folder named from albums_activities
 * with one subfolder per data value found among the child's photos queried with 1. loadFolders
 * collects and orders one Media per value, getLabel turns each value into a folder name, and
 * generateFileTree queries the photos for each value and links the new folders into the given
 * parent.
 */
package com.alsarex.lovely.kids.album.helpers

import android.content.Context
import com.alsarex.common.archiver.ArchiveFolderObject
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.models.Child
import com.alsarex.lovely.kids.album.models.Media
import io.realm.Realm

class ControllerActivities {
    companion object {
        /**
         * Uses data as an index into the albums_activities array; e.g. with five entries, 2 yields
         * the third label, while 7 or -1 falls back to the photos_other_folder name.
         */
        private fun getLabel(context: Context, data: Int): String {
            val activities = context.resources.getStringArray(R.array.albums_activities)
            return if (data >= 0 && data < activities.size) {
                activities[data]
            } else {
                context.getString(R.string.photos_other_folder)
            }
        }

        private fun loadFolders(realm: Realm, child: Child, oneMediaByData: MutableList<Media>) {
            val unsortedMedia = realm.findAllPhotos(child, 1)
            for (media in unsortedMedia) {
                // Only media that isContainData does not report as already present are added, so
                // the list holds one entry per data value, in query order until the sort below.
                if (!oneMediaByData.isContainData(media)) {
                    oneMediaByData.add(media)
                }
            }

            // Entries with negative data go to the end
            oneMediaByData.sortWith(Comparator { a, b ->
                if (a.data < 0) {
                    return@Comparator 1
                }

                if (b.data < 0) {
                    return@Comparator -1
                }

                // Non-negative values sort ascending; e.g. data 3, -1, 0 ends as 0, 3, -1.
                return@Comparator a.data.compareTo(b.data)
            })
        }

        fun generateFileTree(context: Context, realm: Realm, archiveFolderObject: ArchiveFolderObject, child: Child) {
            val oneMediaByData = mutableListOf<Media>()
            loadFolders(realm, child, oneMediaByData)
            val rootActivity = ArchiveFolderObject(archiveFolderObject, context.getString(R.string.albums_activities))
            for (media in oneMediaByData) {
                val folderActivity = ArchiveFolderObject(rootActivity, getLabel(context, media.data))
                val mediaPhotos = realm.findAllPhotos(child, 1, media.data)
                for (photo in mediaPhotos) {
                    val photoFile = photo.getArchiveFile(folderActivity)
                    // Photos whose file is missing on disk are left out, but the subfolder is
                    // still added below even if that leaves it empty.
                    if (photoFile.file.exists()) {
                        folderActivity.fileObjects.add(photoFile)
                    }
                }
                rootActivity.fileObjects.add(folderActivity)
            }
            archiveFolderObject.fileObjects.add(rootActivity)
        }
    }
}
