package com.alsarex.lovely.kids.album.messages

/**
 * Posted after items of this type were added, so the lists showing that type reload.
 */
class ChangeAlbumItemEvent(@JvmField val type: Int)
