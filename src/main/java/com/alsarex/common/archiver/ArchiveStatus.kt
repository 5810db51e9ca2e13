/*
 * The stages an archive run reports: start, progress, success, cancel and error.
 */
package com.alsarex.common.archiver

enum class ArchiveStatus {
    Start,
    Progress,
    Success,
    Cancel,
    Error
}
