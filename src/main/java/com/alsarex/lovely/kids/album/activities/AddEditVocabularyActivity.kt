/*
 * Dialog-style activity that adds a word, with an optional explanation, to the vocabulary of a
 * chosen child. onCreate reads the fast-create flag, loads detached copies of all children and
 * fills the spinner from them. Picking a spinner row sets mChildSelected, which saveVocabulary
 * reads to set the entry's child id and age. createFastVocabulary then writes the record in an
 * async Realm transaction. The Realm opened here is closed in onDestroy.
 */
package com.alsarex.lovely.kids.album.activities

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.dialogs.DialogHelper
import com.alsarex.lovely.kids.album.helpers.DateHelper
import com.alsarex.lovely.kids.album.helpers.findAllChildren
import com.alsarex.lovely.kids.album.helpers.getAge
import com.alsarex.lovely.kids.album.models.Child
import com.alsarex.lovely.kids.album.models.Vocabulary

import io.realm.Realm

import kotlin.jvm.internal.Ref

class AddEditVocabularyActivity : AppCompatActivity() {

    /**
     * Key for the fast-create flag, used both as an intent extra and as a saved-state entry.
     */
    private val INTENT_FAST_CREATE = "fast"

    @BindView(R.id.saveButton)
    lateinit var mButtonSave: Button
    @BindView(R.id.cancelButton)
    lateinit var mButtonCancel: Button

    @BindView(R.id.explanationEditText)
    lateinit var mEditTextExplanation: EditText
    @BindView(R.id.wordEditText)
    lateinit var mEditTextWord: EditText
    @BindView(R.id.spinner)
    lateinit var mSpinner: Spinner

    private var mIsFastCreate = false
    private var mRealm: Realm? = null
    /**
     * Null until the spinner reports a selection. It stays null when there are no children, and
     * then saveVocabulary stores child id -1 and age 0.
     */
    private var mChildSelected: Child? = null
    private var mChilds: List<Child>? = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setFinishOnTouchOutside(false)
        setContentView(R.layout.activity_fast_add_vocabulary)
        ButterKnife.bind(this)
        mRealm = Realm.getDefaultInstance()
        if (intent != null) {
            mIsFastCreate = intent.getBooleanExtra(INTENT_FAST_CREATE, false)
        }
        // Saved state is consulted only when the intent did not already turn the flag on.
        if (!mIsFastCreate && savedInstanceState != null) {
                mIsFastCreate = savedInstanceState.getBoolean(INTENT_FAST_CREATE)
        }
        if (mIsFastCreate) {
            // copyFromRealm makes unmanaged copies, so the list can be read without depending on
            // the Realm instance staying open.
            mChilds = mRealm!!.copyFromRealm<Child>(mRealm!!.findAllChildren())
        }
        initSpinner()
        mButtonSave.setOnClickListener({ saveVocabulary() })
        mButtonCancel.setOnClickListener({ finish() })
    }

    fun initSpinner() {
        // Needs every child to have a birth date, because it is force-unwrapped below. Outside
        // fast-create mode the list stays empty.
        val items = arrayOfNulls<String>(mChilds!!.size)
        for (i in items.indices) {
            // Each label joins the child's name with an age text built from the birth date, in the
            // same order as mChilds, so a spinner position indexes straight into that list.
            items[i] = getString(R.string.main_name_years,
                    mChilds!![i].name,
                    DateHelper.calcAge(mChilds!![i].datebirth!!).getAge(this))
        }
        val childrenAdapter = ArrayAdapter<String>(this, R.layout.item_spinner_field, items)
        childrenAdapter.setDropDownViewResource(R.layout.item_spinner)
        mSpinner.adapter = childrenAdapter
        mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                mChildSelected = mChilds!![i]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }
        // Selecting row 0 makes the first child the default choice. On an empty list nothing is
        // selected and mChildSelected stays null.
        if (!mChilds!!.isEmpty()) {
            mSpinner.setSelection(0)
        }
    }


    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    public override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        if (mRealm == null || mRealm!!.isClosed) mRealm = Realm.getDefaultInstance()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onStop() {
        super.onStop()
    }

    override fun onBackPressed() {
        finish()
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (mRealm != null && !mRealm!!.isClosed) mRealm!!.close()
    }

    /**
     * Only fast-create mode saves anything. Otherwise the activity just closes.
     */
    fun saveVocabulary() {
        if (mIsFastCreate) {
            val vocabulary = Vocabulary()
            // A word that is empty after trimming shows an error and returns early, which keeps
            // the activity open so it can be corrected.
            if (TextUtils.isEmpty(mEditTextWord.text.toString().trim())) {
                DialogHelper.showError(this, getString(R.string.add_vocabulary_error_empty_word), getString(R.string.ok),
                        object : DialogHelper.QuestionDialogListener {
                            override fun onNegative(dialog: DialogInterface) {
                                dialog.dismiss()
                            }

                            override fun onPositive(dialog: DialogInterface) {
                                dialog.dismiss()
                            }
                        })
                return
            } else {
                vocabulary.word = mEditTextWord.text.toString().trim()
            }
            if (!TextUtils.isEmpty(mEditTextExplanation.text.toString().trim())) {
                vocabulary.explanation = mEditTextExplanation.text.toString().trim()
            } else {
                // A blank explanation is stored as an empty string rather than left unset.
                vocabulary.explanation = ("")
            }
            vocabulary.childId = if (mChildSelected != null) mChildSelected!!.id else -1
            vocabulary.age = if (mChildSelected != null) DateHelper.calcAge(mChildSelected!!.datebirth!!) else 0
            this.createFastVocabulary(vocabulary)
        }
        // The activity finishes as soon as the async write is queued, without waiting for its
        // result.
        finish()
    }

    /**
     * Copies the unmanaged vocabulary into a new managed object inside an async transaction.
     * Success or failure is reported by a toast.
     */
    fun createFastVocabulary(vocabulary: Vocabulary) {
        if (mRealm != null) {
            // A mutable int holder lets the transaction lambda assign the key it computes.
            val key = Ref.IntRef()
            key.element = -1
            mRealm!!.executeTransactionAsync( {
                        val maxId = it.where(Vocabulary::class.java).max("id")
                        // The new id is the current maximum plus one, or 1 for an empty table. For
                        // example, a highest id of 7 gives 8.
                        key.element = if (maxId == null) 1 else maxId.toInt() + 1
                        // The object is created with its key, then each field is copied across,
                        // because the passed-in vocabulary is not managed by this Realm.
                        val toCreate = it.createObject(Vocabulary::class.java, key.element)
                        toCreate.word = vocabulary.word
                        toCreate.explanation = vocabulary.explanation
                        toCreate.childId = vocabulary.childId
                        toCreate.age = vocabulary.age
                    }, {
                        Toast.makeText(this@AddEditVocabularyActivity, this@AddEditVocabularyActivity.getString(R.string.add_vocabulary_success), Toast.LENGTH_SHORT).show()
                    }, {
                        Toast.makeText(this@AddEditVocabularyActivity, this@AddEditVocabularyActivity.getString(R.string.add_vocabulary_error), Toast.LENGTH_SHORT).show()
                    })
        } else {
            // Without an open Realm nothing is written, and the same error toast is shown.
            Toast.makeText(this, getString(R.string.add_vocabulary_error), Toast.LENGTH_SHORT).show()
        }
    }
}
