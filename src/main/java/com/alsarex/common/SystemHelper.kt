package com.alsarex.common

import android.content.Context

class SystemHelper {

    companion object {

        /**
         * The system status bar height in pixels, from the platform's "status_bar_height" dimen;
         * 0 when the platform has no such dimen.
         */
        fun getStatusBarHeight(context: Context): Int {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        }
    }
}
