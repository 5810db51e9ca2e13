/*
 * Adds a child profile, or edits one when started with "editMode" true and "childId". The user
 * types the name, picks the birth date (stored as yyyy-MM-dd) in a date dialog, the gender and an
 * avatar picture from the Louvre picker. Save copies a newly picked picture into the media folder,
 * writes the record in an async Realm transaction, posts UpdateChildrenMessage and closes.
 */
package com.alsarex.lovely.kids.album.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.alsarex.common.FileUtils
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.helpers.findChild
import com.alsarex.lovely.kids.album.helpers.findChildNextIndex
import com.alsarex.lovely.kids.album.messages.UpdateChildrenMessage
import com.alsarex.lovely.kids.album.models.Child
import com.andremion.louvre.Louvre
import com.andremion.louvre.home.GalleryActivity
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * Holds one Realm instance from onCreate to onDestroy. The edit flag and child id are read from
 * the intent once and stay fixed for the screen's life.
 */
class AddActivity : AppCompatActivity() {
    private val INTENT_EDIT_MODE = "editMode"
    private val INTENT_CHILD_ID = "childId"
    /**
     * Matched in onActivityResult to tell the picker's result from others.
     */
    private val REQUEST_CODE_AVATAR = 1

    @BindView(R.id.toolbar) lateinit var mToolbar: Toolbar
    @BindView(R.id.avatarImageView) lateinit var mAvatar: CircleImageView
    @BindView(R.id.nameEditText) lateinit var mEditTextName: EditText
    @BindView(R.id.dateBirthEditText) lateinit var mEditTextDateBirth: EditText
    @BindView(R.id.radioBoy) lateinit var mRadioBoy: RadioButton
    @BindView(R.id.radioGirl) lateinit var mRadioGirl: RadioButton

    private var mRealm: Realm? = null
    private var mEditMode = false
    /**
     * -1 when the intent carries no id; not read in add mode.
     */
    private var mChildId = -1
    /** Stored avatar file name of the edited child; null in add mode. */
    private var mAvatarName: String? = null
    /** Path of a picture picked in this session, copied on save. */
    private var mPickedPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add)
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mRealm = Realm.getDefaultInstance()
        mEditMode = intent.getBooleanExtra(INTENT_EDIT_MODE, false)
        mChildId = intent.getIntExtra(INTENT_CHILD_ID, -1)
        // A null child, in add mode or when no record has this id, leaves the fields empty and
        // selects the add title.
        val child = if (mEditMode) mRealm!!.findChild(mChildId) else null
        setTitle(if (child != null) R.string.add_child_title_edit else R.string.add_child_title_add)
        if (child != null) {
            mEditTextName.setText(child.name)
            mEditTextDateBirth.setText(child.datebirth)
            // gender true means boy, matching onClickSave, which stores mRadioBoy.isChecked.
            mRadioBoy.isChecked = child.gender
            mRadioGirl.isChecked = !child.gender
            // Lets save accept a profile that already has an avatar when no new picture was
            // picked.
            mAvatarName = child.avatar
            if (child.avatar != null)
                // The stored avatar is a bare file name, resolved against the media folder.
                Glide.with(this).load(File(FileUtils.getMediaPath(this, child.avatar!!))).into(mAvatar)
        }
    }

    @OnClick(R.id.avatarImageView)
    fun onClickAvatar() {
        // Single selection; the result comes back in onActivityResult under REQUEST_CODE_AVATAR.
        Louvre.init(this).setRequestCode(REQUEST_CODE_AVATAR).setMaxSelection(1).open()
    }

    @OnClick(R.id.dateBirthEditText)
    fun onClickDateBirth() {
        val calendar = Calendar.getInstance()
        val date = mEditTextDateBirth.text.toString().split("-")
        // Prefills the dialog from a stored value. For example, "2015-03-07" splits into 2015, 3
        // and 7 and sets month index 2 (March). Any other shape keeps today's date.
        if (date.size == 3) calendar.set(date[0].toInt(), date[1].toInt() - 1, date[2].toInt())
        DatePickerDialog(this, { _, year, month, day ->
            // Month is zero-based in the dialog; stored one-based, as DateHelper reads it.
            mEditTextDateBirth.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful avatar pick with data is handled here; everything else, including a
        // cancelled pick, goes to the superclass.
        if (requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK && data != null) {
            val selection = GalleryActivity.getSelection(data)
            if (selection != null && selection.isNotEmpty()) {
                // Only the path is kept. The file is copied into the media folder on save, so
                // leaving the screen without saving makes no copy.
                mPickedPath = selection[0].path
                Glide.with(this).load(File(mPickedPath)).into(mAvatar)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @OnClick(R.id.saveButton)
    fun onClickSave() {
        val name = mEditTextName.text.toString().trim()
        val dateBirth = mEditTextDateBirth.text.toString()
        // The first failing check wins, in the order name, birth date, avatar. 0 means every check
        // passed, since no resource id is 0.
        val error = when {
            name.isEmpty() -> R.string.add_child_error_name
            dateBirth.isEmpty() -> R.string.add_child_error_datebirth
            // The home list and the child page decode the avatar file, so a profile needs one.
            mPickedPath == null && mAvatarName == null -> R.string.add_child_error_avatar
            else -> 0
        }
        if (error != 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            return
        }
        // Values are read here on the main thread because the transaction block runs on a
        // background thread, where views and this activity's thread-bound Realm must not be
        // touched.
        val gender = mRadioBoy.isChecked
        val pickedPath = mPickedPath
        val mediaDir = FileUtils.getMediaDir(this)
        // The block refetches the child on the background realm in edit mode. In add mode it
        // creates a new Child keyed by findChildNextIndex. The success and error callbacks run
        // back on this thread.
        mRealm!!.executeTransactionAsync({ realm ->
            val child = if (mEditMode) realm.findChild(mChildId)!!
                        else realm.createObject(Child::class.java, realm.findChildNextIndex())
            child.name = name
            child.datebirth = dateBirth
            child.gender = gender
            // Without a new pick the stored avatar name stays as it is. With one, the picture is
            // copied under a fresh generated name, replacing any file of that name, and only then
            // referenced.
            if (pickedPath != null) {
                val fileName = FileUtils.generateProfileFilename()
                File(pickedPath).copyTo(File(mediaDir, fileName), true)
                child.avatar = fileName
            }
        }, {
            // Posted only after the commit, so a subscriber reading Realm sees the saved child.
            EventBus.getDefault().post(UpdateChildrenMessage())
            finish()
        }, {
            Toast.makeText(this, R.string.add_child_error_save, Toast.LENGTH_SHORT).show()
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen instead of navigating to a parent activity.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate; the null and isClosed checks guard the call.
        if (mRealm != null && !mRealm!!.isClosed) mRealm!!.close()
    }
}
