/*
 * A leaf of the archive tree that copies one file on disk into a zip entry. The entry name is the
 * parent's path plus either the file's own name or a given name. Its size is the file's length and
 * its count is one. It can delete the source once the entry is written, and it reports progress or
 * an error to the listener.
 */
package com.alsarex.common.archiver

import android.net.Uri
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ArchiveFileObject : ArchiveObject {
    private val TAG = "ArchiveFileObject"

    val file: File
    var isDeleteAfterArchive = false

    override fun getAllSize(): Long = file.length()

    constructor(parentFile: ArchiveObject, file: File) : super("${parentFile.path}/${file.name}") {
        this.file = file
    }

    constructor(parentFile: ArchiveObject, file: File, name: String) : super("${parentFile.path}/$name") {
        this.file = file
    }

    constructor(parentFile: ArchiveObject, file: File, isDelete: Boolean) : super("${parentFile.path}/${file.name}") {
        this.file = file
        this.isDeleteAfterArchive = isDelete
    }

    constructor(parentFile: ArchiveObject, file: File, isDelete: Boolean, name: String) : super("${parentFile.path}/$name") {
        this.file = file
        this.isDeleteAfterArchive = isDelete
    }

    override fun getNumberOfFiles(): Int = 1

    /**
     * An interrupted thread makes this return without writing or calling back, so a cancelled run
     * stops between files. A missing file is skipped the same way, so progress calls can fall
     * short of getNumberOfFiles.
     */
    override fun archive(zipOutputStream: ZipOutputStream, listener: ArchiveOperationListener) {
        if (Thread.currentThread().isInterrupted) {
            return
        }
        if (file.exists()) {
            var fileInputStream: FileInputStream? = null
            try {
                // Copies in 1024-byte chunks; read returns -1 at end of file.
                val buffer = ByteArray(1024)
                fileInputStream = FileInputStream(Uri.fromFile(file).path)
                // Under a root folder "Archive", a file "a.jpg" becomes the entry "Archive/a.jpg".
                zipOutputStream.putNextEntry(ZipEntry(path))
                var count = fileInputStream.read(buffer)
                while (count != -1) {
                    zipOutputStream.write(buffer, 0, count)
                    count = fileInputStream.read(buffer)
                }
                fileInputStream.close()
                zipOutputStream.closeEntry()
                // Deletion follows a complete entry, so a failure while copying leaves the source
                // in place.
                if (isDeleteAfterArchive) {
                    file.delete()
                }
                listener.onProgress()
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                listener.onError(ArchiveErrorMessage(e.toString()))
            } finally {
                fileInputStream?.close()
            }
        }
    }
}
