/*
 * Drives Archiver synchronously under Robolectric and records each listener callback as a string,
 * so whole sequences can be compared. Trees are built by hand from folder and file objects over
 * files written to the cache directory. The GIVEN generator returns them unchanged, so the
 * database argument stays null. The tests check counts, sizes, zip entries and progress for a
 * normal run, how an unreadable file and an unusable output folder are reported, and that an
 * interrupted thread leaves no archive.
 */
package com.alsarex.common.archiver;

import android.content.Context;

import com.alsarex.lovely.kids.album.ArchiveTest;
import com.alsarex.lovely.kids.album.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** Archiver's success, error and interrupt paths, and the counts of the archive tree. */
@RunWith(RobolectricTestRunner.class)
public class ArchiverRulesTest {

    /** Records what the archiver reports, in order. */
    static class Recorder implements ArchiverListener {
        final List<String> events = new ArrayList<>();
        /**
         * Starts empty, so a run that never calls onError leaves an empty list rather than null.
         */
        List<ArchiveErrorMessage> errors = Collections.emptyList();

        @Override public void onSuccess() { events.add("success"); }
        @Override public void onProgress(int progress, int max) { events.add(progress + "/" + max); }
        @Override public void onError(List<ArchiveErrorMessage> messages) { events.add("error"); errors = messages; }
        @Override public void onInterrupt() { events.add("interrupt"); }
    }

    /** The tree is given, so the generator just hands it on. */
    static final AbstractGeneratorArchiveTree<Object, ArchiveObject> GIVEN = new AbstractGeneratorArchiveTree<Object, ArchiveObject>() {
        @Override public ArchiveObject generate(Context context, Object db, ArchiveObject element) { return element; }
        // The list form hands on only its first element.
        @Override public ArchiveObject generate(Context context, Object db, List<? extends ArchiveObject> elements) { return elements.get(0); }
    };

    static File write(String name, String text) throws IOException {
        File file = new File(TestData.context().getCacheDir(), name);
        // Makes sure the cache folder exists before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    static Recorder run(Archiver<Object, ArchiveObject> archiver) {
        Recorder recorder = new Recorder();
        // archive runs on the calling thread, so every event is recorded before run returns.
        archiver.addListener(recorder);
        archiver.archive();
        return recorder;
    }

    /** root: a.txt, gone.txt (missing), temp.txt (deleted once packed), sub/b.txt */
    static ArchiveFolderObject tree() throws IOException {
        ArchiveFolderObject root = new ArchiveFolderObject("root");
        root.getFileObjects().add(new ArchiveFileObject(root, write("a.txt", "alpha")));
        root.getFileObjects().add(new ArchiveFileObject(root, new File(TestData.context().getCacheDir(), "gone.txt")));
        // The four-argument form marks the file for deletion after packing and gives it the name
        // temp.txt inside the zip instead of t.tmp.
        root.getFileObjects().add(new ArchiveFileObject(root, write("t.tmp", "temporary"), true, "temp.txt"));
        ArchiveFolderObject sub = new ArchiveFolderObject(root, "sub");
        sub.getFileObjects().add(new ArchiveFileObject(sub, write("b.txt", "bravo!")));
        // The empty folder holds no files, so it adds nothing to the counts and gets no zip entry.
        sub.getFileObjects().add(new ArchiveFolderObject(sub, "empty"));
        root.getFileObjects().add(sub);
        return root;
    }

    @Test
    public void successPacksEveryExistingFileAndCountsLeaves() throws Exception {
        ArchiveFolderObject root = tree();
        File temp = ((ArchiveFileObject) root.getFileObjects().get(2)).getFile();
        // There are four leaves: a.txt, gone.txt, temp.txt and b.txt. The empty folder is not one.
        assertEquals(4, root.getNumberOfFiles());
        // These are the byte lengths of alpha, temporary and bravo!; the missing gone.txt adds 0,
        // giving 20.
        assertEquals(5 + 9 + 6, root.getAllSize());
        assertEquals(0, new ArchiveFolderObject("none").getAllSize());

        File dir = new File(TestData.context().getCacheDir(), "out/deeper");
        // out/deeper does not exist yet; the archiver creates it before writing.
        Archiver<Object, ArchiveObject> archiver = new Archiver<>(TestData.context(), null, root, GIVEN, dir.getPath());
        archiver.setArchiveFileName("pack.zip");
        // getMax is the leaf count, the denominator of each progress report.
        assertEquals(4, archiver.getMax());
        Recorder recorder = run(archiver);

        // The missing file is skipped without progress, so the count stops at 3 of 4.
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "success"), recorder.events);
        // Entries follow tree order and carry their folder path, starting from the root's name.
        assertEquals(Arrays.asList("root/a.txt", "root/temp.txt", "root/sub/b.txt"),
                ArchiveTest.entries(new FileInputStream(new File(dir, "pack.zip"))));
        assertFalse(temp.exists());
        assertEquals(dir + "/pack.zip", archiver.getUri().getPath());
    }

    @Test
    public void errorsAreCollectedOrStopTheArchive() throws Exception {
        // A file that cannot be read (a folder) is reported after success; the rest is packed.
        ArchiveFolderObject root = new ArchiveFolderObject("root");
        // The three-argument form points at a directory under the name unreadable, which cannot be
        // packed as a file.
        root.getFileObjects().add(new ArchiveFileObject(root, TestData.context().getFilesDir(), "unreadable"));
        root.getFileObjects().add(new ArchiveFileObject(root, write("a.txt", "alpha")));
        File dir = new File(TestData.context().getCacheDir(), "out");
        Archiver<Object, ArchiveObject> archiver = new Archiver<>(TestData.context(), null, root, GIVEN, dir.getPath());
        archiver.setArchiveFileName("pack.zip");
        Recorder recorder = run(archiver);
        // The unreadable entry gets no progress step, so only 1/2 is reported, and its error comes
        // after success.
        assertEquals(Arrays.asList("1/2", "success", "error"), recorder.events);
        assertEquals(1, recorder.errors.size());
        assertEquals(Collections.singletonList("root/a.txt"), ArchiveTest.entries(new FileInputStream(new File(dir, "pack.zip"))));

        // A second run starts its count and its messages afresh.
        recorder = run(archiver);
        // The new recorder sees the count start again at 1 and gets one error, not two, so the
        // previous run's messages are not carried over.
        assertEquals(Arrays.asList("1/2", "success", "error"), recorder.events.subList(0, 3));
        assertEquals(1, recorder.errors.size());

        // A folder that is a plain file: no archive, only the error.
        Archiver<Object, ArchiveObject> blocked = new Archiver<>(TestData.context(), null, tree(), GIVEN,
                write("plain", "x").getPath());
        recorder = run(blocked);
        // No progress and no success are reported.
        assertEquals(Collections.singletonList("error"), recorder.events);
        assertEquals(1, recorder.errors.size());
    }

    @Test
    public void interruptWritesNothingAndDeletesTheArchive() throws Exception {
        File dir = new File(TestData.context().getCacheDir(), "out");
        Archiver<Object, ArchiveObject> archiver = new Archiver<>(TestData.context(), null, tree(), GIVEN, dir.getPath());
        archiver.setArchiveFileName("pack.zip");
        Recorder recorder = new Recorder();
        archiver.addListener(recorder);
        Thread thread = new Thread(() -> {
            // The flag is set before archive starts, so the archiver stops at its first interrupt
            // check.
            Thread.currentThread().interrupt();
            archiver.archive();
        });
        thread.start();
        // Waits at most ten seconds, so a stuck archive cannot hang the suite.
        thread.join(10000);
        assertEquals(Collections.singletonList("interrupt"), recorder.events);
        assertFalse(new File(dir, "pack.zip").exists());
        // After the interrupt the archiver no longer reports itself as running.
        assertFalse(archiver.isRunning());
    }
}
