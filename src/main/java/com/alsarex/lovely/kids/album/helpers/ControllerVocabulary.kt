/*
 * Exports a child's vocabulary list as an HTML file and, on Android KitKat and later, as a PDF,
 * then registers both in an archive folder tree. generateFileTree is the entry point: it loads the
 * child's vocabularies through Realm and hands the list to two wrapper methods. Each wrapper
 * creates its file in the vocabularies directory, has the matching writer fill it, and adds it to
 * a new folder only if the file still exists. The PDF is built one page per createNewPage call,
 * which shares a PrintPage object with generatePdf to carry the next page number and the index of
 * the first vocabulary not yet drawn. Each element's height is measured before it is drawn, so the
 * page break is decided before anything lands on the page.
 */
package com.alsarex.lovely.kids.album.helpers

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log

import com.alsarex.common.FileUtils
import com.alsarex.common.archiver.ArchiveFileObject
import com.alsarex.common.archiver.ArchiveFolderObject
import com.alsarex.common.pdf.A4
import com.alsarex.lovely.kids.album.R
import com.alsarex.lovely.kids.album.models.Child
import com.alsarex.lovely.kids.album.models.Vocabulary

import io.realm.Realm

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

class ControllerVocabulary {
    companion object {

        private val TAG = "ControllerVocabulary"


        /**
         * Writes a complete HTML page: a fixed head whose title is the app name, then each
         * vocabulary's own HTML fragment in list order, then the closing tags. An empty list gives
         * a page with only the head. I/O errors are not caught here; they reach the wrapper, which
         * logs them and leaves the file out of the archive.
         */
        @Throws(IOException::class)
        private fun generateHtml(context: Context, vocabulary_array: List<Vocabulary>,
                                 file_out: File) {
            val fileos = FileOutputStream(file_out)
            val writer = BufferedWriter(OutputStreamWriter(fileos, "UTF-8"))

            try {
                writer.append("""<!DOCTYPE html>
                    <html>
                    <body>
                    <head>
                        <meta charset="utf-8">
                        <meta name="viewport" content="width=device-width, initial-scale=1">
                        <title>""" + context.getString(R.string.app_name) + """</title>
                    </head>""")

                vocabulary_array.forEach {
                    val row = it.toHtml(context)
                    writer.append(row)
                    // Each fragment is pushed to the file stream as soon as it is appended rather
                    // than piling up in the buffer.
                    writer.flush()
                }

                writer.append("""</body>
                    </html>""")
            } finally {
                // Closing the writer first flushes what it still buffers into the file stream; the
                // stream is then flushed and closed.
                writer.close()
                fileos.flush()
                fileos.close()
            }
        }

        /**
         * Starting with morePages true makes the loop run at least once, so an empty list still
         * yields a one-page blank document. Each createNewPage call clears the flag and sets it
         * again only when an element was pushed to the next page.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private fun generatePdf(context: Context, vocabulary_array: List<Vocabulary>,
                                file_out: File) {
            var fos: FileOutputStream? = null
            val pdfDocument = PdfDocument()
            try {
                fos = FileOutputStream(file_out)

                val printPage = PrintPage(true, 1, 0)
                while (printPage.morePages) {
                    createNewPage(context, pdfDocument, printPage, vocabulary_array)
                }

                pdfDocument.writeTo(fos)
            } catch (ex: IOException) {
                Log.e(TAG, ex.localizedMessage)
                // The caller adds the file to the archive only if it still exists.
                file_out.delete()
            } finally {
                pdfDocument.close()
                fos?.close()
            }


        }

        /**
         * Draws one page starting at printPage.iVocabulary, stacking elements down from the top
         * margin until the list ends or the next element must move to a new page. It then finishes
         * the page and writes the next page number and next index back into printPage for the
         * following call.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private fun createNewPage(context: Context, pdfDocument: PdfDocument,
                                  printPage: PrintPage,
                                  vocabulary_array: List<Vocabulary>) {

            var i: Int = printPage.iVocabulary
            val pageWidth = A4.width
            val pageHeight = A4.height

            val margin_v = 40
            val margin_h = 60
            val margin_right = 40

            // Elements span the page width minus the 60-unit left margin and the 40-unit right
            // margin, i.e. pageWidth minus 100.
            val widthElement = pageWidth - margin_h - margin_right
            val spacingBetweenLine = 15
            val paddingTop = 10
            val paddingBottom = 10
            val elementHeightMin = 80
            val textSizeTitle = 22.0F
            val textSize = 20.0F

            var heightInit = margin_v
            var heightElement: Int

            val pageInfo: PdfDocument.PageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, printPage.pageNumber).create()
            val page = pdfDocument.startPage(pageInfo)

            val canvas: Canvas = page.canvas

            // Title and explanation leave room for the age drawn on the right
            val widthTitle = widthElement - margin_h - margin_right

            // Cleared here so that running out of elements ends the loop in generatePdf; only the
            // break below sets it again.
            printPage.morePages = false
            if (!vocabulary_array.isEmpty())
                while (i < vocabulary_array.size) {
                    // Measured with the same widths and sizes that drawElement uses, so the slot
                    // reserved here matches what is drawn.
                    heightElement = measureElementHeight(
                            vocabulary_array[i], widthElement,
                            spacingBetweenLine, paddingTop, paddingBottom,
                            elementHeightMin, textSizeTitle, textSize, widthTitle)
                    // An element goes to the next page only when it would reach the bottom and
                    // would fit below the top margin of a new page. A taller element is drawn
                    // anyway, so the loop always moves forward and cannot page forever.
                    if (heightInit + heightElement >= pageHeight && margin_v + heightElement < pageHeight) {
                        printPage.morePages = true
                        break
                    } else
                        drawElement(context, canvas, vocabulary_array[i], margin_h, heightInit,
                                margin_right, margin_v, widthElement, spacingBetweenLine,
                                paddingTop, paddingBottom,
                                textSizeTitle, textSize, widthTitle)

                    // heightInit is the top of the next element. For example, starting at 40,
                    // elements of 85 and 109 put the third at 234. An element stays on this page
                    // only while its bottom ends above the page height.
                    heightInit += heightElement
                    i++
                }


            pdfDocument.finishPage(page)
            printPage.pageNumber += 1
            // The index written back is the element that did not fit, so the next page starts with
            // it.
            printPage.iVocabulary = i
        }

        /**
         * Sums top padding, title height, line spacing, explanation height and bottom padding,
         * then raises the total to at least elementHeightMin. For example, a 26 title and 48
         * explanation give 10+26+15+48+10 = 109. If title and explanation add up to only 40, the
         * total of 75 is raised to 80.
         */
        private fun measureElementHeight(vocabulary: Vocabulary, widthElement: Int,
                                         spacingBetweenLine: Int, paddingTop: Int,
                                         paddingBottom: Int, elementHeightMin: Int,
                                         textSizeTitle: Float, textSize: Float,
                                         widthTitle: Int): Int {
            var heightElement = 0

            heightElement += paddingTop

            heightElement += measureTitle(vocabulary, widthElement, textSizeTitle,
                    widthTitle)
            heightElement += spacingBetweenLine

            heightElement += measureExplanation(vocabulary, widthElement,
                    textSize, widthTitle)
            heightElement += paddingBottom

            if (elementHeightMin > heightElement)
                heightElement = elementHeightMin

            return heightElement
        }

        /**
         * Places the title at the element's top left and the age on the right at the same top. The
         * explanation goes below the drawn title height plus the line spacing. That drawn height
         * equals the measured one because drawTitle and measureTitle share size, typeface and wrap
         * width.
         */
        private fun drawElement(context: Context, canvas: Canvas, vocabulary: Vocabulary,
                                xLeft: Int, yTop: Int,
                                xRight: Int, yBottom: Int,
                                widthElement: Int, spacingBetweenLine: Int, paddingTop: Int,
                                paddingBottom: Int,
                                textSizeTitle: Float, textSize: Float,
                                widthTitle: Int) {

            var vertical = yTop + paddingTop

            val heightTitle = drawTitle(context, widthElement, vocabulary, canvas, xLeft, vertical,
                    textSizeTitle, widthTitle)

            drawYearsOld(context, vocabulary, canvas, widthElement, xRight, vertical,
                    textSize)

            vertical += heightTitle + spacingBetweenLine

            drawExplanation(context, widthElement, vocabulary, canvas, xLeft, vertical,
                    textSize, widthTitle)
        }

        /**
         * Lays out the word in a bold italic pink paint wrapped to widthTitle and draws it with
         * its top left at (xLeft, yTop) by translating the canvas there and back. It returns the
         * layout height so the caller can place the explanation below it.
         */
        private fun drawTitle(context: Context, widthElement: Int, vocabulary: Vocabulary,
                              canvas: Canvas, xLeft: Int, yTop: Int,
                              textSizeTitle: Float,
                              widthTitle: Int): Int {

            val textPaintTitle = TextPaint()
            textPaintTitle.textSize = textSizeTitle
            // Context.getColor exists only from API 23; older versions read the color through
            // Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                textPaintTitle.color = context.getColor(R.color.normal_pink)
            else
                textPaintTitle.color = context.resources.getColor(R.color.normal_pink)

            textPaintTitle.typeface = Typeface.create(Typeface.create(Typeface.DEFAULT,
                    Typeface.BOLD), Typeface.ITALIC)

            // A null word throws NullPointerException, which is not an IOException. It passes the
            // inner PDF catch and is logged by the wrapper's catch, so the file is not added to
            // the archive.
            val text = vocabulary.word!!
            val staticLayout = StaticLayout(text, textPaintTitle, widthTitle, Layout.Alignment.ALIGN_NORMAL,
                    1F, 1F, true)

            // The height is the layout's own height, all its lines as drawn.
            val textHeightTotal = staticLayout.height

            canvas.save()
            canvas.translate(xLeft.toFloat(), yTop.toFloat())
            staticLayout.draw(canvas)
            canvas.translate(-xLeft.toFloat(), -yTop.toFloat())

            return textHeightTotal
        }

        /**
         * Draws the explanation in gray with the default typeface, wrapped to widthTitle like
         * measureExplanation, with its top left at (xLeft, yTop).
         */
        private fun drawExplanation(context: Context, widthElement: Int, vocabulary: Vocabulary,
                                    canvas: Canvas, xLeft: Int, yTop: Int,
                                    textSize: Float,
                                    widthTitle: Int): Int {

            val textPaint = TextPaint()
            textPaint.textSize = textSize
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                textPaint.color = context.getColor(R.color.gray)
            else
                textPaint.color = context.resources.getColor(R.color.gray)

            val text = vocabulary.explanation!!
            val staticLayout = StaticLayout(text, textPaint, widthTitle, Layout.Alignment.ALIGN_NORMAL,
                    1F, 1F, true)

            canvas.save()
            val textHeightTotal = staticLayout.height
            canvas.translate(xLeft.toFloat(), yTop.toFloat())
            staticLayout.draw(canvas)
            canvas.translate(-xLeft.toFloat(), -yTop.toFloat())

            return textHeightTotal
        }

        /**
         * Draws the age text in light pink italic with a right-aligned paint. The canvas origin is
         * moved horizontally to xRight plus widthElement, at the same top as the title.
         */
        private fun drawYearsOld(context: Context, vocabulary: Vocabulary,
                                 canvas: Canvas, widthElement: Int,
                                 xRight: Int, yTop: Int, textSize: Float): Int {
            val textPaintThird = TextPaint()
            textPaintThird.textSize = textSize
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                textPaintThird.color = context.getColor(R.color.light_pink)
            else
                textPaintThird.color = context.resources.getColor(R.color.light_pink)
            textPaintThird.textAlign = Paint.Align.RIGHT
            textPaintThird.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)

            val text = vocabulary.age.getAge(context)
            val staticLayout = StaticLayout(text, textPaintThird, widthElement, Layout.Alignment.ALIGN_NORMAL,
                    1F, 1F, true)

            canvas.save()
            val textHeightTotal = staticLayout.height

            canvas.translate(xRight.toFloat() + widthElement, yTop.toFloat())
            staticLayout.draw(canvas)
            canvas.translate(-(xRight.toFloat() + widthElement), -yTop.toFloat())

            return textHeightTotal
        }

        /**
         * Color does not affect line breaking, so the measuring paint leaves it out. The height
         * returned here must match drawTitle's for pages to break where drawn elements actually
         * end.
         */
        private fun measureTitle(vocabulary: Vocabulary, widthElement: Int,
                                 textSizeTitle: Float,
                                 widthTitle: Int): Int {
            val textPaintTitle = TextPaint()
            textPaintTitle.textSize = textSizeTitle
            // The same typeface as drawTitle, so the title wraps into as many lines as drawn.
            textPaintTitle.typeface = Typeface.create(Typeface.create(Typeface.DEFAULT,
                    Typeface.BOLD), Typeface.ITALIC)

            val text = vocabulary.word!!
            val staticLayout = StaticLayout(text, textPaintTitle, widthTitle, Layout.Alignment.ALIGN_NORMAL,
                    1F, 1F, true)

            return staticLayout.height
        }

        /**
         * Mirrors drawExplanation's text size, default typeface and wrap width, without a color.
         */
        private fun measureExplanation(vocabulary: Vocabulary, widthElement: Int,
                                       textSize: Float,
                                       widthTitle: Int): Int {
            val textPaint = TextPaint()
            textPaint.textSize = textSize

            val text = vocabulary.explanation!!
            val staticLayout = StaticLayout(text, textPaint, widthTitle, Layout.Alignment.ALIGN_NORMAL,
                    1F, 1F, true)

            return staticLayout.height
        }

        /**
         * Adds a folder named by the archive_vocabulary string, holding the PDF and HTML exports
         * of the child's vocabularies. The folder is attached to archiveFolderObject even when
         * neither file was written, in which case it is empty.
         */
        fun generateFileTree(context: Context, realm: Realm, archiveFolderObject: ArchiveFolderObject,
                             child: Child) {
            val archiveMain = ArchiveFolderObject(archiveFolderObject, context.getString(R.string.archive_vocabulary))
            // Both exports take this one list, so they show the vocabularies in the same order.
            val result = realm.findAllVocabulariesSorted(child)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                generatePdf(context, archiveMain, result, child)
            }
            generateHtml(context, archiveMain, result, child)

            archiveFolderObject.fileObjects.add(archiveMain)
        }

        /**
         * Resolves the child's HTML path in the vocabularies directory, creates and writes the
         * file, and adds it to archiveMain as archive_vocabulary plus ".html". Any exception from
         * creating or writing is only logged and skips the add.
         */
        private fun generateHtml(context: Context, archiveMain: ArchiveFolderObject, result: List<Vocabulary>,
                                 child: Child) {
            val filename = FileUtils.generateVocabularyFilename(child.id, "html")
            val dirHTML = FileUtils.getVocabulariesDir(context)
            FileUtils.checkPath(dirHTML)
            try {
                val file = File(dirHTML, filename)
                file.parentFile.mkdirs()
                // createNewFile returns false for an existing file, but the exists check still
                // passes, and FileOutputStream truncates it, so an earlier export is overwritten.
                file.createNewFile()
                if (file.exists()) {
                    generateHtml(context, result, file)
                    val archiveFile = ArchiveFileObject(archiveMain, file, true,
                            context.getString(R.string.archive_vocabulary) + ".html")
                    if (archiveFile.file.exists()) archiveMain.fileObjects.add(archiveFile)
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }

        /**
         * Same steps as the HTML wrapper for the PDF, named archive_vocabulary plus ".pdf".
         */
        private fun generatePdf(context: Context, archiveMain: ArchiveFolderObject, result: List<Vocabulary>,
                                        child: Child) {
            val filename = FileUtils.generateVocabularyFilename(child.id, "pdf")
            val dirPDF = FileUtils.getVocabulariesDir(context)
            FileUtils.checkPath(dirPDF)
            try {
                val file = File(dirPDF, filename)
                file.parentFile.mkdirs()
                file.createNewFile()
                if (file.exists()) {
                    generatePdf(context, result, file)
                    val archiveFile = ArchiveFileObject(archiveMain, file, true,
                            context.getString(R.string.archive_vocabulary) + ".pdf")
                    // The inner generatePdf deletes the file when writing fails, so this check
                    // keeps a failed PDF out of the archive.
                    if (archiveFile.file.exists()) archiveMain.fileObjects.add(archiveFile)
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }

        /**
         * Mutable paging state passed between generatePdf and createNewPage: whether another page
         * is needed, the number for the next page starting at 1, and the index of the next
         * vocabulary to draw.
         */
        data class PrintPage(var morePages: Boolean, var pageNumber: Int, var iVocabulary: Int)
    }
}
