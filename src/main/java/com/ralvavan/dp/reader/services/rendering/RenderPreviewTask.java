/*
 * Renders one PDF page into a bitmap whose longer side equals the page's maximum preview size,
 * keeping the page's aspect ratio. The PDF path and the page index come from the ParcelablePage
 * given to the constructor. Any failure while loading or rendering yields null.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.tasks.Task;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;

public class RenderPreviewTask extends Task<String, Object, Object> {
    ParcelablePage _page;

    public RenderPreviewTask(ParcelablePage page) {
        _page = page;
    }

    @Override
    protected Object process(String data) throws Exception {
        Bitmap res;
        try {
            PDFDoc document = ZalteroUtils.createDocumentFromPath(_page.getPdfPath());
            PDFPage page = ZalteroUtils.getParsedPage(document, _page.getPageIndexInPdf(), false);

            // Example: a 600x800 page gives ratio 0.75, so maxSize 400 yields h=400 and w=300. An
            // 800x600 page takes the other branch and gives w=400 and h=300.
            float ratio = page.getWidth() / page.getHeight();
            int maxSize = _page.getMaxPreviewSize();
            int h, w;
            if (ratio > 1) {
                w = maxSize;
                h = (int) (maxSize / ratio);
            } else {
                h = maxSize;
                w = (int) (maxSize * ratio);
            }
            res = ZalteroUtils.renderPage(null, page, 0, 0, w, h, -1);

        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }
}
