/*
 * A source that fills a byte buffer and returns the count read.
 */
package com.alsarex.common.archiver

interface ArchiveInput {
    fun read(inputBuffer: ByteArray): Int
}
