/*
 * Shows one child's vocabulary entries in a list sorted by age, read from Realm using the child id
 * passed as the string intent extra "user_id", with the child's avatar and palette colours in a
 * collapsing toolbar. A tap opens an add/edit dialog, a long press opens a bottom sheet menu with
 * edit and delete, and a left swipe asks to delete. Each change runs as an async Realm transaction
 * whose success callback tells the adapter to refresh. The adapter holds the same query result as
 * the activity and never changes the list itself, so it relies on that Realm result already
 * reflecting each commit. A delete keeps a detached copy plus id and position in fields, so a
 * Snackbar action can recreate the record.
 */
package com.alsarex.lovely.kids.album.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsarex.lovely.kids.album.DynamicImageView;
import com.alsarex.lovely.kids.album.R;
import com.alsarex.lovely.kids.album.dialogs.BottomSheetDialog;
import com.alsarex.lovely.kids.album.dialogs.DialogHelper;
import com.alsarex.lovely.kids.album.helpers.DateHelper;
import com.alsarex.lovely.kids.album.helpers.DirHelper;
import com.alsarex.lovely.kids.album.helpers.ExtensionFuntionsKt;
import com.alsarex.lovely.kids.album.helpers.LeftDeleteViewHolder;
import com.alsarex.lovely.kids.album.helpers.RealmExtensionFunctionsKt;
import com.alsarex.lovely.kids.album.helpers.RecyclerVocabularyItemHelper;
import com.alsarex.lovely.kids.album.models.Child;
import com.alsarex.lovely.kids.album.models.Vocabulary;

import io.realm.Realm;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowVocabularyByIdActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every UI-thread query and every async
     * transaction starts from this instance.
     */
    private Realm mRealm;

    /**
     * Parsed once from the intent; it filters each query and is written into new and restored
     * records.
     */
    private int childId;
    private Child mChild;

    /**
     * The sorted Realm query result, shared with the adapter as its backing list.
     */
    private List<Vocabulary> mVocabularies;

    private VocabularyListAdapter mVocabulariesAdapter;

    @BindView(R.id.vocabularyRecyclerView)
    public RecyclerView mVocabularyRecyclerView;

    @BindView(R.id.mainLayout)
    CoordinatorLayout mMainLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @BindView(R.id.emptyView)
    TextView mEmptyView;

    //fields for restoring the last deleted item
    private int mDeletedId;
    /**
     * The adapter position the deleted row had, so undo can animate it back to the same place;
     * reset to -1 after a restore.
     */
    private int mDeletedPosition;
    /**
     * A detached copy taken before deletion, so its values stay readable after the managed object
     * is gone; null means there is nothing to undo.
     */
    private Vocabulary mDeletedVocabulary;

    /**
     * Protected so that a subclass can supply a different layout manager; the default is a
     * vertical list.
     */
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_vocabulary_by_id);
        ButterKnife.bind(this);
        mRealm = Realm.getDefaultInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Integer.valueOf throws NumberFormatException when the extra is missing or not numeric,
        // so the caller must always pass the id as a string.
        childId = Integer.valueOf(getIntent().getStringExtra("user_id"));

        mChild = null;
        // When the child is not found, the title, avatar and scrim setup below is skipped and the
        // layout keeps its defaults.
        if (mRealm != null) {
            mChild = RealmExtensionFunctionsKt.findChild(mRealm, childId);
        }
        if (mChild != null) {
            setTitle(mChild.getName());
            collapsingToolbarLayout.setContentScrim(
                    ContextCompat.getDrawable(ShowVocabularyByIdActivity.this, R.drawable.toolbar));
            DynamicImageView avatarView = findViewById(R.id.avatarpic);
            // The avatar name is appended straight to the pics dir string with no separator
            // inserted here.
            File pictureFile = new File(DirHelper.getPicsDir(ShowVocabularyByIdActivity.this) + mChild.getAvatar());
            Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
            // The palette is built from the decoded avatar, so a missing or unreadable avatar file
            // gives a null bitmap here, and then the scrim colours stay as they are. The muted
            // swatches fall back to R.color.mild when the image has no matching colour.
            Palette p = bitmap == null ? null : Palette.from(bitmap).generate();
            avatarView.setImageBitmap(bitmap);
            if (p != null) {
                collapsingToolbarLayout.setContentScrimColor(
                        p.getMutedColor(getResources().getColor(R.color.mild)));
                collapsingToolbarLayout.setStatusBarScrimColor(
                        p.getDarkMutedColor(getResources().getColor(R.color.mild)));
            }
        }

        // Runs last because the query needs both the open Realm and the parsed childId.
        showVocabularyById();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled like back, which just finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Pass record_id 0 with editmode false to add a new entry; for an edit, position is the
     * adapter row to refresh.
     */
    private void addEditVocabulary(final int record_id, final boolean editmode, final int position) {
        // The dialog's default age is the child's current age, taken from the birth date.
        int default_age = DateHelper.Companion.calcAgeYears(mChild.getDatebirth());
        int default_age_in_months = DateHelper.Companion.calcAgeMonths(mChild.getDatebirth());

        int selected_age = default_age;
        int selected_age_in_months = default_age_in_months;

        Vocabulary vocabulary = null;
        if (editmode && mRealm != null) {
            vocabulary = RealmExtensionFunctionsKt.findVocabulary(mRealm, record_id);
            // Stored ages are total months, split for the dialog; for example 29 gives 2 years and
            // 5 months.
            selected_age = vocabulary.getAge() / 12;
            selected_age_in_months = vocabulary.getAge() % 12;
        }
        DialogHelper.showAddEditVocabulary(this, record_id,
                DateHelper.Companion.calcAgeYears(mChild.getDatebirth()),
                DateHelper.Companion.calcAgeMonths(mChild.getDatebirth()),
                selected_age, selected_age_in_months, editmode, vocabulary, new DialogHelper.VocabularyDialogListener() {
                    // A mutable copy of the id: the transaction replaces it with the new record's
                    // id, and the success callback then looks up that same id.
                    private int id = record_id;
                    @Override
                    public void onPositive(final DialogInterface di, final Vocabulary vocabulary) {
                        di.dismiss();
                        if (mRealm != null) {
                            // Copied into final locals before the async call, so the background
                            // transaction only reads plain values.
                            final String word = vocabulary.getWord();
                            final String explanation = vocabulary.getExplanation();
                            // This holds the total age in months, as the split above shows.
                            final int ageInMonths = vocabulary.getAge();
                            mRealm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    Vocabulary record = realm
                                            .where(Vocabulary.class)
                                            .equalTo("id", id)
                                            .findFirst();

                                    // A new id is the current maximum plus one, or 1 when there
                                    // are no records; for example a maximum of 7 gives 8. An edit
                                    // whose record has since vanished also gets a new record.
                                    if (record == null || !editmode) {
                                        Number maxId = realm.where(Vocabulary.class).max("id");
                                        id = (maxId == null) ? 1 : maxId.intValue() + 1;
                                        record = realm.createObject(Vocabulary.class, id);
                                    }
                                    record.setWord(word);
                                    record.setExplanation(explanation);
                                    record.setChildId(childId);
                                    record.setAge(ageInMonths);
                                }
                            }, new Realm.Transaction.OnSuccess() {
                                @Override
                                public void onSuccess() {
                                    // Read again through the UI thread's Realm, then detached with
                                    // copyFromRealm before it is handed to the adapter.
                                    Vocabulary tmpVocabulary = mRealm.where(Vocabulary.class).equalTo("id", id).findFirst();
                                    // The list is age-sorted, so both calls refresh it whole.
                                    if (editmode) {
                                        mVocabulariesAdapter.updateItem(position, mRealm.copyFromRealm(tmpVocabulary));
                                    } else {
                                        // The count already includes the new record, so minus one
                                        // gives the last index; for example 5 records give 4.
                                        int lastPosition = (int) mRealm.where(Vocabulary.class).equalTo("childId", childId).count() - 1;
                                        mVocabulariesAdapter.insertItem(lastPosition, mRealm.copyFromRealm(tmpVocabulary));
                                    }
                                    Toast.makeText(ShowVocabularyByIdActivity.this,
                                            getString(R.string.add_vocabulary_success),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }, new Realm.Transaction.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    Toast.makeText(ShowVocabularyByIdActivity.this,
                                            getString(R.string.add_vocabulary_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Without a Realm instance nothing is saved and only the error toast
                            // shows.
                            Toast.makeText(ShowVocabularyByIdActivity.this,
                                    getString(R.string.add_vocabulary_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface di) {
                        di.dismiss();
                    }
                }).show();
    }

    /**
     * Used by the swipe path, which only knows the adapter position.
     */
    private void removeVocabulary(int position) {
        removeVocabulary(this.mVocabulariesAdapter.getItem(position), position);
    }

    private void removeVocabulary(final Vocabulary vocabulary, final int position) {
        // Only the id is carried into the transaction, because Realm managed objects cannot be
        // used on the background thread.
        final int id = vocabulary.getId();
        DialogHelper.showQuestion(this,
                getString(R.string.dialog_delete_vocabulary),
                getString(R.string.yes),
                getString(R.string.no),
                new DialogHelper.QuestionDialogListener() {
                    @Override
                    public void onPositive(DialogInterface di) {
                        di.dismiss();
                        mRealm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                Vocabulary itemToRemove = realm
                                        .where(Vocabulary.class)
                                        .equalTo("id", id)
                                        .findFirst();
                                if (itemToRemove != null) {
                                    // The copy must be taken before deleteFromRealm, since the
                                    // managed object is invalid afterwards.
                                    mDeletedVocabulary = realm.copyFromRealm(itemToRemove);
                                    itemToRemove.deleteFromRealm();
                                }
                                // Written on the background thread and read later in the Snackbar
                                // handler on the UI thread.
                                mDeletedId = id;
                                mDeletedPosition = position;
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                // The Realm list has already lost the row, so only a removal
                                // notice is sent here.
                                mVocabulariesAdapter.removeItem(position);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Snackbar offers undo while it is on screen; its
                                        // action recreates the record from the saved copy.
                                        final Snackbar snackbar = Snackbar
                                                .make(mMainLayout, R.string.vocabularies_removed, Snackbar.LENGTH_LONG);
                                        snackbar.setAction(R.string.cancel, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Stays null when the record was already gone, so
                                                // undo then does nothing.
                                                if (mDeletedVocabulary != null) {
                                                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                                                        @Override
                                                        public void execute(Realm realm) {
                                                            // Recreated with the same primary key, so the id
                                                            // stays the same as before the delete.
                                                            Vocabulary restoredVocabulary = realm.createObject(Vocabulary.class, mDeletedId);
                                                            restoredVocabulary.setWord(mDeletedVocabulary.getWord());
                                                            restoredVocabulary.setExplanation(mDeletedVocabulary.getExplanation());
                                                            restoredVocabulary.setChildId(childId);
                                                            restoredVocabulary.setAge(mDeletedVocabulary.getAge());
                                                        }
                                                    }, new Realm.Transaction.OnSuccess() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // The fields are cleared after the restore, so a
                                                            // later undo finds nothing to restore.
                                                            mVocabulariesAdapter.restoreItem(mDeletedVocabulary, mDeletedPosition);
                                                            mDeletedVocabulary = null;
                                                            mDeletedId = -1;
                                                            mDeletedPosition = -1;
                                                        }
                                                    }, new Realm.Transaction.OnError() {
                                                        @Override
                                                        public void onError(Throwable error) {
                                                            Toast.makeText(ShowVocabularyByIdActivity.this,
                                                                    getString(R.string.add_vocabulary_error),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        snackbar.setActionTextColor(getResources().getColor(R.color.light_gray));
                                        View snackbarView = snackbar.getView();
                                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                        textView.setTextColor(getResources().getColor(R.color.normal_pink));
                                        // Tapping the Snackbar body dismisses it without undoing
                                        // the delete.
                                        snackbar.getView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                snackbar.dismiss();
                                            }
                                        });
                                        // show snackbar
                                        snackbar.show();
                                    }
                                });
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Toast.makeText(ShowVocabularyByIdActivity.this,
                                        getString(R.string.add_vocabulary_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNegative(DialogInterface di) {
                        di.dismiss();
                        // Binds the row again, so a row swiped away shows once more.
                        mVocabulariesAdapter.notifyItemChanged(position);
                    }
                });
    }

    private void showVocabularyById() {
        // Sorted by age in total months, youngest first.
        String[] fields = { "age" };
        Sort[] sort = { Sort.ASCENDING };

        mVocabularies = mRealm
                .where(Vocabulary.class)
                .equalTo("childId", childId)
                .findAllSorted(fields, sort);

        Context context = mVocabularyRecyclerView.getContext();
        mVocabularyRecyclerView.setLayoutManager(getLayoutManager(context));

        this.mVocabulariesAdapter = new VocabularyListAdapter(this, mVocabularies);
        mVocabularyRecyclerView.setAdapter(this.mVocabulariesAdapter);

        // Zero drag directions and left swipe only; a left swipe starts the delete confirmation.
        RecyclerVocabularyItemHelper itemTouchHelperCallback = new RecyclerVocabularyItemHelper(
                0,
                ItemTouchHelper.LEFT, new RecyclerVocabularyItemHelper.RecyclerItemTouchHelperListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
                if (viewHolder instanceof RecyclerView.ViewHolder) {
                    removeVocabulary(position);
                }
            }

        });
        // Attaching connects the swipe callback to this list.
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mVocabularyRecyclerView);
    }

    @OnClick(R.id.fab_add)
    public void onClickAdd(View view) {
        // Id 0 with edit mode off creates a new record; the -1 position is not used on the add
        // path.
        addEditVocabulary(0, false, -1);
    }

    private void onLongClickVocabulary(final Vocabulary vocabulary, final int position) {
        // The last argument of each item is its position, which picks the case in the switch
        // below.
        List<com.alsarex.lovely.kids.album.dialogs.MenuItem> alertItems = new ArrayList<>();

        alertItems.add(new com.alsarex.lovely.kids.album.dialogs.MenuItem(R.drawable.ic_edit_black_24dp, R.color.gray,
                getString(R.string.vocabularies_edit), R.color.gray,0));
        alertItems.add(new com.alsarex.lovely.kids.album.dialogs.MenuItem(R.drawable.ic_delete_black_24dp, R.color.normal_red,
                getString(R.string.vocabularies_delete), R.color.normal_red,1));

        BottomSheetDialog.with(getSupportFragmentManager())
                .setOnSelected(new BottomSheetDialog.OnMenuSelected() {
                    @Override
                    public void onSelected(com.alsarex.lovely.kids.album.dialogs.MenuItem item) {
                        switch (item.getPosition()) {
                            case 0:
                                // Edit and delete reuse the same paths as a tap and a swipe.
                                addEditVocabulary(vocabulary.getId(), true, position);
                                break;
                            case 1:
                                removeVocabulary(vocabulary, position);
                                break;
                            default:
                                // Any other position is only shown as a toast.
                                Toast.makeText(ShowVocabularyByIdActivity.this, String.valueOf(item.getPosition()), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                })
                .setItems(alertItems)
                .show();
    }


    /**
     * An inner class, so it can reach the activity's views, Resources and dialog methods. Its
     * change methods only send notifications; the list itself changes through Realm.
     */
    public class VocabularyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 1;

        private Context context;
        private List<Vocabulary> mVocabulariesList;


        /**
         * A null list is replaced with an empty one, so the size checks below are always valid.
         */
        public VocabularyListAdapter(Context context, List<Vocabulary> vocabularies) {
            this.context = context;
            if (vocabularies != null) {
                this.mVocabulariesList = vocabularies;
            } else {
                this.mVocabulariesList = new ArrayList<>();
            }
            // The empty-view state is set when the adapter is built, then by the item methods.
            if (mVocabulariesList.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mVocabularyRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mVocabularyRecyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mVocabulariesList.size();
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list, which is why callers
         * pass current adapter positions.
         */
        private Vocabulary getItem(int position) {
            return mVocabulariesList.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vocabulary_full, parent, false);
            // A single row layout is used, so the view type is ignored.
            return new ItemViewHolder(v);
        }

        public class ItemViewHolder extends LeftDeleteViewHolder {
            @BindView(R.id.years)
            TextView yearsTextView;

            @BindView(R.id.explanation)
            TextView explanationTextView;

            @BindView(R.id.word)
            TextView wordTextView;

            public ItemViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final Vocabulary vocabulary = getItem(position);
            // getDimension returns pixels; dividing by density converts back before setting sp, so
            // for example 32 px at density 2 gives 16.
            itemViewHolder.wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    getResources().getDimension(R.dimen.vocabulary_word) / getResources().getDisplayMetrics().density);
            itemViewHolder.wordTextView.setTypeface(null, Typeface.ITALIC);
            itemViewHolder.wordTextView.setText(vocabulary.getWord());

            itemViewHolder.explanationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    getResources().getDimension(R.dimen.vocabulary_explanation) / getResources().getDisplayMetrics().density);
            itemViewHolder.explanationTextView.setTextColor(getResources().getColor(R.color.gray));
            itemViewHolder.explanationTextView.setText(vocabulary.getExplanation());

            itemViewHolder.yearsTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            itemViewHolder.yearsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    getResources().getDimension(R.dimen.vocabulary_date) / getResources().getDisplayMetrics().density);
            // The stored age in months is formatted by the getAge extension for display.
            itemViewHolder.yearsTextView.setText(ExtensionFuntionsKt.getAge(vocabulary.getAge(), ShowVocabularyByIdActivity.this));

            itemViewHolder.viewForeground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at bind time, because rows
                    // may have shifted since binding.
                    addEditVocabulary(vocabulary.getId(), true, itemViewHolder.getAdapterPosition());
                }
            });

            itemViewHolder.viewForeground.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onLongClickVocabulary(vocabulary, itemViewHolder.getAdapterPosition());
                    return true;
                }
            });
        }

        public void removeItem(final int position) {
            // Posted to the UI thread, since notifications must be sent from there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                    // The list already reflects the deletion, so a size of 0 means the last entry
                    // is gone.
                    if (mVocabulariesList.size() <= 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mVocabularyRecyclerView.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * The position and vocabulary arguments are not used; the whole list is redrawn.
         */
        public void updateItem(final int position, final Vocabulary vocabulary) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public void insertItem(final int position, final Vocabulary vocabulary) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After an insert there is at least one entry, so the list is shown without
                    // checking its size.
                    notifyDataSetChanged();
                    mEmptyView.setVisibility(View.GONE);
                    mVocabularyRecyclerView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Called from a Realm success callback on the UI thread, so no runOnUiThread is needed
         * here.
         */
        public void restoreItem(Vocabulary vocabulary, int position) {
            notifyItemInserted(position);
            if (mVocabulariesList.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mVocabularyRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same type, so onCreateViewHolder never branches on it.
            return TYPE_ITEM;
        }
    }

    @Override
    protected void onResume() {
        // Nothing is refreshed on resume; the list updates through the Realm result and adapter
        // notifications.
        super.onResume();
    }
}
