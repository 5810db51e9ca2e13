/*
 * Event that carries the type, data, position and Media of a photo to delete.
 */
package com.alsarex.lovely.kids.album.messages

import com.alsarex.lovely.kids.album.models.Media

class DeletePhotoEvent(val type: Int, val data: Int, val position: Int, val media: Media)
