package com.alsarex.lovely.kids.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.alsarex.common.FileUtils;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Media;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.internal.DebouncingOnClickListener;

import io.realm.Realm;

/** Shared test set-up: records and files as the app itself stores them. */
public final class TestData {
    private TestData() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the static state that outlives a test under Robolectric: the default EventBus (screens
     * of earlier tests stay subscribed), ButterKnife's click debouncer (left off when the runnable
     * that turns it on again went with the last test's looper queue) and FileProvider's roots
     * (resolved from an earlier test's storage folders). Every screen test calls it first.
     */
    public static void freshStatics() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Screens started by a test; closeAll ends them, so that they no longer hear the EventBus. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Starts a screen from its caller's intent; closeAll ends it after the test. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        idle();
        return controller.get();
    }

    /** Re-creates a started screen as a device rotation does; returns the new instance. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : STARTED)
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return (T) controller.get();
            }
        throw new IllegalArgumentException("not started here: " + activity);
    }

    /** Pauses, stops and destroys the started screens, the last first. */
    public static void closeAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--)
            STARTED.get(i).pause().stop().destroy();
        STARTED.clear();
    }

    /** Runs the main looper's due tasks: Realm's async callbacks, posted clicks, dialogs. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Writes a small PNG picture to the file, creating its folder. */
    public static File writeImage(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the transaction as the app does (async), lets its callback come and fails on its error. */
    public static void store(Realm.Transaction transaction) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(transaction, () -> { }, error -> { throw new AssertionError(error); });
        idle();
        realm.close();
    }

    /** Stores a child with its avatar file in the media folder, as AddActivity does. */
    public static Child addChild(String name, String datebirth, boolean gender) throws IOException {
        String avatar = name + "_avatar.png";
        writeImage(new File(FileUtils.Companion.getMediaPath(context(), avatar)));
        final Child[] added = new Child[1];
        store(r -> {
            Child child = r.createObject(Child.class, RealmExtensionFunctionsKt.findChildNextIndex(r));
            child.setName(name);
            child.setDatebirth(datebirth);
            child.setGender(gender);
            child.setAvatar(avatar);
            added[0] = child;
        });
        return added[0];
    }

    /** Stores a picture's record as the album's add does: its file URI under a type and data. */
    public static Media addMedia(int childId, File file, int type, int data) {
        final Media[] added = new Media[1];
        store(r -> {
            Media media = r.createObject(Media.class, RealmExtensionFunctionsKt.findMediaNextIndex(r));
            media.setChildId(childId);
            media.setFile(Uri.fromFile(file).toString());
            media.setType(type);
            media.setData(data);
            added[0] = media;
        });
        return added[0];
    }
}
