/*
 * Archiver contract: startArchive returns the worker thread, and stopArchive ends it.
 */
package com.alsarex.common.archiver

interface AbstractArchiver {
    fun startArchive(): Thread
    fun archive()
    fun stopArchive()
}
