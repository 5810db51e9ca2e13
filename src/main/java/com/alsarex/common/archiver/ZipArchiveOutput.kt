/*
 * Writes whole files as entries into a zip stream, either opened on a path or supplied by the
 * caller. writeFile copies one file into one entry named zipPath; close must follow the last
 * writeFile for the zip to be complete. write is a no-op, so only writeFile adds data.
 */
package com.alsarex.common.archiver

import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ZipArchiveOutput : ArchiveOutput {
    val zipOutputStream: ZipOutputStream

    constructor(path: String) {
        zipOutputStream = ZipOutputStream(FileOutputStream(path))
    }

    constructor(outputStream: ZipOutputStream) {
        zipOutputStream = outputStream
    }

    override fun write(buffer: ByteArray, length: Int) {
        // Intentionally does nothing
    }

    override fun writeFile(file: File, zipPath: String) {
        var inputStream: FileInputStream? = null
        // Files are copied in 1024-byte chunks: a 2500-byte file is written as 1024, 1024 and 452
        // bytes, then read returns -1.
        val buffer = ByteArray(1024)
        var len = 0
        // Opened before the try, so if opening fails no entry is started.
        inputStream = FileInputStream(Uri.fromFile(file).path)
        try {
            zipOutputStream.putNextEntry(ZipEntry(zipPath))
            len = inputStream.read(buffer)
            while (len != -1) {
                zipOutputStream.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
        } finally {
            // Also when a read or write throws, the input stream and the entry are closed.
            inputStream!!.close()
            zipOutputStream.closeEntry()
        }
    }

    override fun close() {
        zipOutputStream.close()
    }
}
