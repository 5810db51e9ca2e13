/*
 * Wraps NumberPicker so that listeners set through its own OnValueChangeListener receive this
 * YearsPicker instead of a plain NumberPicker. The adapter registered with the parent forwards
 * each old and new value unchanged.
 */
package com.alsarex.lovely.kids.album.yearspicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The number picker of the age dialogs; its value listener reports this picker as a YearsPicker.
 */
public class YearsPicker extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(YearsPicker picker, int oldVal, int newVal);
    }

    public YearsPicker(Context context) {
        super(context);
    }

    public YearsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // YearsPicker.this is passed instead of the picker argument, so callers get the
                // subtype without casting.
                listener.onValueChange(YearsPicker.this, oldVal, newVal);
            }
        });
    }
}
