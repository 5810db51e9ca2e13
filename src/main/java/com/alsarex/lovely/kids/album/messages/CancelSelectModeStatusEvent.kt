/*
 * Event that holds a single int type and nothing else.
 */
package com.alsarex.lovely.kids.album.messages

class CancelSelectModeStatusEvent(val type: Int)
