// Stand-in for the Louvre picker library (com.andremion.louvre), written for this project.
package com.andremion.louvre.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Plain picker screen built in code: lists the images under the public Pictures and DCIM folders,
 * newest first, lets the user tick up to the maximum and returns the ticked files as file:// Uris.
 * Back leaves the default RESULT_CANCELED.
 */
public class GalleryActivity extends AppCompatActivity {

    public static final String EXTRA_MAX_SELECTION = "maxSelection";
    public static final String EXTRA_SELECTION = "selection";
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private final List<File> mFiles = new ArrayList<>();
    private ListView mListView;

    public static List<Uri> getSelection(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_SELECTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int maxSelection = getIntent().getIntExtra(EXTRA_MAX_SELECTION, Integer.MAX_VALUE);

        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.getName());
        }

        // A plain list of file names with system check boxes stands in for the library's grid of
        // image thumbnails.
        mListView = new ListView(this);
        mListView.setId(android.R.id.list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.getCheckedItemCount() > maxSelection) {
                    mListView.setItemChecked(position, false);
                }
            }
        });
        if (savedInstanceState == null) {
            List<Uri> selection = getSelection(getIntent());
            for (int i = 0; selection != null && i < mFiles.size(); i++) {
                if (selection.contains(Uri.fromFile(mFiles.get(i)))) {
                    mListView.setItemChecked(i, true);
                }
            }
        }

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> picked = new ArrayList<>();
                for (int i = 0; i < mFiles.size(); i++) {
                    if (mListView.isItemChecked(i)) {
                        picked.add(Uri.fromFile(mFiles.get(i)));
                    }
                }
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTION, picked));
                finish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mListView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(ok, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Adds the image files found under dir, skipping hidden folders such as .thumbnails. */
    private void collect(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (child.isDirectory()) {
                if (!name.startsWith(".")) collect(child);
                continue;
            }
            for (String extension : EXTENSIONS) {
                if (name.endsWith(extension)) {
                    mFiles.add(child);
                    break;
                }
            }
        }
    }
}
