/*
 * Builds a shared-element transition name from a localized string formatted with the URI. The list
 * position is appended, e.g. ending in "[{3}]".
 */
package com.alsarex.lovely.kids.album.helpers

import android.content.Context
import android.net.Uri
import com.alsarex.lovely.kids.album.R

class TransitionHelper {

    companion object {
        fun getTransitionName(context: Context, data: Uri, position: Int): String {
            // The position keeps names distinct when the same URI appears at several positions.
            return "{" + context.getString(R.string.activity_gallery_image_transition, data.toString()) + "}" + "[{" + position + "}]"
        }
    }
}
