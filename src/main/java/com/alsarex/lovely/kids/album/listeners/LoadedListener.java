package com.alsarex.lovely.kids.album.listeners;

import android.support.annotation.Nullable;

import com.alsarex.lovely.kids.album.models.Media;

import java.util.List;

/**
 * Receives the media lists once loaded: by years, or of one album.
 */
public interface LoadedListener {
    void onYearsLoadFinished(@Nullable List<Media> data);

    void onAlbumLoadFinished(@Nullable List<Media> data);
}
