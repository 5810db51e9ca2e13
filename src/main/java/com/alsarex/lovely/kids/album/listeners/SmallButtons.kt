/*
 * Exposes a read-only counter and two visibility flags for small buttons.
 */
package com.alsarex.lovely.kids.album.listeners

interface SmallButtons {
    val counter: Int
    val isVisibleSmallActions: Boolean
    val isVisibleSmallBack: Boolean
}
