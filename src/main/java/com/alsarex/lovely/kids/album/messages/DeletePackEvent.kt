/*
 * Event that carries only an int type, with no data or position.
 */
package com.alsarex.lovely.kids.album.messages

class DeletePackEvent(val type: Int)
