/*
 * A sink for archive bytes and whole files at zip paths; close and writeFile may throw
 * IOException.
 */
package com.alsarex.common.archiver

import java.io.File
import java.io.IOException

interface ArchiveOutput {
    fun write(buffer: ByteArray, length: Int)
    @Throws(IOException::class)
    fun close()
    @Throws(IOException::class)
    fun writeFile(file: File, zipPath: String)
}
