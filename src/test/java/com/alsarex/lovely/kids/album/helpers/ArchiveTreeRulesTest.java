package com.alsarex.lovely.kids.album.helpers;

import com.alsarex.common.archiver.ArchiveFileObject;
import com.alsarex.common.archiver.ArchiveFolderObject;
import com.alsarex.common.archiver.ArchiveObject;
import com.alsarex.lovely.kids.album.ArchiveTest;
import com.alsarex.lovely.kids.album.TestData;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Vocabulary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import static org.junit.Assert.*;

/** The archive tree a child gives (the four Controller* classes), its counts, the PDF paging and formatSize. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArchiveTest.ShadowPdfDocument.class)
public class ArchiveTreeRulesTest {

    static void leaves(ArchiveObject node, List<String> paths, List<File> files) {
        if (node instanceof ArchiveFileObject) {
            paths.add(node.getPath());
            files.add(((ArchiveFileObject) node).getFile());
        } else {
            for (ArchiveObject child : ((ArchiveFolderObject) node).getFileObjects()) leaves(child, paths, files);
        }
    }

    /** Stores a photo record whose file is missing on disk. */
    static void addMissingPhoto(Child child, int type, int data) {
        TestData.addMedia(child.getId(), new File(TestData.context().getFilesDir(), "gone.png"), type, data);
    }

    @Test
    public void childTreeSortsFoldersSkipsMissingFilesAndCounts() throws Exception {
        Child anna = TestData.addChild("Anna", "2019-01-10", false);
        Child ben = TestData.addChild("Ben", "2020-05-02", true);
        Realm realm = Realm.getDefaultInstance();
        ArchiveTest.addPhoto(anna, 0, 14, "y14.png");
        ArchiveTest.addPhoto(anna, 0, -1, "yother.png");
        ArchiveTest.addPhoto(anna, 0, 3, "y3.png");
        addMissingPhoto(anna, 0, 3);
        ArchiveTest.addPhoto(anna, 1, 9, "aother.png");
        ArchiveTest.addPhoto(anna, 1, 2, "a2.png");
        ArchiveTest.addPhoto(anna, 1, 0, "a0.png");
        addMissingPhoto(anna, 2, -1);
        ArchiveTest.addPhoto(anna, 2, -1, "u.png");
        ArchiveTest.addPhoto(ben, 2, -1, "ben.png");
        ArchiveTest.addAudio(anna, "n1.3gp");
        ArchiveTest.addAudio(anna, "n2.3gp");
        new File(DirHelper.getAudioDir(TestData.context()), "n2.3gp").delete();
        ArchiveTest.addWord(anna, "mama", 12);

        ArchiveFolderObject root = new ArchiveFolderObject("Anna");
        assertTrue(anna.generateFileTree(TestData.context(), realm, root));
        List<String> paths = new ArrayList<>();
        List<File> files = new ArrayList<>();
        leaves(root, paths, files);
        // Ages and activities ascend, negative ("Other") last; missing files and Ben's photo stay out.
        assertEquals(Arrays.asList("Anna/Avatar.jpg",
                "Anna/Photos/By age/3 mo. old/y3.png", "Anna/Photos/By age/1 y. and 2 mo. old/y14.png",
                "Anna/Photos/By age/Other/yother.png",
                "Anna/Photos/Activities/Eat/a0.png", "Anna/Photos/Activities/Vacations/a2.png",
                "Anna/Photos/Activities/Other/aother.png", "Anna/Photos/Unsorted/u.png",
                "Anna/Vocabulary/Vocabulary.pdf", "Anna/Vocabulary/Vocabulary.html", "Anna/Voice notes/n1.3gp"), paths);
        assertEquals(paths.size(), root.getNumberOfFiles());
        long size = 0;
        for (File f : files) size += f.length();
        assertEquals(size, root.getAllSize());
        String html = new String(Files.readAllBytes(files.get(files.size() - 2).toPath()), "UTF-8");
        assertTrue(html.contains(">mama</div>") && html.contains(">says mama</div>") && html.contains("1 y."));

        // A child with no avatar gives no tree at all.
        Child bare = new Child();
        ArchiveFolderObject none = new ArchiveFolderObject("none");
        assertFalse(bare.generateFileTree(TestData.context(), realm, none));
        assertTrue(none.getFileObjects().isEmpty());
        realm.close();
    }

    /**
     * Words stored for a new child, their explanations of the given lines; returns the pages of
     * the vocabulary PDF its tree makes (made on a thread of its own, so paging forever fails).
     */
    static int pdfPages(Realm realm, String name, int words, int lines) throws Exception {
        Child child = TestData.addChild(name, "2019-01-10", false);
        for (int i = 0; i < words; i++) ArchiveTest.addWord(child, "word" + i, i);
        TestData.store(r -> {
            for (Vocabulary v : r.where(Vocabulary.class).equalTo("childId", child.getId()).findAll())
                v.setExplanation(v.getExplanation() + "\nmore".repeat(lines - 1));
        });
        ArchiveFolderObject root = new ArchiveFolderObject(name);
        FutureTask<Object> tree = new FutureTask<>(() ->
                ControllerVocabulary.Companion.generateFileTree(TestData.context(), realm, root, child), null);
        Thread thread = new Thread(tree);
        thread.setDaemon(true);
        thread.start();
        tree.get(10, TimeUnit.SECONDS);
        ArchiveFileObject pdf = (ArchiveFileObject) ((ArchiveFolderObject) root.getFileObjects().get(0)).getFileObjects().get(0);
        assertTrue(pdf.getPath().endsWith("/Vocabulary.pdf"));
        return ArchiveTest.ShadowPdfDocument.pageCount(Files.readAllBytes(pdf.getFile().toPath()));
    }

    @Test
    public void vocabularyPdfPagesByDrawnHeight() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // A one-line word is drawn as two layouts of 41 points (Robolectric's text) with 35 points
        // of padding and spacing, 117 in all: six fit between the A4 margins.
        assertEquals(1, pdfPages(realm, "None", 0, 1));
        assertEquals(1, pdfPages(realm, "Six", 6, 1));
        assertEquals(2, pdfPages(realm, "Seven", 7, 1));
        assertEquals(5, pdfPages(realm, "Many", 25, 1));
        // Three-line explanations (113 points) make each word 189 tall: four to a page.
        assertEquals(2, pdfPages(realm, "Lines", 5, 3));
        realm.close();
    }

    @Test
    public void vocabularyPdfDrawsAWordTallerThanTheRoomBelowTheMargin() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // A 21-line explanation makes the word 837 points tall: shorter than the page, taller than
        // the room below its top margin. It is drawn on the one page.
        assertEquals(1, pdfPages(realm, "Story", 1, 21));
        realm.close();
    }

    @Test
    public void formatSizeGroupsDigitsAndPicksTheUnit() {
        assertEquals("0", MemoryHelper.Companion.formatSize(0));
        assertEquals("1,023", MemoryHelper.Companion.formatSize(1023));
        assertEquals("1Kb", MemoryHelper.Companion.formatSize(1024));
        assertEquals("1,000Kb", MemoryHelper.Companion.formatSize(1000 * 1024));
        assertEquals("1Mb", MemoryHelper.Companion.formatSize(1024 * 1024));
        assertEquals("2,861Mb", MemoryHelper.Companion.formatSize(3_000_000_000L));
        assertEquals("-1", MemoryHelper.Companion.formatSize(-1));
    }
}
