/*
 * Builds its list in code rather than from a layout: one horizontal row per item, padded by 16dp
 * converted to pixels, with the name indented by twice that. An instance must come from with,
 * since show depends on the stored FragmentManager. setOnSelected must be called before a row is
 * tapped, since the click handler calls the listener directly.
 */
package com.alsarex.lovely.kids.album.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet listing MenuItems, each an icon tinted in its color and its name in its
 * textColor; a tap reports the item to onSelected and closes the sheet. Built as
 * {@code with(fragmentManager).setOnSelected(...).setItems(...).show()}.
 */
public class BottomSheetDialog extends BottomSheetDialogFragment {

    public interface OnMenuSelected {
        void onSelected(MenuItem item);
    }

    private FragmentManager mFragmentManager;
    private OnMenuSelected mOnSelected;
    private List<MenuItem> mItems = new ArrayList<>();

    /**
     * A dialog made with the plain constructor has no manager, and show would receive null.
     */
    public static BottomSheetDialog with(FragmentManager fragmentManager) {
        BottomSheetDialog dialog = new BottomSheetDialog();
        dialog.mFragmentManager = fragmentManager;
        return dialog;
    }

    public BottomSheetDialog setOnSelected(OnMenuSelected onSelected) {
        mOnSelected = onSelected;
        return this;
    }

    public BottomSheetDialog setItems(List<MenuItem> items) {
        // The list is stored as given and read only when the view is created.
        mItems = items;
        return this;
    }

    public void show() {
        // Uses the fixed tag "BottomSheetDialog".
        show(mFragmentManager, "BottomSheetDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // 16dp in pixels, rounded; for example 48 at density 3.0.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final MenuItem item : mItems) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);

            // mutate gives this drawable its own state, so the tint does not recolor other uses of
            // the same icon resource.
            Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, item.getIcon()).mutate());
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, item.getColor()));
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            row.addView(iconView);

            TextView nameView = new TextView(context);
            nameView.setText(item.getName());
            nameView.setTextColor(ContextCompat.getColor(context, item.getTextColor()));
            // A left gap of twice the padding; for example 96 pixels at density 3.0.
            nameView.setPadding(2 * padding, 0, 0, 0);
            row.addView(nameView);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is reported before dismiss, so the listener runs while the sheet is
                    // still attached.
                    mOnSelected.onSelected(item);
                    dismiss();
                }
            });
            list.addView(row);
        }
        return list;
    }
}
