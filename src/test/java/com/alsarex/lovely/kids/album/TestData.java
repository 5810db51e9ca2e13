package com.alsarex.lovely.kids.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.FileProvider;

import com.alsarex.common.FileUtils;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.models.Child;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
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

    /** Stores a child with its avatar file in the media folder, as AddActivity does. */
    public static Child addChild(String name, String datebirth, boolean gender) throws IOException {
        String avatar = name + "_avatar.png";
        writeImage(new File(FileUtils.Companion.getMediaPath(context(), avatar)));
        final Child[] added = new Child[1];
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(r -> {
            Child child = r.createObject(Child.class, RealmExtensionFunctionsKt.findChildNextIndex(r));
            child.setName(name);
            child.setDatebirth(datebirth);
            child.setGender(gender);
            child.setAvatar(avatar);
            added[0] = child;
        }, () -> { }, error -> { throw new AssertionError(error); });
        idle();
        realm.close();
        return added[0];
    }
}
