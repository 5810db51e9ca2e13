package com.alsarex.lovely.kids.album.messages

/**
 * Sets the activities tab title and whether the small back and action buttons show.
 */
class ChangeTitleActivitiesEvent(@JvmField val title: String, @JvmField val isVisibleSmallBack: Boolean, @JvmField val isVisibleSmallActions: Boolean)
