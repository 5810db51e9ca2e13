/*
 * Checks that a tap on a photo in the album starts the full-screen preview at that photo, with
 * only the photos of the same group in its pager. tapAndPreview taps an album item and takes the
 * intent the album started for a result. It starts the preview from that intent through
 * TestData.start, so ScreenTestBase closes the preview after the test. shownPage finds the
 * attached page whose transition name equals the photo's file. Each test then checks that this
 * page sits at the pager's scroll offset, which makes it the page on screen.
 */
package com.alsarex.lovely.kids.album;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alsarex.lovely.kids.album.activities.AlbumActivity;
import com.alsarex.lovely.kids.album.activities.PreviewAlbumActivity;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alsarex.lovely.kids.album.MoveDeletePhotosTest.addMedia;
import static com.alsarex.lovely.kids.album.MoveDeletePhotosTest.item;
import static com.alsarex.lovely.kids.album.MoveDeletePhotosTest.openAlbum;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A tap on a photo in the album opens the full-screen pager at that photo. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends ScreenTestBase {

    /** Taps the photo, starts the preview from the intent the album sent, returns its pager. */
    private ViewPager tapAndPreview(AlbumActivity album, int tab, int position) {
        item(album, tab, position).performClick();
        // Runs the looper so the posted click reaches the album and the album starts the preview.
        TestData.idle();
        // Robolectric records the start instead of launching the screen, so the intent is taken
        // from the album's shadow and started by hand below.
        Intent intent = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(PreviewAlbumActivity.class.getName(), intent.getComponent().getClassName());
        PreviewAlbumActivity preview = TestData.start(PreviewAlbumActivity.class, intent);
        return preview.findViewById(R.id.view_pager);
    }

    /** The page the pager shows, found by the transition name each page carries: its file. */
    private static View shownPage(ViewPager pager, Media expected) {
        // Only the pages the ViewPager keeps attached around the current one are children. A null
        // return makes the caller's getLeft throw, which fails the test.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (expected.getFile().equals(ViewCompat.getTransitionName(pager.getChildAt(i))))
                return pager.getChildAt(i);
        return null;
    }

    @Test
    public void opensAtTheTappedPhotoOfTheFolder() throws Exception {
        Child child = TestData.addChild("Anna", "2019-01-15", false);
        // a, b and c share type 0 and data 12, so they form the three pages, with b second.
        addMedia(child.getId(), "a.png", 0, 12);
        Media b = addMedia(child.getId(), "b.png", 0, 12);
        addMedia(child.getId(), "c.png", 0, 12);
        addMedia(child.getId(), "d.png", 0, 24);             // another folder: not in the pager
        AlbumActivity album = openAlbum(child);
        item(album, 0, 0).performClick();                     // open the folder "1 year"
        TestData.idle();

        ViewPager pager = tapAndPreview(album, 0, 1);
        // Three pages, a, b and c; d, with other data, stays out.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Pages lie side by side and the pager scrolls to the current one, so the shown page's
        // left edge equals the scroll offset.
        assertEquals("the page on screen is b's", pager.getScrollX(), shownPage(pager, b).getLeft());
    }

    @Test
    public void unsortedPhotosOfAnyDataShareOnePager() throws Exception {
        Child child = TestData.addChild("Anna", "2019-01-15", false);
        addMedia(child.getId(), "e.png", 2, 0);
        addMedia(child.getId(), "f.png", 2, 95);
        Media g = addMedia(child.getId(), "g.png", 2, 7);
        AlbumActivity album = openAlbum(child);
        ((TabLayout) album.findViewById(R.id.tab_layout)).getTabAt(2).select();
        TestData.idle();

        ViewPager pager = tapAndPreview(album, 2, 2);
        // All three photos of type 2 make one pager although their data values 0, 95 and 7 differ.
        // g, added third, is item 2 and the current page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(pager.getScrollX(), shownPage(pager, g).getLeft());
    }
}
