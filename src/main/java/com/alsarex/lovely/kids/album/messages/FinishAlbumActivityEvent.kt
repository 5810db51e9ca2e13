package com.alsarex.lovely.kids.album.messages

/**
 * Carries no fields; asks the album screen to close.
 */
class FinishAlbumActivityEvent
