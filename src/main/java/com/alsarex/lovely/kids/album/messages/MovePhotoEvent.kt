/*
 * Event that carries a photo's source type, data and position plus the target whereType and
 * whereData.
 */
package com.alsarex.lovely.kids.album.messages

class MovePhotoEvent(val type: Int, val data: Int, val position: Int, val whereType: Int, val whereData: Int)
