/*
 * Event that carries the source type, data and position plus the target whereType and whereData.
 */
package com.alsarex.lovely.kids.album.messages

class MoveAlbumEvent(val type: Int, val data: Int, val position: Int, val whereType: Int, val whereData: Int)
