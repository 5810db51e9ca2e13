/*
 * Event that carries the type, data and position ints together with the folder's label string.
 */
package com.alsarex.lovely.kids.album.messages

class OpenFolderEvent(val type: Int, val data: Int, val position: Int, val label: String)
