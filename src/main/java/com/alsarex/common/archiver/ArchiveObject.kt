/*
 * Base of the archive tree: each node has its zip path, byte size and file count, and writes
 * itself to a zip stream.
 */
package com.alsarex.common.archiver

import java.util.zip.ZipOutputStream

abstract class ArchiveObject(val path: String) {
    abstract fun getAllSize(): Long
    abstract fun archive(zipOutputStream: ZipOutputStream, listener: ArchiveOperationListener)
    abstract fun getNumberOfFiles(): Int
}
