/*
 * An inner node of the archive tree holding children in list order; it writes no entry of its own,
 * so an empty folder leaves nothing in the zip. Size and file count are recursive sums over the
 * children.
 */
package com.alsarex.common.archiver

import java.util.ArrayList
import java.util.zip.ZipOutputStream

class ArchiveFolderObject : ArchiveObject {
    val fileObjects: ArrayList<ArchiveObject> = arrayListOf()

    override fun getAllSize(): Long {
        // reduce throws on an empty list, so the empty case returns 0 first.
        if (fileObjects.isEmpty()) return 0
        return fileObjects.map { it.getAllSize() }.reduce { acc, size -> acc + size }
    }

    /**
     * Nests under the parent: parent "Archive" and name "Pics" give "Archive/Pics".
     */
    constructor(parentFile: ArchiveObject, folderName: String) : super("${parentFile.path}/$folderName")

    constructor(folderName: String) : super(folderName)

    override fun getNumberOfFiles(): Int {
        if (fileObjects.isEmpty()) return 0
        return fileObjects.map { it.getNumberOfFiles() }.reduce { acc, numberOfFiles -> acc + numberOfFiles }
    }

    override fun archive(zipOutputStream: ZipOutputStream, listener: ArchiveOperationListener) {
        if (fileObjects.size > 0) {
            fileObjects.forEach { it.archive(zipOutputStream, listener) }
        }
    }
}
