/*
 * Contract for screens that support selecting multiple items and counting selected ones.
 */
package com.alsarex.lovely.kids.album.helpers

interface SelectableModeItems {
    fun isSelectMode(): Boolean
    fun countSelectItems(): Int
}
