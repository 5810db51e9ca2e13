/*
 * Runs the settings screen, where the user chooses whether audio is never overwritten and picks
 * the archives folder. onCreate binds the views, puts the toolbar under a translucent status bar
 * and loads both settings from preferences. Focusing or tapping the path field checks storage
 * permission and then opens a folder-only FileDialog; the chosen folder is shown in the field and
 * saved. If permission is granted later, the permission callback opens the same dialog.
 */
package com.alsarex.lovely.kids.album.activities

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnFocusChange
import com.alsarex.common.FileDialog
import com.alsarex.common.FileUtils
import com.alsarex.common.isStoragePermissionGranted
import com.alsarex.common.PrefsHelper
import com.alsarex.common.SystemHelper
import com.alsarex.lovely.kids.album.R
import java.io.File

class SettingsActivity : AppCompatActivity() {
    @BindView(R.id.toolbar) lateinit var mToolbar: Toolbar
    @BindView(R.id.checkBoxNeverOverwrite) lateinit var mCheckBoxNeverOverrite: CheckBox
    @BindView(R.id.editTextPath) lateinit var mEditTextPath: EditText

    private val REQUEST_CODE_PERMISSION_WRITE_STORAGE_INIT = 101
    private val REQUEST_CODE_PERMISSION_WRITE_STORAGE_ARCHIVE = 102
    private val REQUEST_CODE_PERMISSION_WRITE_STORAGE_SELECT_DIALOG = 103

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_settings)
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)
        // On API 21 and above the status bar becomes translucent, so the toolbar is padded down by
        // the status bar's height to keep its content out from under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            @Suppress("DEPRECATION")
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            mToolbar.setPadding(0, SystemHelper.getStatusBarHeight(this), 0, 0)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.action_settings)

        // The saved value is loaded before the listener is attached, so loading it does not write
        // it back; every toggle after that is saved at once.
        mCheckBoxNeverOverrite.isChecked = PrefsHelper.getBoolean(this, PrefsHelper.Data.AUDIO_OVERWRITE_NEVER)
        mCheckBoxNeverOverrite.setOnCheckedChangeListener(
                { compoundButton, checked -> PrefsHelper.putBoolean(this@SettingsActivity, PrefsHelper.Data.AUDIO_OVERWRITE_NEVER, checked) })
        mEditTextPath.setText(FileUtils.getArchivesDir(this))
    }

    @OnFocusChange(R.id.editTextPath)
    fun showFolderSelector(view: View, hasFocus : Boolean) {
        // Losing focus does nothing; only gaining focus can open the picker.
        if (!hasFocus) {
            return
        }
        // If this reports false, the picker is not opened here; only onRequestPermissionsResult
        // with request code 103 opens it after permission is granted.
        if (isStoragePermissionGranted(REQUEST_CODE_PERMISSION_WRITE_STORAGE_SELECT_DIALOG)) {
            showSelectDialog()
        }
    }

    @OnClick(R.id.editTextPath)
    fun showFolderSelector(v: View) {
        // A tap on a field that already has focus fires no focus change, so the click handler
        // passes hasFocus as true to open the picker anyway.
        showFolderSelector(v, true)
    }

    private fun showSelectDialog() {
        val builder = FileDialog.Builder(this)
                .setPath(mEditTextPath.text.toString())
                .setFileIcon(R.drawable.ic_file_black_24dp)
                .setFolderIcon(R.drawable.ic_folder_black_24dp)
                .setSelectFolderMode(true)
                .setFileDialogListener(object : FileDialog.FileDialogListener {
                    override fun onSelected(fileName: String) {
                        // The field and the stored preference get the same path, so reopening the
                        // dialog starts from the new folder.
                        mEditTextPath.setText(File(fileName).path)
                        FileUtils.putArchivesDir(this@SettingsActivity, File(fileName).path)
                    }
                })
        builder.build().show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A cancelled request delivers empty result arrays
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_CODE_PERMISSION_WRITE_STORAGE_SELECT_DIALOG) {
            showSelectDialog()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves like back, which just finishes this activity.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finish()
    }
}
