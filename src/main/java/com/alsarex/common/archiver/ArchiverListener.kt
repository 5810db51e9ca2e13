/*
 * Callbacks an archive run sends out: progress, success, errors, interruption.
 */
package com.alsarex.common.archiver

interface ArchiverListener {
    fun onSuccess()
    fun onProgress(progress: Int, max: Int)
    fun onError(messages: List<ArchiveErrorMessage>)
    fun onInterrupt()
}
