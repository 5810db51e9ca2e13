package com.alsarex.lovely.kids.album.messages

/**
 * Carries no fields; asks the activities tab to handle back.
 */
class BackActivitiesEvent
