package com.alsarex.lovely.kids.album.messages

/**
 * Sets the by-age tab title and whether the small back and action buttons show.
 */
class ChangeTitleByAgeEvent(@JvmField val title: String, @JvmField val isVisibleSmallBack: Boolean, @JvmField val isVisibleSmallActions: Boolean)
