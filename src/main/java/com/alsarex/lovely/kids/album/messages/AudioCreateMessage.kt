package com.alsarex.lovely.kids.album.messages

/**
 * Carries no fields; posted after a new audio record was saved.
 */
class AudioCreateMessage
