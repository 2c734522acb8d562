/*
 * Renders one PDF page to a bitmap for the image worker by passing a PdfRequest's path, output
 * path, page index and requested size to a PreviewGenerator. Cancelling stops the generator and
 * sets a flag, and after that load returns null at once.
 */
package com.ralvavan.dp.reader.layoutelements.pdf

import android.graphics.Bitmap
import android.graphics.Point
import android.os.FileObserver
import com.ralvavan.dp.reader.layoutelements.image.load.ImageRequest
import com.ralvavan.dp.reader.layoutelements.image.load.ImageWorker
import com.ralvavan.dp.reader.layoutelements.image.load.PdfRequest
import java.util.concurrent.atomic.AtomicBoolean

class PDFLoader : ImageWorker.BitmapLoader {
    private var mFileObserver: FileObserver? = null
    private val mCancelled: AtomicBoolean = AtomicBoolean()
    private val mPreviewGenerator = PreviewGenerator()

    override fun load(request: ImageRequest): Bitmap? {
        if (isCancelled()) {
            return null
        }
        // Any other request type fails this cast with a ClassCastException.
        val pdfRequest = request as PdfRequest
        val path: String = pdfRequest.getPath()
        val pathToWrite: String = pdfRequest.getPathToWrite()
        val pageIndex: Int = pdfRequest.getPageIndex()
        val reqSize: Point = pdfRequest.getReqSize()
        return mPreviewGenerator.load(path, pathToWrite, pageIndex, reqSize)
    }

    override fun cancel() {
        mPreviewGenerator.cancel()
        mCancelled.set(true)
    }

    override fun isCancelled(): Boolean {
        return mCancelled.get()
    }
}
