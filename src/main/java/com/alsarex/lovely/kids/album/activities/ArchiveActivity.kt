/*
 * Lets the user pack one child's album (profile mode) or every child's album from Realm into an
 * archive file. A bound ArchiverService does the archiving and reports back through an
 * ArchiverListener. onCreate reads the intent extras and, once storage permission is granted,
 * initArchive builds an Archiver and fills the default path and file name. onStart binds the
 * service, and archive() hands the prepared Archiver to the service and starts it. Four setStatus
 * methods switch the layouts and buttons between the start, progress, success and cancelled
 * states, and service callbacks drive them on the UI thread.
 */
package com.alsarex.lovely.kids.album.activities

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnFocusChange
import com.alsarex.common.FileDialog
import com.alsarex.common.FileUtils
import com.alsarex.common.isStoragePermissionGranted
import com.alsarex.common.archiver.ArchiveErrorMessage
import com.alsarex.common.archiver.ArchiveStatus
import com.alsarex.common.archiver.Archiver
import com.alsarex.common.archiver.ArchiverListener
import com.alsarex.common.archiver.ArchiverService
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.archive.LovelyKidsAlbumGeneratorArchiveTree
import com.alsarex.lovely.kids.album.dialogs.DialogHelper
import com.alsarex.lovely.kids.album.helpers.MemoryHelper
import com.alsarex.lovely.kids.album.helpers.findAllChildren
import com.alsarex.lovely.kids.album.helpers.findChild
import com.alsarex.lovely.kids.album.models.Child
import io.realm.Realm
import java.io.File

/*
 * The class where we work with the archive; the archive service
 * reports the progress of the archive
 */
class ArchiveActivity : AppCompatActivity() {

    private val TAG = "ArchiveActivity"

    /**
     * Request codes tell onRequestPermissionsResult which action to resume after a grant: INIT
     * runs initArchive only, ARCHIVE runs it and then archives, and SELECT_DIALOG runs it and then
     * opens the folder picker.
     */
    private val REQUEST_CODE_PERMISSION_WRITE_STORAGE_INIT = 101
    private val REQUEST_CODE_PERMISSION_WRITE_STORAGE_ARCHIVE = 102
    private val REQUEST_CODE_PERMISSION_WRITE_STORAGE_SELECT_DIALOG = 103

    /**
     * Intent extra keys and their fallbacks. A missing childId reads as -1, and that id is only
     * looked up when the profile flag is true.
     */
    private val INTENT_PROFILE = "isProfile"
    private val INTENT_PROFILE_DEFAULT = false
    private val INTENT_CHILD_ID = "childId"
    private val INTENT_CHILD_ID_DEFAULT = -1
    private val INTENT_IS_ARCHIVE = "isArchive"
    private val INTENT_IS_ARCHIVE_DEFAULT = false

    /**
     * Opened in onCreate (onResume opens it again only if it is closed), passed into every Archiver
     * built here, and closed in onDestroy.
     */
    private var mRealm: Realm? = null
    /**
     * Either built by initArchive or taken from the service when a job already exists; archive()
     * writes the edited path and name into it before handing it over.
     */
    private var mArchiver: Archiver<Realm, Child>? = null

    //INTENT
    private var mIsProfile = false
    private var mChildId = -1

    @BindView(R.id.buttonArchive) lateinit var mButtonArchive: Button
    @BindView(R.id.buttonBackground) lateinit var mButtonBackground: Button
    @BindView(R.id.buttonCancel) lateinit var mButtonCancel: Button
    @BindView(R.id.buttonClose) lateinit var mButtonClose: Button
    @BindView(R.id.buttonShare) lateinit var mButtonShare: Button
    @BindView(R.id.editTextFileName) lateinit var mEditTextFileName: EditText
    @BindView(R.id.editTextPath) lateinit var mEditTextPath: EditText
    @BindView(R.id.editTextSuccessPath) lateinit var mEditTextSuccessPath: EditText
    @BindView(R.id.layoutProgress) lateinit var mLayoutProgress: LinearLayout
    @BindView(R.id.layoutSuccess) lateinit var mLayoutSuccess: LinearLayout
    @BindView(R.id.progressBar) lateinit var mProgressBar: ProgressBar
    @BindView(R.id.textViewAvailMemExternal) lateinit var mTextViewAvailMemExternal: TextView
    @BindView(R.id.textViewProgress) lateinit var mTextViewProgress: TextView

    /**
     * The bound archiver service
     */
    protected var mArchiverService: ArchiverService<Realm, Child>? = null

    /**
     * Runs each time onStart binds, so the screen re-reads the service state whenever it becomes
     * visible again.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mArchiverService = (service as ArchiverService<Realm, Child>.ArchiverServiceBinder).service

            // Only attach to the service when archiving was requested or is already running
            if (intent?.extras?.getBoolean(INTENT_IS_ARCHIVE,
                    INTENT_IS_ARCHIVE_DEFAULT) != true
                    && mArchiverService!!.status != ArchiveStatus.Progress) {
                // Leaving here keeps the service reference but attaches no listener and keeps the
                // locally built mArchiver, so a fresh screen shows its own defaults until
                // archive() runs.
                return
            }
            // Adopting the service's archiver makes the fields below show the running or finished
            // job's directory and name instead of the generated defaults.
            mArchiver = mArchiverService?.archiver
            mArchiverService?.addListener(listener)
            // Replays the service's status into the UI; in the Progress case the live counter and
            // max are read directly, so the bar resumes where the job is.
            when (mArchiverService?.status) {
                ArchiveStatus.Progress -> setStatusProgress(mArchiverService?.archiver?.counter?.get()!!,
                        mArchiverService?.archiver?.max!!)
                ArchiveStatus.Success -> setStatusSuccess()
                ArchiveStatus.Cancel -> setStatusCancel(getString(R.string.archive_interrupted))
                ArchiveStatus.Error -> setStatusCancel(getString(R.string.archive_error))
                else -> setStatusStart()
            }
            mEditTextPath.setText(mArchiver?.archiveDir)
            mEditTextFileName.setText(mArchiver?.archiveFileName)
            // Directory and name are joined with "/", e.g. dir "/sdcard/Archives" and name
            // "kids.zip" give "/sdcard/Archives/kids.zip".
            mEditTextSuccessPath.setText("${mArchiver?.archiveDir}/${mArchiver?.archiveFileName}")
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // With mArchiverService null, every later mArchiverService?. call in this class
            // becomes a no-op.
            mArchiverService = null
        }
    }

    /**
     * Every callback posts its view updates through runOnUiThread, because views may only be
     * touched on the main thread.
     */
    private val listener = object : ArchiverListener {
        override fun onSuccess() {
            runOnUiThread {
                Toast.makeText(this@ArchiveActivity, R.string.archive_success, Toast.LENGTH_SHORT).show()
                setStatusSuccess()
            }
        }

        // The message list is not shown; the user only sees the generic error string.
        override fun onError(messages: List<ArchiveErrorMessage>) {
            runOnUiThread {
                Toast.makeText(this@ArchiveActivity, R.string.archive_error, Toast.LENGTH_SHORT).show()
                setStatusCancel(getString(R.string.archive_error))
            }
        }

        // Values go straight to setStatusProgress, e.g. 3 and 10 show "3 of 10" text and a bar at
        // 3/10.
        override fun onProgress(progress: Int, max: Int) {
            runOnUiThread {
                setStatusProgress(progress, max)
            }
        }

        override fun onInterrupt() {
            runOnUiThread {
                Toast.makeText(this@ArchiveActivity, R.string.archive_interrupted, Toast.LENGTH_SHORT).show()
                setStatusCancel(getString(R.string.archive_interrupted))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_archive)

        // Binding must come before any use of the lateinit views, including setStatusStart just
        // below.
        ButterKnife.bind(this)
        mRealm = Realm.getDefaultInstance()

        if (intent != null) {
            mIsProfile = intent.getBooleanExtra(INTENT_PROFILE,
                    INTENT_PROFILE_DEFAULT)
            mChildId = intent.getIntExtra(INTENT_CHILD_ID,
                    INTENT_CHILD_ID_DEFAULT)
        }

        // Shows placeholders until initArchive fills the size text, path and file name, which
        // happens only once storage permission is granted.
        setStatusStart()
        mTextViewProgress.text = getString(R.string.archive_permissions)
        mTextViewAvailMemExternal.text = "-"
        mEditTextPath.setText("")
        mEditTextFileName.setText("")
        mEditTextSuccessPath.setText("")

        // When this returns false, initArchive waits for onRequestPermissionsResult with the INIT
        // code.
        if (isStoragePermissionGranted(REQUEST_CODE_PERMISSION_WRITE_STORAGE_INIT)) {
            initArchive()
        }

        // With no permission yet, the ARCHIVE code makes the permission result run initArchive and
        // then archive().
        mButtonArchive.setOnClickListener {
            if (isStoragePermissionGranted(REQUEST_CODE_PERMISSION_WRITE_STORAGE_ARCHIVE)) {
                archive()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked; an empty array (a cancelled request) or a denial does
        // nothing and leaves the placeholder screen.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The ARCHIVE and SELECT_DIALOG branches call initArchive first, because the INIT path
            // may never have completed; this rebuilds mArchiver and resets the path and name
            // fields to defaults before archive() reads them.
            if (requestCode == REQUEST_CODE_PERMISSION_WRITE_STORAGE_ARCHIVE) {
                initArchive()
                archive()
            } else if (requestCode == REQUEST_CODE_PERMISSION_WRITE_STORAGE_INIT) {
                initArchive()
            } else if (requestCode == REQUEST_CODE_PERMISSION_WRITE_STORAGE_SELECT_DIALOG) {
                initArchive()
                showSelectDialog()
            }
        }
    }

    /**
     * Builds the Archiver over one child or all children, shows needed size against free external
     * memory, and fills the default directory and file name.
     */
    private fun initArchive() {
        val tree = LovelyKidsAlbumGeneratorArchiveTree()
        val availableExternalMemorySize = MemoryHelper.availableExternalMemorySize
        val availableExternalMemorySizeString = MemoryHelper.formatSize(availableExternalMemorySize)
        // Only a fallback; each branch below replaces it with a name based on the child or on the
        // application context.
        var filename = FileUtils.generateArchiveFilename()
        mProgressBar.isIndeterminate = true
        mTextViewProgress.text = getString(R.string.archive_preparing)
        mTextViewAvailMemExternal.text = getString(R.string.archive_slash, "0", availableExternalMemorySizeString)

        // Profile mode: an unknown child id finishes the activity, and a found child must have a
        // non-null name for the file name.
        if (mIsProfile) {
            val child = mRealm!!.findChild(mChildId)
            if (child != null) {
                mArchiver = Archiver(applicationContext, mRealm!!, child, tree, FileUtils.getArchivesDir(this))
                filename = FileUtils.generateArchiveFilename(child.name!!)
            } else {
                finish()
                return
            }
        } else {
            val allChildren = mRealm!!.findAllChildren()
            mArchiver = Archiver(applicationContext, mRealm!!, allChildren, tree, FileUtils.getArchivesDir(this))
            filename = FileUtils.generateArchiveFilename(applicationContext)
        }

        // The tree's total size is what the archive needs; it is shown as "needed / free" and
        // compared below.
        val rootAllSize = mArchiver?.rootFile!!.getAllSize()
        val rootAllSizeString = MemoryHelper.formatSize(rootAllSize)
        mTextViewAvailMemExternal.text = getString(R.string.archive_slash, rootAllSizeString, availableExternalMemorySizeString)
        // Also clears the indeterminate bar set at the start of this method.
        setStatusStart()
        mEditTextPath.setText(FileUtils.getArchivesDir(applicationContext))
        mEditTextFileName.setText(filename)
        mEditTextSuccessPath.setText("${mEditTextPath.text}/${mEditTextFileName.text}")

        // E.g. 500 MB needed with 200 MB free shows the error; OK closes the activity, while the
        // negative button does nothing and keeps the screen open.
        if (rootAllSize > availableExternalMemorySize) {
            DialogHelper.showError(this, getString(R.string.archive_not_enough_memory, rootAllSizeString),
                    getString(R.string.ok), object : DialogHelper.QuestionDialogListener {
                override fun onPositive(dialog: DialogInterface) {
                    dialog.dismiss()
                    finish()
                }

                override fun onNegative(dialog: DialogInterface) {
                    // Do nothing
                }

            })
        }
    }

    /**
     * Shows the interrupted state at once instead of waiting for onInterrupt, which sets the same
     * state.
     */
    @OnClick(R.id.buttonCancel)
    fun onClickCancel(view: View) {
        mArchiverService?.stopArchive()
        setStatusCancel(getString(R.string.archive_interrupted))
    }

    /**
     * Detaching the listener lets the service keep archiving with no updates sent to a finished
     * activity; Close and Back do the same.
     */
    @OnClick(R.id.buttonBackground)
    fun onClickBackground(view: View) {
        mArchiverService?.removeListener(listener)
        finish()
    }

    @OnClick(R.id.buttonClose)
    fun onClickClose(view: View) {
        mArchiverService?.removeListener(listener)
        finish()
    }

    /**
     * Builds a content URI through the FileProvider authority "<package>.file_provider" from the
     * archiver's file path, and grants the receiving app read access.
     */
    @OnClick(R.id.buttonShare)
    fun onClickShare(view: View) {
        if (mArchiverService != null && mArchiverService?.archiver != null) {
            val uri = FileProvider.getUriForFile(
                    this,
                    applicationContext.packageName + ".file_provider",
                    File(mArchiverService?.archiver?.uri!!.path))
            val intent = Intent(Intent.ACTION_SEND)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "application/zip"

            startActivity(Intent.createChooser(intent, getString(R.string.archive_share_title)))
        }
    }

    /**
     * A click is routed into the focus handler with hasFocus true, so both tapping and focusing
     * open the folder picker.
     */
    @OnClick(R.id.editTextPath)
    fun showSelect(v: View) {
        showSelectOnFocus(v, true)
    }

    @OnFocusChange(R.id.editTextPath)
    fun showSelectOnFocus(v: View, hasFocus: Boolean) {
        // Losing focus must not open the dialog.
        if (!hasFocus) return
        // Without permission, the SELECT_DIALOG code opens the picker from
        // onRequestPermissionsResult after initArchive.
        if (isStoragePermissionGranted(REQUEST_CODE_PERMISSION_WRITE_STORAGE_SELECT_DIALOG)) {
            showSelectDialog()
        }
    }

    @OnClick(R.id.editTextSuccessPath)
    fun onClickShowFile(v: View) {
        onFocusShowFile(v, true)
    }

    @OnFocusChange(R.id.editTextSuccessPath)
    fun onFocusShowFile(v: View, hasFocus: Boolean) {
        if (!hasFocus) return
        openFileActivity()
    }

    /**
     * Uses the same URI as sharing but with ACTION_VIEW in a chooser; a failing startActivity is
     * caught and reported with a toast.
     */
    private fun openFileActivity() {
        val uri = FileProvider.getUriForFile(
                this,
                applicationContext.packageName + ".file_provider",
                File(mArchiverService?.archiver?.uri!!.path))
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.setDataAndType(uri, "application/zip")

        try {
            startActivity(Intent.createChooser(intent, getString(R.string.select_the_file_manager)))
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.you_dont_have_file_manager), Toast.LENGTH_LONG)
                    .show()
        }

    }

    /**
     * Trimmed field values go into mArchiver, which must already exist; the service calls are
     * skipped if it is not bound yet.
     */
    private fun archive() {
        mArchiver?.archiveDir = mEditTextPath.text.toString().trim()
        mArchiver?.archiveFileName = mEditTextFileName.text.toString().trim()
        mEditTextSuccessPath.setText("${mArchiver?.archiveDir}/${mArchiver?.archiveFileName}")
        mButtonBackground.text = getString(R.string.archive_background)

        // The listener and pending class are registered before startArchive, so the first
        // callbacks already reach this screen.
        mArchiverService?.classForPending = ArchiveActivity::class.java
        mArchiverService?.addListener(listener)
        mArchiverService?.archiver = mArchiver!!
        mArchiverService?.startArchive()

        FileUtils.putArchivesDir(this, mArchiver!!.archiveDir)
    }

    /**
     * Opens in folder mode at the current path; a selection overwrites only the path field, and
     * the file name is untouched.
     */
    private fun showSelectDialog() {
        val fileDialog = FileDialog.Builder(this)
                .setPath(mEditTextPath.text.toString())
                .setFileIcon(R.drawable.ic_file_black_24dp)
                .setFolderIcon(R.drawable.ic_folder_black_24dp)
                .setSelectFolderMode(true)
                .setFileDialogListener(object: FileDialog.FileDialogListener {
                    override fun onSelected(fileName: String) {
                        mEditTextPath.setText(File(fileName).path)
                    }
                })
                .build()
        fileDialog.show()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the binding lasts from onStart to onStop.
     */
    override fun onStart() {
        super.onStart()
        bindService(Intent(this, ArchiverService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onResume() {
        super.onResume()
        if (mRealm == null || mRealm!!.isClosed) mRealm = Realm.getDefaultInstance()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Unbinding does not remove the listener; only the Background and Close buttons and Back
        // call removeListener.
        unbindService(connection)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance only if it is still open.
        if (mRealm != null && !mRealm!!.isClosed) {
            mRealm!!.close()
        }
    }

    override fun onBackPressed() {
        mArchiverService?.removeListener(listener)
        finish()
    }

    /**
     * Start state: path and name are editable, and only Archive and Close are shown.
     */
    fun setStatusStart() {
        mLayoutSuccess.visibility = GONE
        mLayoutProgress.visibility = VISIBLE

        mTextViewProgress.text = "0"
        mProgressBar.isIndeterminate = false
        // A max of 0 with progress 0 draws an empty bar.
        mProgressBar.max = 0
        mProgressBar.progress = 0

        mEditTextPath.isEnabled = true
        mEditTextPath.isSelected = true
        mEditTextFileName.isEnabled = true
        mEditTextFileName.isSelected = true

        mButtonArchive.visibility = VISIBLE
        mButtonBackground.visibility = GONE
        mButtonCancel.visibility = GONE
        mButtonClose.visibility = VISIBLE
        mButtonShare.visibility = GONE
    }

    /**
     * Running state: the fields are locked and Background and Cancel replace Archive and Close.
     */
    fun setStatusProgress(progress: Int, max: Int) {
        mLayoutSuccess.visibility = GONE
        mLayoutProgress.visibility = VISIBLE

        mTextViewProgress.text = getString(R.string.archive_of, progress, max)
        mProgressBar.max = max
        mProgressBar.progress = progress

        mEditTextPath.isEnabled = false
        mEditTextPath.isSelected = false
        mEditTextFileName.isEnabled = false
        mEditTextFileName.isSelected = false

        mButtonArchive.visibility = GONE
        mButtonBackground.visibility = VISIBLE
        mButtonCancel.visibility = VISIBLE
        mButtonClose.visibility = GONE
        mButtonShare.visibility = GONE
    }

    /**
     * Done state: the success layout with the full file path is shown, plus Close and Share.
     */
    fun setStatusSuccess() {
        mLayoutSuccess.visibility = VISIBLE
        mLayoutProgress.visibility = GONE

        mButtonBackground.text = getString(R.string.archive_close)
        mProgressBar.max = 0
        mProgressBar.progress = 0

        mEditTextPath.isEnabled = true
        mEditTextPath.isSelected = true
        mEditTextFileName.isEnabled = true
        mEditTextFileName.isSelected = true

        mButtonArchive.visibility = GONE
        mButtonBackground.visibility = GONE
        mButtonCancel.visibility = GONE
        mButtonClose.visibility = VISIBLE
        mButtonShare.visibility = VISIBLE
    }

    /**
     * Shared by cancel and error: same buttons as the start state so the user can retry, with the
     * reason shown in the progress text.
     */
    fun setStatusCancel(progressString: String) {
        mLayoutSuccess.visibility = GONE
        mLayoutProgress.visibility = VISIBLE

        mTextViewProgress.text = progressString
        mProgressBar.max = 0
        mProgressBar.progress = 0

        mEditTextPath.isEnabled = true
        mEditTextPath.isSelected = true
        mEditTextFileName.isEnabled = true
        mEditTextFileName.isSelected = true

        mButtonArchive.visibility = VISIBLE
        mButtonBackground.visibility = GONE
        mButtonCancel.visibility = GONE
        mButtonClose.visibility = VISIBLE
        mButtonShare.visibility = GONE
    }
}
