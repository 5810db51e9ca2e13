package com.alsarex.lovely.kids.album.messages

/**
 * Carries no fields; asks the album tabs to reload their folders.
 */
class LoadBucketsEvent
