/*
 * Event that pairs an int type with the select-mode flag to apply.
 */
package com.alsarex.lovely.kids.album.messages

class ChangeSelectModeEvent(val type: Int, val selectMode: Boolean)
