package com.alsarex.lovely.kids.album.messages

import com.alsarex.lovely.kids.album.models.Audio

/**
 * Posted after an audio record was edited or deleted; audio is that record, or null.
 */
class AudioEditMessage(val audio: Audio?)
