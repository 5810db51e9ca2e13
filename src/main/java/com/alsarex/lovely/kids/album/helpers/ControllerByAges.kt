/*
 * Adds age-based folders for a child's photos to the given archive folder. loadFolders picks one
 * media per data value from the photos queried with 0 and orders them, getLabel turns each value
 * into an age name via getAge, and generateFileTree queries the matching photos per value and
 * keeps those whose files exist.
 */
package com.alsarex.lovely.kids.album.helpers

import android.content.Context
import com.alsarex.common.archiver.ArchiveFolderObject
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.models.Child
import com.alsarex.lovely.kids.album.models.Media
import io.realm.Realm

class ControllerByAges {
    companion object {
        private fun loadFolders(realm: Realm, child: Child, oneMediaByData: MutableList<Media>) {
            val unsortedMedia = realm.findAllPhotos(child, 0)
            for (media in unsortedMedia) {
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

                return@Comparator a.data.compareTo(b.data)
            })
        }

        /**
         * Negative data, which the sort puts last, gets the photos_other_folder name instead of an
         * age.
         */
        protected fun getLabel(context: Context, data: Int): String {
            return if (data >= 0) {
                data.getAge(context)
            } else {
                context.getString(R.string.photos_other_folder)
            }
        }

        fun generateFileTree(context: Context, realm: Realm, archiveFolderObject: ArchiveFolderObject, child: Child) {
            val oneMediaByData = mutableListOf<Media>()
            loadFolders(realm, child, oneMediaByData)
            for (media in oneMediaByData) {
                val mediaPhotos = realm.findAllPhotos(child, 0, media.data)
                // Created inside the loop, so each data value gets its own albums_by_age folder
                // wrapping a single age folder, and each such pair is added to
                // archiveFolderObject.
                val rootByAge = ArchiveFolderObject(archiveFolderObject, context.getString(R.string.albums_by_age))
                val folderByAge = ArchiveFolderObject(rootByAge, getLabel(context, media.data))
                for (photo in mediaPhotos) {
                    val photoFile = photo.getArchiveFile(folderByAge)
                    if (photoFile.file.exists()) {
                        folderByAge.fileObjects.add(photoFile)
                    }
                }
                rootByAge.fileObjects.add(folderByAge)
                // With no photos found the loop never runs, and nothing at all is added to
                // archiveFolderObject.
                archiveFolderObject.fileObjects.add(rootByAge)
            }
        }
    }
}
