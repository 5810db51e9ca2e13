/*
 * Carries the error text passed to ArchiveOperationListener.onError.
 */
package com.alsarex.common.archiver

data class ArchiveErrorMessage(val message: String)
