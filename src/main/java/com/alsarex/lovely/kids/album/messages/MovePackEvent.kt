/*
 * Event that holds a lone int type; nothing else travels with the move.
 */
package com.alsarex.lovely.kids.album.messages

class MovePackEvent(val type: Int)
