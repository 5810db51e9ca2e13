/*
 * Has no fields, so receiving the message is itself the whole signal.
 */
package com.alsarex.lovely.kids.album.messages

class UpdateChildrenMessage
