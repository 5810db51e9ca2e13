package com.alsarex.lovely.kids.album.messages

/**
 * Carries no fields; asks the album screen to handle back.
 */
class BackAlbumEvent
