/*
 * Builds the folder tree that gets archived, either for one child or for a list of children. Each
 * child fills its own ArchiveFolderObject through generateFileTree. The list version puts one
 * folder per child under a root folder named from the albums_album string.
 */
package com.alsarex.lovely.kids.album.archive

import android.content.Context
import com.alsarex.common.archiver.AbstractGeneratorArchiveTree
import com.alsarex.common.archiver.ArchiveFolderObject
import com.alsarex.common.archiver.ArchiveObject
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.models.Child
import io.realm.Realm

class LovelyKidsAlbumGeneratorArchiveTree : AbstractGeneratorArchiveTree<Realm, Child> {
    override fun generate(applicationContext: Context, database: Realm, element: Child?): ArchiveObject {
        // The child and its name must not be null, or the !! operators throw a
        // NullPointerException.
        val archiveObject = ArchiveFolderObject(element!!.name!!)
        element.generateFileTree(applicationContext, database, archiveObject)
        return archiveObject
    }

    override fun generate(applicationContext: Context, database: Realm, elements: List<Child>?): ArchiveObject {
        val archiveObject = ArchiveFolderObject(applicationContext.getString(R.string.albums_album))
        // A null list gives an empty root folder.
        elements?.forEach {
            // Each subfolder is made with the root as its parent and is also added to the root's
            // fileObjects.
            val subChildArchiveObject = ArchiveFolderObject(archiveObject, it.name!!)
            it.generateFileTree(applicationContext, database, subChildArchiveObject)
            archiveObject.fileObjects.add(subChildArchiveObject)
        }
        return archiveObject
    }
}
