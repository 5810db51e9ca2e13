/*
 * Builds a directory-browsing dialog on top of AlertDialog.Builder. Builder collects the start
 * path, icons, name filter, folder mode and listener. show() fills mFiles and attaches a
 * FileAdapter over that same list, so later navigation only refills mFiles in place and notifies
 * the adapter. Tapping a directory or the back view changes mPath and rebuilds the list. Selecting
 * an entry dismisses the dialog and reports the entry's path. show() must run before any tap,
 * because the handlers cast mList.adapter and dismiss mDialog.
 */
package com.alsarex.common

import android.app.AlertDialog
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.io.FilenameFilter
import java.util.Collections

class FileDialog(private val mBuilder: Builder) : AlertDialog.Builder(mBuilder.context) {

    private val TAG = FileDialog::class.java.simpleName
    private val mContext: Context
    /**
     * This is the same list object the adapter wraps, so it is mutated in place and never
     * reassigned.
     */
    private val mFiles = ArrayList<File>()
    /**
     * This is the directory currently listed, and the breadcrumbs text mirrors it.
     */
    private var mPath: String? = null
    /**
     * It is set only by show() and is null before then.
     */
    private var mDialog: AlertDialog? = null

    internal var mBreadcrumbs: TextView
    internal var mList: ListView
    internal var mBack: View

    init {
        mContext = mBuilder.context
        mPath = mBuilder.path
        val view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.activity_file_picker, null)

        // The minimum height equals the screen height, so a short listing does not shrink the
        // dialog.
        view.minimumHeight = getScreenSize(mContext).y
        mBreadcrumbs = view.findViewById(R.id.breadcrumbs) as TextView
        mList = view.findViewById(R.id.list) as ListView
        mBack = view.findViewById(R.id.back)
        mList.setOnItemClickListener { parent, view, position, id ->
            val adapter = parent.adapter as FileAdapter
            val item = adapter.getItem(position)

            // In folder mode the first row selects the current directory; otherwise files are selected
            if ((mBuilder.isSelectFolderMode && position == 0) || (!mBuilder.isSelectFolderMode && item!!.isFile)) {
                adapter.notifyDataSetChanged()
                // Without a listener, a selection leaves the dialog open and only refreshes the
                // list.
                if (mBuilder.fileDialogListener != null) {
                    try {
                        // mDialog is still null if show() was never called, which the
                        // NullPointerException catch covers.
                        mDialog!!.dismiss()
                    } catch (e: NullPointerException) {
                        Log.d(TAG, "Unable to dismiss dialog: $e")
                    } catch (e: IllegalStateException) {
                        Log.d(TAG, "Unable to dismiss dialog: $e")
                    }

                    mBuilder.fileDialogListener!!.onSelected(item!!.path)
                }
            } else if (item!!.isDirectory) {
                mPath = item.path
                rebuildFiles(adapter)
            }
        }

        mBack.setOnClickListener {
            // At the filesystem root parentFile is null, so back does nothing there.
            val current = File(mPath!!)
            val parent = current.parentFile
            if (parent != null) {
                mPath = parent.path
                rebuildFiles(mList.adapter as FileAdapter)
            }
        }

        mList.divider = null
        mBreadcrumbs.text = mPath
        setView(view)
    }

    override fun show(): AlertDialog? {
        // This lists the start directory into the shared list before the adapter that wraps it is
        // created.
        mFiles.addAll(getFiles(mPath))
        mList.adapter = FileAdapter(context, mFiles, mBuilder)
        mDialog = super.show()
        return mDialog
    }

    /**
     * The listing is sorted with directories before files, and by full path within each group. In
     * folder mode the directory itself stays at index 0. Its path is a prefix of every child's
     * path (for example "/a" before "/a/b"), so it sorts first among the directories.
     */
    private fun getFiles(directoryPath: String?): List<File> {
        val file = File(directoryPath!!)
        val files = ArrayList<File>()
        if (mBuilder.isSelectFolderMode) {
            files.add(file)
        }

        // listFiles returns null when the path is not a readable directory. The result is then
        // empty, or only the directory itself in folder mode.
        val children = file.listFiles(mBuilder.fileNameFilter)
        if (children != null) {
            files.addAll(children)
            Collections.sort(files) { a, b ->
                if (a.isDirectory && b.isFile)
                    return@sort -1

                if (a.isFile && b.isDirectory)
                    return@sort 1

                a.path.compareTo(b.path)
            }
        }
        return files
    }

    private fun rebuildFiles(adapter: ArrayAdapter<File>) {
        try {
            // The new listing is read before mFiles is cleared, so a NullPointerException from
            // getFiles leaves the old rows and breadcrumbs in place and shows the access-denied
            // toast.
            val files = getFiles(mPath)
            mFiles.clear()
            mFiles.addAll(files)
            mBreadcrumbs.text = mPath
            adapter.notifyDataSetChanged()
        } catch (e: NullPointerException) {
            Toast.makeText(context, R.string.file_picker_access_denied, Toast.LENGTH_SHORT).show()
        }

    }

    private fun getDefaultDisplay(context: Context): Display {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return wm.defaultDisplay
    }

    /**
     * Gets the screen size in pixels, regardless of Android's version.
     */
    private fun getScreenSize(context: Context): Point {
        val size = Point()
        // Display.getSize needs API level 13. Older versions read the display's width and height
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            getDefaultDisplay(context).getSize(size)
        } else {
            val display = getDefaultDisplay(mContext)
            size.x = display.width
            size.y = display.height
        }
        return size
    }

    /**
     * By default the path is the external storage directory, both icons are 0, there is no filter
     * or listener, and folder mode is off.
     */
    class Builder(val context: Context) {

        private var mPath: String? = null
        var fileIcon: Int = 0
            private set
        var folderIcon: Int = 0
            private set
        var isSelectFolderMode: Boolean = false
            private set
        var fileDialogListener: FileDialogListener? = null
            private set
        var fileNameFilter: FilenameFilter? = null
            private set
        val path: String?
            get() = mPath

        init {
            mPath = Environment.getExternalStorageDirectory().absolutePath
        }

        fun setPath(path: String): Builder {
            this.mPath = path
            return this
        }

        fun setFileDialogListener(fileDialogListener: FileDialogListener): Builder {
            this.fileDialogListener = fileDialogListener
            return this
        }

        fun setFolderIcon(folderIcon: Int): Builder {
            this.folderIcon = folderIcon
            return this
        }

        fun setFileIcon(fileIcon: Int): Builder {
            this.fileIcon = fileIcon
            return this
        }

        fun setFileNameFilter(filter: String): Builder {
            // The whole name must match the regex, so ".*\\.txt" accepts "a.txt" but not
            // "a.txt.bak". Directories always pass, which keeps navigation into them possible.
            fileNameFilter = FilenameFilter { dir, filename ->
                val sel = File(String.format("%s/%s", dir.path, filename))
                // Anything that is not a file is always accepted
                var accept = true
                if (sel.isFile) {
                    accept = sel.name.matches(filter.toRegex())
                }
                accept
            }
            return this
        }

        fun setSelectFolderMode(isSelectFolderMode: Boolean): Builder {
            this.isSelectFolderMode = isSelectFolderMode
            if (isSelectFolderMode) {
                // Only files ending in ".folder" are listed alongside directories. A later
                // setFileNameFilter call replaces this filter.
                setFileNameFilter(".*\\.folder")
            }

            return this
        }

        fun build(): FileDialog {
            return FileDialog(this)
        }

    }

    /**
     * The adapter holds the list by reference, so notifyDataSetChanged reflects changes the dialog
     * makes to mFiles.
     */
    class FileAdapter(private val mContext: Context, private val mFiles: List<File>, private val mBuilder: Builder) : ArrayAdapter<File>(mContext, R.layout.item_file_picker, mFiles) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val viewHolder: ViewHolder
            // The holder is created once per inflated row and stored in its tag, so recycled rows
            // skip the findViewById lookups.
            if (view == null) {
                val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.item_file_picker, parent, false)!!
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
            } else {
                viewHolder = view.tag as ViewHolder
            }

            val file = mFiles[position]

            // This row uses the "this directory" label and the layout's default text style, set
            // again because a recycled row may carry the gray style of another row.
            if (position == 0 && mBuilder.isSelectFolderMode) {
                viewHolder.mText.setText(R.string.file_picker_this_directory)
                viewHolder.mText.setTextColor(viewHolder.mTextColors)
                // mTextSize is read in pixels, hence COMPLEX_UNIT_PX. The plain textSize = 14f
                // below is interpreted in sp.
                viewHolder.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.mTextSize)
            } else {
                viewHolder.mText.text = file.name
                viewHolder.mText.setTextColor(mContext.resources.getColor(R.color.gray))
                viewHolder.mText.textSize = 14f
            }

            if (file.isDirectory) {
                viewHolder.mImage.visibility = View.VISIBLE
                viewHolder.mImage.setImageResource(mBuilder.folderIcon)
                viewHolder.mImage.setColorFilter(context.resources.getColor(R.color.normal_amber))
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so file names line up with
                // folder names.
                viewHolder.mImage.visibility = View.INVISIBLE
            }

            return view
        }

        class ViewHolder(var mView: View) {
            var mRoot: View = mView.findViewById(R.id.root)
            var mText = mView.findViewById(R.id.text) as TextView
            /**
             * The layout's original colors and size are captured before any row changes them, and
             * are used to restore the first row in folder mode.
             */
            val mTextColors = mText.textColors
            val mTextSize = mText.textSize
            var mImage = mView.findViewById(R.id.image) as ImageView
        }
    }

    interface FileDialogListener {
        /**
         * fileName receives the full path of the chosen entry, not just its name.
         */
        fun onSelected(fileName: String)
    }
}
