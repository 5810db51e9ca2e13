/*
 * Event that carries a source type and a whereType, both plain ints.
 */
package com.alsarex.lovely.kids.album.messages

class UpdateInfoEvent(val type: Int, val whereType: Int)
