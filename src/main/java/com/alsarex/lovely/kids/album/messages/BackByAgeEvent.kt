package com.alsarex.lovely.kids.album.messages

/**
 * Carries no fields; asks the by-age tab to handle back.
 */
class BackByAgeEvent
