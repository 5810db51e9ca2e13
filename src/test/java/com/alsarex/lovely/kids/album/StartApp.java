/*
 * Starts the app as the launcher would and prints what its first screen shows. The package
 * manager, filled by Robolectric from the manifest, is asked for this package's launcher
 * activities, and the first match is loaded by class name and run until resumed. collectTexts then
 * walks the window's view tree depth-first, writing one line per visible text or labelled
 * clickable view. Nothing is asserted: the test fails only if starting or walking throws.
 */
package com.alsarex.lovely.kids.album;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: resolves the launcher activity from the manifest as Android does, creates and resumes
 * it, and prints the texts its screen shows. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Resolves the MAIN/LAUNCHER activity of this package and starts it. */
    public static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // An empty result throws here; with several matches, the first one is taken.
        String name = found.get(0).activityInfo.name;
        // Makes the intent explicit, so the activity receives the same intent it was resolved
        // from.
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void collectTexts(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView with text prints its text. A clickable view that printed no text falls back
        // to its content description, marked as a button.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        else if (view.isClickable() && view.getContentDescription() != null)
            out.append("[button: ").append(view.getContentDescription()).append("]\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getName() + " shows:\n" + texts);
    }
}
