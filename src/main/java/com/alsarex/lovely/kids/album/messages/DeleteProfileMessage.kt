package com.alsarex.lovely.kids.album.messages

/**
 * Posted after the child with this id was deleted, so its other records are removed.
 */
class DeleteProfileMessage(val id: Int)
