/*
 * Builds an archive tree from a database and one element or a list of them through a generator,
 * then writes that tree as a zip file at archiveDir/archiveFileName. The root object's archive
 * call gets this Archiver as its operation listener, so per-file progress, errors and interrupts
 * come back through onProgress, onError and onInterrupt before reaching the registered
 * ArchiverListeners. startArchive runs archive on a new thread and stopArchive interrupts that
 * thread. After the tree returns, the interrupt flag decides between deleting the file and
 * reporting success; errors gathered during the run are sent only after onSuccess.
 */
package com.alsarex.common.archiver

import android.content.Context
import android.net.Uri
import android.util.Log
import com.alsarex.common.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipOutputStream

class Archiver<DB, E>: AbstractArchiver, ArchiveOperationListener {
    /**
     * Replaced by a fresh instance at the start of each run and raised once per onProgress call,
     * so listeners see counter against max, e.g. 3 of 10.
     */
    var counter = AtomicInteger(0)
        private set
    /**
     * Fixed once in the constructor from the generated tree's file count; it is not recomputed for
     * later runs.
     */
    var max: Int
        private set

    private val mRootFile: ArchiveObject
    private val mListeners: MutableList<ArchiverListener>
    private val TAG = "Archiver"
    private var mGeneratorArchiveTree: AbstractGeneratorArchiveTree<DB,E>
    var archiveDir = ""
    /**
     * Generated when the Archiver is constructed; archive and uri both join archiveDir and this
     * name with a slash.
     */
    var archiveFileName: String = FileUtils.generateArchiveFilename()
    /**
     * Swapped for a new list at the start of archive, so a second run does not resend old
     * messages.
     */
    private var mErrorMessages = ArrayList<ArchiveErrorMessage>()
    val rootFile: ArchiveObject
        get() = mRootFile

    var isRunning = false
    var thread: Thread? = null

    /**
     * The tree is generated here, so constructing an Archiver already walks the database; the list
     * constructor below differs only in passing many elements.
     */
    constructor(context: Context, database: DB, element: E, generator: AbstractGeneratorArchiveTree<DB,E>, dir:String): super() {
        mGeneratorArchiveTree = generator
        mRootFile = generator.generate(context,database, element)
        mListeners = ArrayList<ArchiverListener> ()
        max = mRootFile.getNumberOfFiles()
        archiveDir = dir
    }

    constructor(context: Context, database: DB, elements: List<E>, generator: AbstractGeneratorArchiveTree<DB,E>, dir:String): super() {
        mGeneratorArchiveTree = generator
        mRootFile = generator.generate(context,database, elements)
        mListeners = ArrayList<ArchiverListener> ()
        max = mRootFile.getNumberOfFiles()
        archiveDir = dir
    }

    fun addListener(listener: ArchiverListener) {
        mListeners.add(listener)
    }

    fun removeListener(listener: ArchiverListener) {
        mListeners.remove(listener)
    }

    /**
     * Success from the tree is ignored; archive reports success itself once the whole tree has
     * returned without an interrupt.
     */
    override fun onSuccess() {
    }

    /**
     * Errors are not forwarded at once but batched, then delivered in one onError call at the end
     * of the run.
     */
    override fun onError(message: ArchiveErrorMessage) {
        mErrorMessages.add(message)
    }

    /**
     * If the thread's flag is also set when the tree returns, archive notifies the listeners of
     * the interrupt again.
     */
    override fun onInterrupt() {
        for (listener in mListeners) {
            listener.onInterrupt()
        }
    }

    override fun onProgress() {
        counter.getAndIncrement()
        for (listener in mListeners) {
            listener.onProgress(counter.get(), max)
        }
    }

    val uri: Uri
        get() = Uri.parse("$archiveDir/$archiveFileName")

    override fun archive() {
        mErrorMessages = ArrayList<ArchiveErrorMessage>()
        counter = AtomicInteger(0)
        FileUtils.checkPath(archiveDir)

        try {
            val target = File(archiveDir, archiveFileName)
            // The parent directory must exist before createNewFile; an existing file is kept by
            // createNewFile and then overwritten by the FileOutputStream.
            target.parentFile.mkdirs()
            target.createNewFile()

            if (target.exists()) {
                val outputStream = ZipOutputStream(FileOutputStream("$archiveDir/$archiveFileName"))
                mRootFile.archive(outputStream, this@Archiver)
                outputStream.close()
            }

            // isInterrupted reads the flag without clearing it, so an interrupt from stopArchive
            // is still visible here.
            if (Thread.currentThread().isInterrupted) {
                target.delete()
                for (listener in mListeners) {
                    listener.onInterrupt()
                }
            }
            else {
                for (listener in mListeners) {
                    listener.onSuccess()
                }

                // A run with collected errors gives listeners onSuccess followed by onError with
                // the whole list.
                if (mErrorMessages.size > 0) {
                    for (listener in mListeners) {
                        listener.onError(mErrorMessages)
                    }
                }
            }
        } catch (e: IOException) {
            // An IOException from creating or writing the file lands here; listeners then get
            // onError only, never onSuccess or onInterrupt.
            Log.e(TAG, e.message)
            mErrorMessages.add(ArchiveErrorMessage(e.message.toString()))
            for (listener in mListeners) {
                listener.onError(mErrorMessages)
            }
        }
        // Cleared on every path that ends normally; only the thread from startArchive sets it
        // true, so calling archive directly leaves it false.
        isRunning = false
    }

    override fun startArchive(): Thread {
        // The flag is set inside the new thread, so it can still read false just after
        // startArchive returns.
        thread = Thread {
            isRunning = true
            this@Archiver.archive()
        }
        thread!!.start()
        return thread!!
    }

    /**
     * Only sets the thread's interrupt flag; archive sees it after the tree returns and then
     * deletes the partial file.
     */
    override fun stopArchive() {
        if (thread != null) {
            thread!!.interrupt()
        }
    }
}
