/*
 * Holds one dialog menu entry as a fixed value: its icon, colours, label and position.
 */
package com.alsarex.lovely.kids.album.dialogs

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes

data class MenuItem(@DrawableRes val icon : Int,
               @ColorRes val color : Int,
               val name : String,
               @ColorRes val textColor : Int,
               val position : Int
)
