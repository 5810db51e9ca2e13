/*
 * A companion holder for a zip helper taking a folder name and an open ZipOutputStream.
 */
package com.alsarex.common.archiver

import java.util.zip.ZipOutputStream

class ArchiveUtils {
    companion object {

        fun writeFolderToZip(folderName: String, zipOutputStream: ZipOutputStream) {
        }
    }
}
