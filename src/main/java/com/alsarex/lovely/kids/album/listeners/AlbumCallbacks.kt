/*
 * Declares five callbacks for taps on photos and folders; each passes the same type, data and
 * position ints, photo callbacks add the tapped ImageView and its Media, and folder callbacks add
 * a label instead.
 */
package com.alsarex.lovely.kids.album.listeners

import android.widget.ImageView
import com.alsarex.lovely.kids.album.models.Media

interface AlbumCallbacks {
    fun onPhotoClick(imageView: ImageView, imageViewIconPlay: ImageView, type: Int, data: Int, position: Int, media: Media)
    fun onPhotoLongClick(imageView: ImageView, type: Int, data: Int, position: Int, media: Media)
    fun onPhotoSelect(imageView: ImageView, type: Int, data: Int, position: Int, media: Media)
    fun onFolderClick(type: Int, data: Int, position: Int, label: String)
    fun onFolderLongClick(type: Int, data: Int, position: Int, label: String)
}
