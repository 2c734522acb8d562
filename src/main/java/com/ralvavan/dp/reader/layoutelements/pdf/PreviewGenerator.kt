/*
 * Supplies bitmap previews of PDF pages and caches each one as a JPEG file on disk. load decodes
 * an existing preview file directly. When the file is missing, load takes a per-path lock, checks
 * again, and either renders the page or loads the file another thread just wrote. Rendering opens
 * the document through ZalteroUtils, draws the page into a bitmap claimed from the ImageWorker
 * cache, and writes it out through a temporary file. A cancel flag is checked before each costly
 * step, and nothing in this class clears it once it is set.
 */
package com.ralvavan.dp.reader.layoutelements.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import com.ralvavan.dp.reader.layoutelements.image.load.ImageWorker
import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils
import com.ralvavan.io.FileExt
import com.zaltero.sdk.pdf.PDFDoc
import com.zaltero.sdk.pdf.PDFPage
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.apache.commons.io.IOUtils

class PreviewGenerator {

    // One lock per preview file, so the same preview is not rendered twice at once
    private object _concurrentMap : ConcurrentHashMap<String, Lock>()

    /**
     * An existing file is decoded without locking. A missing file is checked again under the lock,
     * so a render that finishes meanwhile is loaded rather than repeated.
     */
    fun load(path: String, previewPath: String, pageIndex: Int, size: Point): Bitmap? {
        if (isCancelled) return null
        return if (!File(previewPath).exists()) {
            renderOrLoadPreview(path, previewPath, pageIndex, size)
        } else {
            loadPreview(previewPath)
        }
    }

    /**
     * The vertical position puts the text's centre on the canvas centre. For example, with ascent
     * -280 and descent 70, the baseline goes to height/2 + 105.
     */
    private fun paintDebug(res: Bitmap?, color: Int): Bitmap? {
        if (res == null) return null
        val p = Paint()
        p.color = color
        p.textAlign = Paint.Align.CENTER
        p.textSize = 300F
        val canvas = Canvas(res)
        canvas.drawText("Hello", (canvas.width / 2).toFloat(), canvas.height / 2 - (p.descent() + p.ascent()) / 2, p)
        return res
    }

    /**
     * Decoding takes two passes. The first reads only the bounds. The second decodes into a cache
     * bitmap of exactly that size. It needs a fresh stream because the first pass has already
     * consumed the other one. A missing file returns null.
     */
    fun loadPreview(previewPath: String): Bitmap? {
        if (isCancelled) return null
        var inputStreamToRelease: InputStream? = null
        var inputStreamToDecode: InputStream? = null
        try {
            var bmp: Bitmap? = null
            val opts = BitmapFactory.Options()
            // Android accepts an inBitmap for reuse only when the decode is mutable.
            opts.inMutable = true
            inputStreamToDecode = BufferedInputStream(FileInputStream(previewPath))
            inputStreamToRelease = BufferedInputStream(FileInputStream(previewPath))
            opts.inJustDecodeBounds = true
            opts.inBitmap = null
            BitmapFactory.decodeStream(inputStreamToDecode, null, opts)
            opts.inSampleSize = 1
            // A cancel between passes returns null, because bmp has not been assigned yet.
            if (isCancelled) return bmp
            opts.inBitmap = ImageWorker.getCache().claim(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888)
            opts.inJustDecodeBounds = false
            if (isCancelled) return bmp
            bmp = BitmapFactory.decodeStream(inputStreamToRelease, null, opts)
            return bmp
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            IOUtils.closeQuietly(inputStreamToDecode)
            IOUtils.closeQuietly(inputStreamToRelease)
        }
        return null
    }

    private val _cancelled = AtomicBoolean()

    val isCancelled: Boolean
        get() = _cancelled.get()

    /**
     * Unlike renderOrLoadPreview, this renders only when the file is absent under the lock. If the
     * file already exists it returns null. Any exception is printed and also yields null.
     */
    fun renderPreview(pdfPath: String, previewPath: String, pageIndex: Int, size: Point): Bitmap? {
        try {
            val lock = _concurrentMap.getOrPut(previewPath) { ReentrantLock() }
            var bmp: Bitmap? = null
            lock.withLock {
                if (!File(previewPath).exists()) {
                    bmp = render(pdfPath, previewPath, size, pageIndex)
                }
            }
            // The entry is dropped after use, so a later call for the same path creates a fresh
            // lock.
            _concurrentMap.remove(previewPath)
            return bmp
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun renderOrLoadPreview(pdfPath: String, previewPath: String, pageIndex: Int, size: Point): Bitmap? {
        try {
            val lock = _concurrentMap.getOrPut(previewPath) { ReentrantLock() }
            var bmp: Bitmap? = null
            lock.withLock {
                bmp = if (!File(previewPath).exists()) {
                    render(pdfPath, previewPath, size, pageIndex)
                } else {
                    loadPreview(previewPath)
                }
            }
            _concurrentMap.remove(previewPath)
            return bmp
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The bitmap is returned even when writeBitmap skips or fails the write.
     */
    private fun render(pdfPath: String, previewPath: String, size: Point, pageIndex: Int): Bitmap? {
        if (isCancelled) return null
        File(pdfPath)
        val bmp = renderPdf(pdfPath, pageIndex, size.x, size.y)
        writeBitmap(previewPath, bmp)
        return bmp
    }

    private fun renderPdf(path: String, pageIndex: Int, w: Int, h: Int): Bitmap? {
        var doc: PDFDoc? = null
        var page: PDFPage? = null
        try {
            doc = ZalteroUtils.createDocumentFromPath(path)
            // Cancellation is checked after opening the document and again after parsing the page.
            // Either check returns null without rendering.
            if (doc != null && !isCancelled) {
                page = ZalteroUtils.getParsedPage(doc, pageIndex, false)
                if (!isCancelled) {
                    val bmpBuf = ImageWorker.getCache().claim(w, h, Bitmap.Config.ARGB_8888)
                    // The whole page is drawn at offset 0,0 into the w×h buffer on a white
                    // background.
                    return ZalteroUtils.renderPage(bmpBuf, page!!, 0, 0, w, h, Color.WHITE)
                }
            }
        } finally {
            // Runs on every path, including exceptions, so the native document is always released.
            closeHolder(doc, page)
        }

        return null
    }

    /**
     * Compresses to JPEG at quality 95 through the temp file given by FileExt.useTmp. It returns
     * whether the target path exists afterwards, and false for a null bitmap or a cancelled
     * generator.
     */
    private fun writeBitmap(path: String, bmp: Bitmap?): Boolean {
        if (bmp != null && !isCancelled) {
            val f = File(path)
            FileExt(path).useTmp { tmp ->
                FileOutputStream(tmp, false).use { out ->
                    bmp.compress(Bitmap.CompressFormat.JPEG, 95, out)
                }
            }
            return f.exists()
        }
        return false
    }

    /**
     * After this, load, loadPreview and render return null.
     */
    fun cancel() {
        _cancelled.set(true)
        IOUtils.closeQuietly(_inputStream)
    }

    /**
     * A null document is skipped.
     */
    private fun closeHolder(pdfDoc: PDFDoc?, page: PDFPage?) {
        pdfDoc?.delete()
    }

    /**
     * cancel closes this stream.
     */
    private var _inputStream: InputStream? = null
}
