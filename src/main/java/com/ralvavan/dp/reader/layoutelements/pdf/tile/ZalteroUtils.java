package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.zaltero.util.EncryptedFileReaderCallback;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.Renderer;
import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.common.fxcrt.RectFArray;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.TextSearch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Static helpers over the Zaltero SDK. The static block initializes the library once, before any
 * document, page or renderer is created through this class.
 */
public class ZalteroUtils {

    private static final String RDK_SIGN = "YOUR_ZALTERO_RDK_SIGN";
    private static final String RDK_SN = "YOUR_ZALTERO_RDK_SN";

    private static final String TAG = ZalteroUtils.class.getSimpleName();

    private static final int INITIAL_MEMORY = 512;

    static {
        // initialize the library
        int ret = Library.initialize(RDK_SN, RDK_SIGN);
        // A non-zero result is only logged, so later SDK calls in this class still run against an
        // uninitialized library.
        if (ret != 0) {
            Log.e(TAG,"Can't initialize zaltero library");
        }
        // The cache size is set even when initialization failed.
        Library.setCacheSize(INITIAL_MEMORY);
    }

    /**
     * Build a pdf document object from a path
     *
     * @param path the path of pdf file
     * @return the pdf document
     * @throws Exception if an error occurred during document creation
     */
    public static PDFDoc createDocumentFromPath(@NonNull final String path) throws Exception {
        // Only in debug mode does an empty or missing path fail fast; otherwise a missing file
        // falls through and the method may return null.
        if (ReaderEngineConstants.DEBUG_MODE) {
            if (TextUtils.isEmpty(path)) throw new IllegalArgumentException();
            if (!new File(path).exists()) throw new IllegalArgumentException();
        }

        PDFDoc pdfDocument = null;
        final File file = new File(path);

        try {
            // When the file is not on disk, a stream is opened through the factory and closed
            // straight away; nothing is read from it.
            if (!file.exists()) {
                InputStream fileInputStream = null;
                try {
                    fileInputStream = InputStreamFactory.getInstance().createInputStreamWithoutDecryption(file);
                } finally {
                    IOUtils.closeQuietly(fileInputStream);
                }
            }

            // Plain files are opened by path. Encrypted files are read through a callback built
            // from the PDF offset, the encrypted size and the decrypted bytes.
            final boolean bFileCrypted = InputStreamFactory.getInstance().isCrypted(path);
            if (!bFileCrypted) {
                if (file.exists()) {
                    try {
                        // A PDFException here is logged and leaves the document null, so callers
                        // must handle a null return.
                        pdfDocument = new PDFDoc(path);
                    } catch (PDFException e) {
                        final File file1 = new File(path);
                        Log.e(TAG, path + " " + file.length(),e);
                    }
                }
            } else {
                try {
                    final int sizeOfPDFOffset = InputStreamFactory.getInstance().getPdfOffsetCrypted(path);
                    final int sizeCryptedOf = InputStreamFactory.getInstance().getSizeCryptedOf(path);
                    final byte[] dataCrypted = InputStreamFactory.getInstance().getPdfDecryptedData(path);
                    final EncryptedFileReaderCallback encryptedReader = new EncryptedFileReaderCallback(sizeOfPDFOffset, sizeCryptedOf, dataCrypted, path);
                    // The encrypted reader is handed to the SDK, which reads through it.
                    pdfDocument = new PDFDoc(encryptedReader, false);
                } catch (FileNotFoundException | PDFException e) {
                    Log.e(TAG, "An error occurred during (encrypt) file opening");
                }
            }

            // Loading happens only after construction succeeded. A null password is passed, so
            // password-protected documents are not unlocked.
            if (pdfDocument != null) {
                pdfDocument.load(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pdfDocument;
    }

    /**
     * Parses the page only once, since already parsed pages are skipped. With img true, the flag
     * value 1 is passed to startParse.
     */
    public static PDFPage parsePage(@NonNull final PDFPage page, final boolean img) throws PDFException {
        if (!page.isParsed()) {
            // Parsing is progressive; resume is called until it stops returning 1, so this blocks
            // the calling thread until parsing ends.
            final Progressive progressive = page.startParse(img ? 1 : 0,null,false);
            // 1 means the parsing has to be continued
            int ret = 1;
            while (ret == 1) ret = progressive.resume();
        }
        return page;
    }

    /**
     * Returns the parse page according to its document and the number of the wanted page
     *
     * @param doc the pdf document
     * @param pageNumber the number of the desired page
     * @return parse page
     * @throws PDFException if an error occurred during page object creation or parsing
     */
    public static PDFPage getParsedPage(@NonNull final PDFDoc doc, final int pageNumber, final boolean img) throws PDFException {
        // The doc must be non-null; getSearchRects and getPageSize pass the result of
        // createDocumentFromPath, which may be null.
        final PDFPage page = doc.getPage(pageNumber);
        return parsePage(page,img);
    }

    /**
     * Returns the bitmap of a page (or a part of page) depending of the bitmap and parameters
     * The position and size parameters are passed to page.getDisplayMatrix()
     *
     * @param backgroundBitmap the modifiable bitmap or null to create
     * @param page the pdf page to render
     * @param scaleX scale factor on the x axis
     * @param scaleY scale factor on the y axis
     * @param backgroundColor the background color of the bitmap
     * @return bitmap
     * @throws PDFException if an error occurred during bitmap rendering
     */
    public static Bitmap renderPage(@Nullable Bitmap backgroundBitmap, @NonNull final PDFPage page, int startX, int startY, int w, int h, float scaleX, float scaleY, @ColorInt int backgroundColor) throws PDFException {
        // The display matrix covers the scaled size, while a newly created bitmap uses the
        // unscaled w and h. For example, w=256 with scaleX=2 maps a 512-pixel-wide page area into
        // a 256-pixel-wide bitmap.
        Matrix2D matrix2D = page.getDisplayMatrix(startX, startY, (int) (w * scaleX), (int) (h * scaleY), 0);

        // A bitmap that is passed in is reused and must be mutable; it is not resized to w and h.
        if (backgroundBitmap == null) {
            backgroundBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        // The bitmap is cleared first so areas the page does not cover show the background color.
        backgroundBitmap.eraseColor(backgroundColor);
        try
        {
            Renderer renderer = new Renderer(backgroundBitmap, true);
            // The content flags value 3 is passed to the SDK unchanged.
            renderer.setRenderContentFlags(3);
            Progressive progress = renderer.startRender(page, matrix2D, null);
            // 1 means the rendering has to be continued, 2 that it is finished
            int state = 1;
            // Rendering runs synchronously until the progressive state leaves 1.
            while(state == 1)
            {
                state = progress.resume();
            }
            // Any end state other than 2 returns null, while a PDFException returns the partly
            // drawn bitmap.
            if(state != 2)
            {
                Log.e(TAG, "No bitmap generated");
                return null;
            }
        }
        catch (PDFException e)
        {
            Log.e(TAG, "An error occurred while bitmap rendering",e);
        }
        return backgroundBitmap;
    }

    /**
     * Returns the bitmap of a page (or a part of page) depending of the bitmap and parameters
     * The position and size parameters are passed to page.getDisplayMatrix()
     *
     * @param backgroundBitmap the modifiable bitmap or null to create
     * @param page the pdf page to render
     * @param backgroundColor the background color of the bitmap
     * @return bitmap
     * @throws PDFException if an error occurred during bitmap rendering
     */
    public static Bitmap renderPage(@Nullable Bitmap backgroundBitmap, @NonNull final PDFPage page, int startX, int startY, int w, int h, @ColorInt int backgroundColor) throws PDFException {
        // Renders with no extra scaling, so the matrix and the bitmap share the same size.
        return renderPage(backgroundBitmap, page,startX,startY,w,h,1.f,1.f, backgroundColor);
    }

    /**
     * Searches all occurrences of pattern in the desired page
     *
     * @param page the pdf page
     * @param pattern the searched pattern
     * @return the list of rectangles containing the searched pattern
     * @throws PDFException if an error occurred during pattern matching
     */
    public static List<RectF> searchAll(@NonNull final PDFPage page, @NonNull final String pattern) throws PDFException {
        final List<RectF> list = new ArrayList<>();
        // The search is limited to the given page, so only rectangles from that page are listed.
        final TextSearch search = new TextSearch(page.getDocument(),null);

        search.setStartPage(page.getIndex());
        search.setEndPage(page.getIndex());
        search.setPattern(pattern);
        search.setSearchFlags(0);

        // Each match can span several rectangles, for example across lines, and all of them are
        // added.
        while (search.findNext()) {
            final RectFArray rectFArray = search.getMatchRects();
            for (int i = 0 ; i < rectFArray.getSize() ; i++) {
                final RectF rectF = rectFArray.getAt(i);
                list.add(rectF);
            }
        }
        return list;
    }

    /**
     * Searches all matching pattern in the desired page of the file
     *
     * @param path the path of pdf file
     * @param pageNumber the number of the desired page
     * @param pattern the pattern to search
     * @return the list of rectangles containing the searched pattern
     * @throws Exception if an error occurred during parsing or pattern matching
     */
    public static List<RectF> getSearchRects(@NonNull final String path, final int pageNumber, @NonNull final String pattern) throws Exception {
        final PDFDoc doc = createDocumentFromPath(path);
        final PDFPage parsedPage = getParsedPage(doc, pageNumber,true);
        return searchAll(parsedPage, pattern);
    }

    /**
     * The page is not parsed; only width and height are read.
     */
    public static Constants.Size getPageSize(String path, int pageNumber) throws Exception {
        PDFDoc doc = createDocumentFromPath(path);
        PDFPage page = doc.getPage(pageNumber);
        float pageHeight = page.getHeight();
        float pageWidth = page.getWidth();
        return new Constants.Size(pageWidth, pageHeight);
    }
}
