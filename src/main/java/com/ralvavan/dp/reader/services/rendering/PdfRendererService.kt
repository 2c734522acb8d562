/*
 * Android bound service whose IPdfRenderer binder lets clients first call initialize, which passes
 * the key and document path to InputStreamFactory.getInstance, then getPageBitmap, which has one
 * shared PreviewGenerator render the requested page into outputPath at a w by h size and logs the
 * elapsed milliseconds. InputStreamFactory.release is called when the service is destroyed.
 */
package com.ralvavan.dp.reader.services.rendering

import android.app.Service
import android.content.Intent
import android.graphics.Point
import android.os.IBinder
import android.util.Log

import com.ralvavan.dp.reader.layoutelements.pdf.PreviewGenerator
import com.ralvavan.utils.crypto.InputStreamFactory

class PdfRendererService : Service() {
    internal var _previewGenerator: PreviewGenerator = PreviewGenerator()

    protected var myRemoteServiceStub: IPdfRenderer.Stub = object : IPdfRenderer.Stub() {
        override fun getPageBitmap(pdfPath: String, outputPath: String, pageIndex: Int, w: Int, h: Int) {
            val start = System.currentTimeMillis()
            _previewGenerator.renderPreview(pdfPath, outputPath, pageIndex, Point(w, h))
            val end = System.currentTimeMillis() - start
            Log.e("Debug", "Rendered in: " + end +" ms")
        }


        override fun initialize(key: String, documentPath: String) {
            InputStreamFactory.getInstance(documentPath, key)
        }

    }

    override fun onBind(intent: Intent): IBinder? {
        return myRemoteServiceStub
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        InputStreamFactory.release()
    }
}
