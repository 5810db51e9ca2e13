/*
 * Connects the vocabulary add/edit screen's word field, explanation field, save and cancel buttons
 * and spinner to fields of AddEditVocabularyActivity. No listeners are attached here, so unbind
 * only nulls those fields, and a second unbind throws.
 */
package com.alsarex.lovely.kids.album.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsarex.lovely.kids.album.R;

public final class AddEditVocabularyActivity_ViewBinding implements Unbinder {
    private AddEditVocabularyActivity target;

    @UiThread
    public AddEditVocabularyActivity_ViewBinding(AddEditVocabularyActivity target) {
        // Takes the decor view as the root, which is valid only once the activity's layout has
        // been set. A missing id makes the required lookup throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddEditVocabularyActivity_ViewBinding(AddEditVocabularyActivity target, View source) {
        this.target = target;

        // The declared type, such as EditText, is checked against the found view. A mismatch
        // throws instead of failing later with a ClassCastException.
        target.mEditTextWord = Utils.findRequiredViewAsType(source, R.id.wordEditText, "field 'mEditTextWord'", EditText.class);
        target.mButtonSave = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'mButtonSave'",
                Button.class);
        target.mEditTextExplanation = Utils.findRequiredViewAsType(source, R.id.explanationEditText,
                "field 'mEditTextExplanation'", EditText.class);
        target.mButtonCancel = Utils.findRequiredViewAsType(source, R.id.cancelButton, "field 'mButtonCancel'",
                Button.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", Spinner.class);
    }

    @Override
    public void unbind() {
        AddEditVocabularyActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling this before the fields is what turns a repeat unbind into an
        // IllegalStateException.
        this.target = null;

        target.mEditTextWord = null;
        target.mButtonSave = null;
        target.mEditTextExplanation = null;
        target.mButtonCancel = null;
        target.mSpinner = null;
    }
}
