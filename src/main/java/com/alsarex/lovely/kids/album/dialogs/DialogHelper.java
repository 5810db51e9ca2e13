/*
 * Builds and shows the app's modal dialogs and hands the user's choice back through the small
 * listener interfaces declared alongside. Two styles are used: support AlertDialog builders for
 * plain messages, questions and text input, and title-less Dialogs with a transparent window
 * background, inflated from custom layouts, for questions, age, child, data and vocabulary
 * requests. Custom-layout dialogs never dismiss themselves from their buttons; each button only
 * forwards the dialog to the listener, which decides when to dismiss. The data and vocabulary
 * dialogs share one pattern: a year picker drives a month picker that is offered only for ages up
 * to two years, and the result is encoded as total months.
 */
package com.alsarex.lovely.kids.album.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.helpers.ExtensionFuntionsKt;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Vocabulary;
import com.alsarex.lovely.kids.album.yearspicker.YearsPicker;

import java.util.ArrayList;
import java.util.List;

public class DialogHelper {
    private static final String TAG = "DialogHelper";

    /**
     * Shows a two-button question in the custom dialog_question layout. Both buttons only call the
     * listener with the dialog, so it stays open until the listener dismisses it. The back key
     * still cancels it without any listener call, since cancelable is left at the Dialog default.
     */
    public static void showQuestion(Context context, String message, String positiveText, String negativeText, final QuestionDialogListener listener) {
        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, because the platform rejects window features requested
        // after content is set. Clearing the window background lets the layout's own shape be the
        // visible frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.dialog_question);
        //Gets text view for message
        final TextView title = dialog.findViewById(R.id.title);
        final Button saveButton = dialog.findViewById(R.id.saveButton);
        final Button cancelButton = dialog.findViewById(R.id.cancelButton);
        //Sets the message
        title.setText(message);
        cancelButton.setText(negativeText);
        saveButton.setText(positiveText);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositive(dialog);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegative(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Reuses the question layout as a one-button notice, so only onPositive is ever called from
     * here. The back key cancels the dialog with no listener call, so callers should not rely on
     * onPositive for cleanup.
     */
    public static void showError(Context context, String message, String positiveText, final QuestionDialogListener listener) { // Error message dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_question);
        dialog.setCancelable(true);
        //Gets text view for message
        final TextView title = dialog.findViewById(R.id.title);
        final Button saveButton = dialog.findViewById(R.id.saveButton);
        final Button cancelButton = dialog.findViewById(R.id.cancelButton);
        //Sets the message
        title.setText(message);
        // GONE rather than INVISIBLE, so the hidden button also takes no space in the layout.
        cancelButton.setVisibility(View.GONE);
        saveButton.setText(positiveText);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositive(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Three-button variant built on the support AlertDialog with the app's dialog theme.
     * AlertDialog buttons dismiss the dialog after their listener runs, and a null listener simply
     * dismisses. Any exception while building or showing ends the call with no dialog and nothing
     * reported to the caller.
     */
    public static void showQuestion(Context context, String message, String positiveText, String negativeText, String neutralText,
                                    final DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                                    final DialogInterface.OnClickListener neutralListener) {
        try {
            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                    context, R.style.AppThemeDialog
            );
            builder.setMessage(message)
                    .setPositiveButton(positiveText, positiveListener)
                    .setNegativeButton(negativeText, negativeListener);
            // The neutral button is added only when neutralText is neither null nor empty. If it
            // is present but neutralListener is null, a listener that only dismisses is supplied
            // instead.
            if (!TextUtils.isEmpty(neutralText)) { // Add neutral text button
                if (neutralListener != null) {
                    builder.setNeutralButton(neutralText, neutralListener);
                } else {
                    builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows an AlertDialog titled with message and wrapped around an inflated dialog_input view.
     * The EditText is read only when the positive button is pressed, so the listener gets the text
     * as typed at that moment, untrimmed and possibly empty. Either button then dismisses the
     * dialog, as AlertDialog buttons do.
     */
    public static void showInput(Context context, String message, String positiveText, String negativeText, final InputDialogListener listener) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                context, R.style.AppThemeDialog
        );

        // set dialog_input.xml to alert dialog builder
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        alertDialogBuilder.setView(dialogView);
        final EditText userInputDialogEditText = dialogView.findViewById(R.id.inputDialog);

        alertDialogBuilder.setTitle(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onPositive(dialog, userInputDialogEditText.getText().toString());
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative(dialog);
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Asks for a whole number of years with a YearsPicker bounded by minAge and maxAge and
     * starting at maxAge, so untouched input reports maxAge. Save passes the picker's current
     * value, and neither button dismisses the dialog.
     */
    public static void showAgeRequest(Context context, String message, String positiveText, String negativeText, int minAge, int maxAge,
                                      final AgeDialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        dialog.setContentView(R.layout.dialog_age_request);
        final YearsPicker yearsNumberPicker = dialog.findViewById(R.id.yearsNumberPicker);
        yearsNumberPicker.setMinValue(minAge);
        yearsNumberPicker.setMaxValue(maxAge);
        yearsNumberPicker.setValue(maxAge);
        //Gets text view for message
        final TextView title = dialog.findViewById(R.id.dialogTitle);
        final Button cancelButton = dialog.findViewById(R.id.cancelButton);
        final Button saveButton = dialog.findViewById(R.id.saveButton);

        title.setText(message);
        cancelButton.setText(negativeText);
        saveButton.setText(positiveText);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositive(dialog, yearsNumberPicker.getValue());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegative(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Lets the user pick one child from a spinner whose rows initSpinner builds from this same
     * list. Rows are created in list order, so a spinner position is also an index into children;
     * that is how the save handler maps the selection back to a Child. The list must therefore
     * keep its order and size while the dialog is open.
     */
    public static void showChildRequest(final Context context, String title, String positiveText, String negativeText, final List<Child> children,
                                      final ChildDialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        dialog.setContentView(R.layout.dialog_child_request);
        final Spinner spinner = dialog.findViewById(R.id.spinner);
        initSpinner(context, spinner, children);
        final TextView titleView = dialog.findViewById(R.id.dialogTitle);
        final Button cancelButton = dialog.findViewById(R.id.cancelButton);
        final Button saveButton = dialog.findViewById(R.id.saveButton);

        titleView.setText(title);
        cancelButton.setText(negativeText);
        saveButton.setText(positiveText);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no child to choose, saving closes the dialog as cancel does.
                if (spinner.getSelectedItemPosition() < 0) listener.onNegative(dialog);
                else listener.onPositive(dialog, children.get(spinner.getSelectedItemPosition()));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegative(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Builds one label per child, in list order, and attaches them through an ArrayAdapter that
     * uses item_spinner_field for the closed field and item_spinner for the drop-down rows.
     */
    private static void initSpinner(Context context, Spinner spinner, List<Child> children) {
        String[] values = new String[children.size()];
        for (int i=0;i<children.size();i++) {
            // The age is computed from the birth date by DateHelper and turned into display text
            // by the getAge extension. The next line overwrites it with the main_name_years
            // string, formatted from the name and that age text.
            values[i] = ExtensionFuntionsKt.getAge(DateHelper.Companion.calcAge(children.get(i).getDatebirth()), context);
            values[i] = context.getString(R.string.main_name_years, children.get(i).getName(), values[i]);
        }
        // Creating adapter for spinner
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.item_spinner_field, values);

        // Drop Down View
        dataAdapter.setDropDownViewResource(R.layout.item_spinner);

        // Attach Data Adapter To Spinner
        spinner.setAdapter(dataAdapter);

        // Selects the first child explicitly when there is one; an empty list leaves nothing to
        // select.
        if (children.size() > 0) {
            spinner.setSelection(0);
        }
    }

    /**
     * Result for showAgeRequest: onPositive gets the chosen number of years.
     */
    public interface AgeDialogListener {
        void onPositive(DialogInterface dialog, int value);
        void onNegative(DialogInterface dialog);
    }

    /**
     * Result for showChildRequest: onPositive gets the Child at the selected spinner position.
     */
    public interface ChildDialogListener {
        void onPositive(DialogInterface dialog, Child value);
        void onNegative(DialogInterface dialog);
    }

    /**
     * Result for showInput: onPositive gets the raw EditText text.
     */
    public interface InputDialogListener {
        void onPositive(DialogInterface dialog, String value);
        void onNegative(DialogInterface dialog);
    }

    /**
     * Result for the custom showQuestion and for showError. The dialog passed in is always
     * non-null.
     */
    public interface QuestionDialogListener {
        void onPositive(@NonNull DialogInterface dialog);
        void onNegative(@NonNull DialogInterface dialog);
    }

    /**
     * Asks for a data type from the photo_types spinner and then, depending on the type, for an
     * age or an activity. Position 0 shows the year and month pickers, position 1 shows six
     * selectable activity tiles, and any other position shows neither. Save reports the type
     * together with an activity index for type 1, or an age in total months for every other type,
     * including types that show no pickers.
     */
    public static void showDataRequest(final Context context, String title, String positiveText, String negativeText, int minYears, int maxYearsOld,
                                    final int minMonthsOld, final int maxMonthsOld, int selectedType, final DataDialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.dialog_data_request);

        final LinearLayout yearsLayout = dialog.findViewById(R.id.yearsLayout);
        final YearsPicker yearsNumberPicker = dialog.findViewById(R.id.yearsNumberPicker);
        final YearsPicker monthsNumberPicker = dialog.findViewById(R.id.monthsNumberPicker);
        final TextView monthsText = dialog.findViewById(R.id.monthsText);
        yearsNumberPicker.setMinValue(minYears);
        yearsNumberPicker.setMaxValue(maxYearsOld);
        yearsNumberPicker.setValue(maxYearsOld);
        // A month count within a year only runs from 0 to 11, so larger limits are clamped. For
        // example, maxMonthsOld 14 becomes 11, while 5 stays 5.
        final int maxMonthsOldNew;
        if (maxMonthsOld >= 12) {
            maxMonthsOldNew = 11;
        } else {
            maxMonthsOldNew = maxMonthsOld;
        }
        // The year value above was set before this listener existed, so it cannot have triggered
        // it. That is why the block after this one sets the month picker's starting state itself.
        yearsNumberPicker.setOnValueChangedListener(new YearsPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(YearsPicker picker, int oldVal, int newVal) {
                // Months are offered only for years up to 2. Hiding does not reset the month
                // picker; the save handler counts a hidden month as 0.
                if (newVal > 2 ) {
                    monthsNumberPicker.setVisibility(View.GONE);
                    monthsText.setVisibility(View.GONE);
                } else {
                    monthsNumberPicker.setVisibility(View.VISIBLE);
                    monthsText.setVisibility(View.VISIBLE);
                    // In the last allowed year the month range is cut to minMonthsOld through the
                    // clamped maximum; any earlier year gets the full 0 to 11. Both cases start on
                    // the highest month. Example: maxYearsOld 1, minMonthsOld 0 and maxMonthsOld 4
                    // give months 0 to 4 for year 1 and 0 to 11 for year 0.
                    if (newVal == maxYearsOld) {
                        monthsNumberPicker.setMinValue(minMonthsOld);
                        monthsNumberPicker.setMaxValue(maxMonthsOldNew);
                        monthsNumberPicker.setValue(maxMonthsOldNew);
                    } else {
                        monthsNumberPicker.setMinValue(0);
                        monthsNumberPicker.setMaxValue(11);
                        monthsNumberPicker.setValue(11);
                    }
                }
            }
        });
        // Starting state. Above two years the month picker is hidden and pinned to 0, so an
        // untouched dialog reports exactly maxYearsOld * 12 months.
        if (maxYearsOld > 2) {
            monthsNumberPicker.setVisibility(View.GONE);
            monthsText.setVisibility(View.GONE);
            monthsNumberPicker.setMinValue(0);
            monthsNumberPicker.setMaxValue(0);
            monthsNumberPicker.setValue(0);
        } else {
            monthsNumberPicker.setVisibility(View.VISIBLE);
            monthsText.setVisibility(View.VISIBLE);
            monthsNumberPicker.setMinValue(minMonthsOld);
            monthsNumberPicker.setMaxValue(maxMonthsOldNew);
            monthsNumberPicker.setValue(maxMonthsOldNew);
        }

        final TextView titleView = dialog.findViewById(R.id.dialogTitle);
        final Button saveButton = dialog.findViewById(R.id.saveButton);
        final Button cancelButton = dialog.findViewById(R.id.cancelButton);

        titleView.setText(title);
        cancelButton.setText(negativeText);
        saveButton.setText(positiveText);

        final RelativeLayout activitiesLayout = dialog.findViewById(R.id.activitiesLayout);
        // The order of the photo_types array defines the type positions that the switch below and
        // the save handler rely on.
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.item_spinner_field, context.getResources().getStringArray(R.array.photo_types));
        dataAdapter.setDropDownViewResource(R.layout.item_spinner);
        final Spinner spinnerData = dialog.findViewById(R.id.spinnerData);
        spinnerData.setAdapter(dataAdapter);
        spinnerData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Type 0 needs the age pickers and type 1 needs the activity tiles. Types 2 and
                // beyond need neither, which is why case 2 and default do the same thing.
                switch (position) {
                    case 0:
                        yearsLayout.setVisibility(View.VISIBLE);
                        activitiesLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        yearsLayout.setVisibility(View.GONE);
                        activitiesLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        yearsLayout.setVisibility(View.GONE);
                        activitiesLayout.setVisibility(View.GONE);
                        break;
                    default:
                        yearsLayout.setVisibility(View.GONE);
                        activitiesLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applied after the listener is attached, so the layout visibility follows the caller's
        // initial type. selectedType must be a valid position in photo_types.
        spinnerData.setSelection(selectedType);

        // Selectable fabs
        final FrameLayout fabEat = dialog.findViewById(R.id.fabEat);
        final FrameLayout fabSleep = dialog.findViewById(R.id.fabSleep);
        final FrameLayout fabVacations = dialog.findViewById(R.id.fabVacations);
        final FrameLayout fabDevelopment = dialog.findViewById(R.id.fabDevelopment);
        final FrameLayout fabActivity = dialog.findViewById(R.id.fabActivity);
        final FrameLayout fabCelebration = dialog.findViewById(R.id.fabCelebration);

        // The order in which tiles are added fixes the activity index reported on save: 0 for
        // fabEat, then up to 5 for fabCelebration.
        final ArrayList<FrameLayout> buttons = new ArrayList<>();
        buttons.add(fabEat);
        buttons.add(fabSleep);
        buttons.add(fabVacations);
        buttons.add(fabDevelopment);
        buttons.add(fabActivity);
        buttons.add(fabCelebration);

        // Marks the first tile as selected. This also gives every tile an Integer tag, which
        // getSelected depends on.
        setSelected(buttons, 0, context);

        for (int i=0;i<buttons.size();i++) {
            // Copied into a final local so each click listener captures its own index rather than
            // the loop variable.
            final int iButton = i;
            buttons.get(iButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelected(buttons, iButton, context);
                }
            });
        }

        // Neither save nor cancel dismisses the dialog; that is left to the listener.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read at click time, so the spinner's current position decides which
                // value is sent, whatever pickers or tiles were touched before.
                int selectedType = spinnerData.getSelectedItemPosition();
                if (selectedType == 1) {
                    int activity = getSelected(buttons);
                    listener.onPositive(dialog, selectedType, activity);
                } else {
                    // The age is encoded as total months. Year 1 with month 5 gives 1 * 12 + 5 =
                    // 17, and year 3 with the month picker hidden gives 36.
                    int months = monthsNumberPicker.getVisibility() == View.VISIBLE ? monthsNumberPicker.getValue() : 0;
                    int time = (yearsNumberPicker.getValue() * 12) + months;
                    listener.onPositive(dialog, selectedType, time);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegative(dialog);
            }
        });

        dialog.show();
    }

    /**
     * Marks one tile as selected or not by swapping its background drawable and storing 1 or 0 as
     * an Integer tag. getSelected reads the tag, not the background.
     */
    private static void setSelected(Context context, FrameLayout frameLayout, boolean isSelected) {
        if (isSelected) {
            frameLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_background_activities_selected));
            frameLayout.setTag(1);
        } else {
            frameLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_background_activities));
            frameLayout.setTag(0);
        }
    }

    /**
     * Selects exactly the tile at index selected and clears every other one. An index outside the
     * list clears them all.
     */
    private static void setSelected(ArrayList<FrameLayout> list, int selected, Context context) {
        for (int j=0; j<list.size(); j++) {
            setSelected(context, list.get(j), j == selected);
        }
    }

    /**
     * Returns the index of the first tile tagged 1, and falls back to 0 when none is tagged. Every
     * tile must carry an Integer tag, because the unboxing cast fails on a missing one.
     */
    private static int getSelected(ArrayList<FrameLayout> list) {
        for (int j=0; j<list.size(); j++) {
            if ((int)list.get(j).getTag() == 1) {
                return j;
            }
        }
        return 0;
    }

    /**
     * Result for showDataRequest: value is an activity index when type is 1 and an age in months
     * otherwise.
     */
    public interface DataDialogListener {
        void onPositive(DialogInterface dialog, int type, int value);
        void onNegative(DialogInterface dialog);
    }

    /**
     * Two-button question on a theme chosen by the caller instead of AppThemeDialog. Unlike the
     * three-button variant, exceptions from building or showing reach the caller.
     */
    public static void showQuestion(Context context, int themeId, String message, String positiveText, String negativeText, final DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, themeId);
        builder.setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * One-button message with a title. A null listener leaves the button to just dismiss, as
     * AlertDialog does.
     */
    public static void showMessage(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppThemeDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, listener);
        builder.show();
    }

    /**
     * Untitled one-button message whose button only dismisses it.
     */
    public static void showMessage(Context context, String message, String positiveText) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                context, R.style.AppThemeDialog);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the add/edit vocabulary dialog and returns it without showing it, so the caller must
     * call show. It collects a word, an explanation and an age in months under the same two-year
     * month rule as showDataRequest. Here, though, the month range always starts at 0, and the
     * year picker is given only a maximum, maxMonthsOldYears, and a starting value,
     * defaultAgeYears.
     */
    public static Dialog showAddEditVocabulary(Context context, int recordId, int maxMonthsOldYears, int maxMonthsOldMonths, int defaultAgeYears, int defaultAgeMonths, boolean edit, final Vocabulary vocabulary, final VocabularyDialogListener dialogListener) {
        // Create a dialog
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_show_add_vocabulary);
        final Button cancelButton = dialog.findViewById(R.id.cancelButton);
        final Button saveButton = dialog.findViewById(R.id.saveButton);
        final EditText wordEditText = dialog.findViewById(R.id.wordEditText);
        final EditText explanationEditText = dialog.findViewById(R.id.explanationEditText);
        final YearsPicker yearsNumberPicker = dialog.findViewById(R.id.yearsNumberPicker);
        final TextView monthsText = dialog.findViewById(R.id.monthsText);
        final YearsPicker monthsNumberPicker = dialog.findViewById(R.id.monthsOldPicker);

        yearsNumberPicker.setMaxValue(maxMonthsOldYears); // Set max value
        yearsNumberPicker.setValue(defaultAgeYears);

        // Same switching as in showDataRequest. Months are offered only for years up to 2, limited
        // to maxMonthsOldMonths in the last allowed year and to 0 through 11 otherwise, always
        // starting on the highest month.
        final YearsPicker.OnValueChangeListener yearsListener = new YearsPicker.OnValueChangeListener() { // Years picker, set listener
            @Override
            public void onValueChange(YearsPicker picker, int oldVal, int newVal) {
                if (newVal > 2 ) { // Limit on age - 2 years
                    monthsNumberPicker.setVisibility(View.GONE);
                    monthsText.setVisibility(View.GONE);
                } else {
                    monthsNumberPicker.setVisibility(View.VISIBLE);
                    monthsText.setVisibility(View.VISIBLE);
                    if (newVal == maxMonthsOldYears) {
                        monthsNumberPicker.setMinValue(0);
                        monthsNumberPicker.setMaxValue(maxMonthsOldMonths);
                        monthsNumberPicker.setValue(maxMonthsOldMonths);
                    } else {
                        monthsNumberPicker.setMinValue(0);
                        monthsNumberPicker.setMaxValue(11);
                        monthsNumberPicker.setValue(11);
                    }
                }
            }
        };
        yearsNumberPicker.setOnValueChangedListener(yearsListener);
        // Starting state, needed because the listener never saw the year value set before it was
        // attached. Unlike the year-change path, a visible month picker starts at defaultAgeMonths
        // rather than at its maximum.
        if (maxMonthsOldYears > 2) { // Limit years in spinner 2
            monthsNumberPicker.setVisibility(View.GONE);
            monthsText.setVisibility(View.GONE);
            monthsNumberPicker.setMinValue(0);
            monthsNumberPicker.setMaxValue(0);
            monthsNumberPicker.setValue(0);
        } else {
            monthsNumberPicker.setVisibility(View.VISIBLE);
            monthsText.setVisibility(View.VISIBLE);
            monthsNumberPicker.setMinValue(0);
            monthsNumberPicker.setMaxValue(maxMonthsOldMonths);
            monthsNumberPicker.setValue(defaultAgeMonths);
        }
        // In edit mode the fields are filled from the given vocabulary, and null or empty text
        // becomes an empty field.
        if (edit && vocabulary != null) {
            if (!TextUtils.isEmpty(vocabulary.getWord())) {
                wordEditText.setText(vocabulary.getWord());
            } else {
                wordEditText.setText("");
            }
            if (!TextUtils.isEmpty(vocabulary.getExplanation())) {
                explanationEditText.setText(vocabulary.getExplanation());
            } else {
                explanationEditText.setText("");
            }
            // An age of -1 means none is stored, so the default picker values stay. Otherwise
            // total months are split back into the pickers: 30 gives year 2 and month 6.
            if (vocabulary.getAge() != -1) {
                yearsNumberPicker.setValue(vocabulary.getAge() / 12);
                // The month picker is first set up for that year, as turning the year picker does.
                yearsListener.onValueChange(yearsNumberPicker, defaultAgeYears, yearsNumberPicker.getValue());
                monthsNumberPicker.setValue(vocabulary.getAge() % 12);
            }
        }
        // Do modal dialog actions
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Vocabulary is built and passed on, not the one given for editing, so
                // only word, explanation and age reach the listener. Anything else the caller
                // needs from the edited object has to come from its own reference.
                Vocabulary vocabulary = new Vocabulary();
                // Text is trimmed, and an empty result is stored as an empty string.
                if (!TextUtils.isEmpty(explanationEditText.getText().toString().trim())) {
                    vocabulary.setExplanation(explanationEditText.getText().toString().trim());
                } else {
                    vocabulary.setExplanation("");
                }
                if (!TextUtils.isEmpty(wordEditText.getText().toString().trim())) {
                    vocabulary.setWord(wordEditText.getText().toString().trim());
                } else {
                    vocabulary.setWord("");
                }
                // The age starts as whole years in months, and the month picker is added only for
                // years up to 2. Year 3 saves 36 whatever the hidden month picker holds, while
                // year 1 with month 4 saves 16.
                if (yearsNumberPicker.getValue() >= 0) {
                    vocabulary.setAge(yearsNumberPicker.getValue() * 12);
                } else {
                    vocabulary.setAge(0);
                }
                if (yearsNumberPicker.getValue() <= 2) {
                    vocabulary.setAge((yearsNumberPicker.getValue() * 12) + monthsNumberPicker.getValue());
                }
                // The dialog stays open; the listener decides when to dismiss it.
                dialogListener.onPositive(dialog, vocabulary);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onNegative(dialog);
            }
        });
        return dialog;
    }

    /**
     * Result for showAddEditVocabulary: onPositive gets a new Vocabulary whose age is in months.
     */
    public interface VocabularyDialogListener {
        void onPositive(DialogInterface dialog, Vocabulary vocabulary);
        void onNegative(DialogInterface dialog);
    }
}
