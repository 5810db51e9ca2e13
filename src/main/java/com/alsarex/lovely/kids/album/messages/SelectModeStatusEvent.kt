/*
 * Event that carries a photo's type, data, position and Media along with a boolean status.
 */
package com.alsarex.lovely.kids.album.messages

import com.alsarex.lovely.kids.album.models.Media

class SelectModeStatusEvent(val type: Int, val data: Int, val position: Int, val media: Media, val status: Boolean)
