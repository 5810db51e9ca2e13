/*
 * Callbacks for success, interruption, error with a message, and per-file progress.
 */
package com.alsarex.common.archiver

interface ArchiveOperationListener {
    fun onSuccess()
    fun onInterrupt()
    fun onError(message: ArchiveErrorMessage)
    fun onProgress()
}
