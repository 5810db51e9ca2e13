/*
 * Event that carries the type, data and position ints of an album to delete.
 */
package com.alsarex.lovely.kids.album.messages

class DeleteAlbumEvent(val type: Int, val data: Int, val position: Int)
