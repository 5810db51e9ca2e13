/*
 * Tests the child page (ShowActivity) opened from MainActivity's child list. store seeds photos,
 * words and voice notes straight into Realm. Each page is started through TestData, and its three
 * lists, empty texts and buttons are checked by visibility and by reading each row's TextView. The
 * tests follow the avatar and thumbnail clicks into PreviewAlbumActivity, open the page and the
 * vocabulary screen for a child whose avatar file is deleted, and check that the word list waits
 * until the storage permission is granted. Each test grants or withholds WRITE_EXTERNAL_STORAGE
 * itself, since loading depends on it.
 */
package com.alsarex.lovely.kids.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsarex.common.FileUtils;
import com.alsarex.lovely.kids.album.activities.MainActivity;
import com.alsarex.lovely.kids.album.activities.PreviewAlbumActivity;
import com.alsarex.lovely.kids.album.activities.ShowActivity;
import com.alsarex.lovely.kids.album.activities.ShowVocabularyByIdActivity;
import com.alsarex.lovely.kids.album.messages.UpdateChildrenMessage;
import com.alsarex.lovely.kids.album.models.Audio;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;
import com.alsarex.lovely.kids.album.models.Vocabulary;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.IOException;

import io.realm.Realm;

/** The child page, opened by tapping a child on the home list. */
@RunWith(RobolectricTestRunner.class)
public class ChildPageTest extends ScreenTestBase {
    /** Destroys the screens, so none stays registered with EventBus for later tests. */
    /** Stores photos (the files of the first `withFile` written), words and voice notes of a child. */
    private static void store(int childId, int photos, int withFile, String[] words, String[] notes) throws IOException {
        // Only the first withFile photos get image files; any photo numbered above withFile is
        // stored with a Uri to a file that does not exist.
        for (int i = 1; i <= withFile; i++)
            TestData.writeImage(new File(FileUtils.Companion.getMediaPath(TestData.context(), childId + "_" + i + ".png")));
        // All records go in through one transaction.
        TestData.store(r -> {
            for (int i = 1; i <= photos; i++) {
                // Keys are 10 * childId + i, so each child gets its own range while it has fewer
                // than ten records of a kind; for child 1, three photos take 11, 12 and 13.
                Media m = r.createObject(Media.class, 10 * childId + i);
                m.setChildId(childId);
                m.setFile(Uri.fromFile(new File(FileUtils.Companion.getMediaPath(TestData.context(), childId + "_" + i + ".png"))).toString());
            }
            for (int i = 0; i < words.length; i++) {
                // Ages fall by 12 months per word: four words get 60, 48, 36 and 24, so listing
                // the youngest first reverses the array.
                Vocabulary v = r.createObject(Vocabulary.class, 10 * childId + i);
                v.setChildId(childId);
                v.setWord(words[i]);
                v.setAge(60 - 12 * i); // the last word is the youngest one
            }
            for (int i = 0; i < notes.length; i++) {
                Audio a = r.createObject(Audio.class, 10 * childId + i);
                a.setChildId(childId);
                a.setNote(notes[i]);
                // No audio file is written for these records; the page is checked only by the note
                // texts.
                a.setFile("note" + i + ".3gp");
                a.setAge(30);
            }
        });
    }

    /**
     * Reads the given TextView from each row currently laid out in the RecyclerView, in screen
     * order; rows that are not attached are not counted.
     */
    private static String[] texts(RecyclerView list, int id) {
        String[] out = new String[list.getChildCount()];
        for (int i = 0; i < out.length; i++)
            out[i] = ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
        return out;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void childPageShowsPhotosWordsVoiceNotesAndOpensThePreview() throws Exception {
        // With the grant in place, the page loads its lists at once.
        shadowOf((Application) TestData.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Child anna = TestData.addChild("Anna", "2018-05-10", false);
        TestData.addChild("Boris", "2020-01-20", true);
        // Three photos, one of them with its file gone (the page drops such records).
        store(anna.getId(), 3, 2, new String[]{"ball", "kitty", "papa", "mama"}, new String[]{"song", "first laugh"});

        MainActivity main = TestData.start(MainActivity.class, null);
        RecyclerView children = main.findViewById(R.id.childrenList);
        // The click only records the intent; the test then starts ShowActivity from it itself.
        children.getChildAt(0).findViewById(R.id.childPhoto).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(anna.getId(), open.getIntExtra("id", -1));
        ShowActivity show = TestData.start(ShowActivity.class, open);

        assertEquals("Anna", ((CollapsingToolbarLayout) show.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertNotNull(((ImageView) show.findViewById(R.id.avatarpic)).getDrawable());
        RecyclerView photos = show.findViewById(R.id.picsRecyclerView);
        assertEquals(2, photos.getChildCount());
        // Realm also counts 2 Media records, which shows the missing-file record was deleted
        // rather than just hidden.
        assertEquals(2, Realm.getDefaultInstance().where(Media.class).count());
        assertEquals(View.GONE, visibility(show, R.id.emptyPicturesTextView));
        assertEquals(View.VISIBLE, visibility(show, R.id.pictureShowFull));
        // Four words: the three youngest first, and the "show all" button.
        assertArrayEquals(new String[]{"mama", "papa", "kitty"}, texts(show.findViewById(R.id.vocabularyRecyclerView), R.id.word));
        assertEquals(View.GONE, visibility(show, R.id.emptyVocabularyTextView));
        assertEquals(View.VISIBLE, visibility(show, R.id.vocabularyShowVocabulary));
        assertArrayEquals(new String[]{"song", "first laugh"}, texts(show.findViewById(R.id.audioRecyclerView), R.id.note));
        assertEquals(View.GONE, visibility(show, R.id.emptyAudioTextView));
        // Two notes get no full-list button, while four words do get theirs.
        assertEquals(View.GONE, visibility(show, R.id.audioShowFullAudio));

        // The avatar opens the preview of the avatar alone; a thumbnail opens all photos at it.
        show.findViewById(R.id.avatarpic).performClick();
        Intent avatar = shadowOf(show).getNextStartedActivity();
        // Type 3 comes from the avatar and shows one preview page; type 4 comes from a thumbnail
        // and shows both remaining photos.
        assertEquals(3, avatar.getIntExtra("type", -1));
        assertEquals(anna.getId(), avatar.getIntExtra("childId", -1));
        PreviewAlbumActivity preview = TestData.start(PreviewAlbumActivity.class, avatar);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.view_pager)).getAdapter().getCount());
        photos.getChildAt(1).findViewById(R.id.image).performClick();
        Intent second = shadowOf(show).getNextStartedActivity();
        assertEquals(4, second.getIntExtra("type", -1));
        assertEquals(2, ((ViewPager) TestData.start(PreviewAlbumActivity.class, second).findViewById(R.id.view_pager)).getAdapter().getCount());

        // A child with nothing yet: the three empty texts.
        children.getChildAt(1).findViewById(R.id.childPhoto).performClick();
        // Boris is the second row of the child list.
        ShowActivity empty = TestData.start(ShowActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Boris", ((CollapsingToolbarLayout) empty.findViewById(R.id.collapsing_toolbar)).getTitle());
        for (int id : new int[]{R.id.emptyPicturesTextView, R.id.emptyVocabularyTextView, R.id.emptyAudioTextView})
            assertEquals(View.VISIBLE, visibility(empty, id));
        for (int id : new int[]{R.id.picsRecyclerView, R.id.pictureShowFull, R.id.vocabularyShowVocabulary, R.id.audioRecyclerView})
            assertEquals(View.GONE, visibility(empty, id));
    }

    @Test
    public void pagesOpenForAChildWhoseAvatarFileIsGone() throws Exception {
        shadowOf((Application) TestData.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Child anna = TestData.addChild("Anna", "2018-05-10", false);
        // The avatar file name comes from the child record, so deleting the file leaves the record
        // pointing at nothing.
        new File(FileUtils.Companion.getMediaPath(TestData.context(), anna.getAvatar())).delete();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        ShowActivity show = TestData.start(ShowActivity.class,
                new Intent(TestData.context(), ShowActivity.class).putExtra("id", anna.getId()));
        // Posting the update runs the page's reload as well; the title check after it shows the
        // page survived the missing avatar.
        EventBus.getDefault().post(new UpdateChildrenMessage());
        assertEquals("Anna", ((CollapsingToolbarLayout) show.findViewById(R.id.collapsing_toolbar)).getTitle());
        ShowVocabularyByIdActivity words = TestData.start(ShowVocabularyByIdActivity.class,
                new Intent(TestData.context(), ShowVocabularyByIdActivity.class).putExtra("user_id", String.valueOf(anna.getId())));
        assertEquals("Anna", words.getTitle());
    }

    @Test
    public void withoutStoragePermissionThePageWaitsForTheGrant() throws Exception {
        // No grant is made here, so the page has to ask for it.
        Child anna = TestData.addChild("Anna", "2018-05-10", false);
        store(anna.getId(), 0, 0, new String[]{"ball", "mama"}, new String[0]);
        ShowActivity show = TestData.start(ShowActivity.class,
                new Intent(TestData.context(), ShowActivity.class).putExtra("id", anna.getId()));
        ShadowActivity.PermissionsRequest asked = shadowOf(show).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        RecyclerView words = show.findViewById(R.id.vocabularyRecyclerView);
        // Without the grant the word list has no adapter yet.
        assertNull(words.getAdapter());

        // A denial and an empty result array both leave the list without an adapter.
        show.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(words.getAdapter());
        show.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        assertNull(words.getAdapter());

        show.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the list loads through posted work, so idling is needed before the rows
        // are read.
        TestData.idle();
        // Only two words, aged 60 and 48 months, so the younger "mama" comes first.
        assertArrayEquals(new String[]{"mama", "ball"}, texts(words, R.id.word));
        assertEquals(View.GONE, visibility(show, R.id.emptyVocabularyTextView));
    }
}
