/*
 * Event that carries a type, a visibility flag and a counter for the FAB actions.
 */
package com.alsarex.lovely.kids.album.messages

class ShowFabActionsEvent(val type: Int, val visible: Boolean, val counter: Int)
