/*
 * Maps screen points to the layout elements of the reader view's current layout container and
 * builds a DisplayContext for a view, giving its size and position, and for PDF page elements also
 * the page index, file paths and scale. The reader view and activity are held only weakly, so each
 * accessor that needs them returns null once they are gone. Point-based calls go through getViewAt
 * first, then hand the element found to isViewPDF or getContextFor(View).
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.lang.ref.WeakReference;
import java.util.List;

public class SelectionContextHelper implements ContextHelper{

    private WeakReference<ReaderView> _readerViewRef;
    private WeakReference<AppCompatActivity> _readerActivity;

    public SelectionContextHelper(ReaderView rv, AppCompatActivity readerActivity) {
        this._readerViewRef = new WeakReference<ReaderView>(rv);
        this._readerActivity = new WeakReference<AppCompatActivity>(readerActivity);
    }

    @Override
    public View getViewById(String id) {
        return null;
    }

    @Override
    public View getViewAt(Point point) {
        // The weak reference is cleared once the reader view is garbage-collected; null then means
        // no view can be found.
        ReaderView rv = this._readerViewRef.get();
        if (rv == null) {
            return null;
        }
        List<LayoutElement<?>> elements = rv.getCurrentLayoutContainer().getLayoutElements();

        // Returns the first element whose on-screen rectangle holds the point, edges included.
        // Example: an element at screen (100,200) of width 50 gives point (150,210) the local
        // offset (50,10); 50 <= 50, so it matches.
        for (LayoutElement element : rv.getCurrentLayoutContainer().getLayoutElements()) {
            int[] location = new int[2];
            element.getLocationOnScreen(location);
            // Converts the screen point to coordinates local to the element, so they can be
            // compared with the element's bounds size.
            Point _point = new Point(point.x - location[0], point.y - location[1]);
            if (_point.x >= 0 && _point.x <= element.getBounds().size.width && _point.y >= 0 && _point.y <= element.getBounds().size.height) {
                return element;
            }
        }

        return null;
    }

    public boolean isViewPDFAt(Point point) {
        return isViewPDF(this.getViewAt(point));
    }

    public DisplayContext getContextFor(Point point) {
        return this.getContextFor(this.getViewAt(point));
    }

    private boolean isViewPDF(View view) {
        return view != null && view instanceof AbsLEPDF;
    }

    @Override
    public DisplayContext getContextFor(View view) {
        if (view == null)
            return null;

        DisplayContext context = null;
        // Only an AbsLEPDF whose description is an LEPDFDescription gets the PDF context; every
        // other view falls through to the generic context below.
        if (this.isViewPDF(view)) {
            AbsLEPDF lepdf = (AbsLEPDF) view;
            if (lepdf.getLayoutElementDescription() instanceof LEPDFDescription) {
                LEPDFDescription description = (LEPDFDescription) lepdf.getLayoutElementDescription();
                context = new DisplayContext(view.getWidth(), view.getHeight(), view.getLeft(), view.getTop(), 0, description.getPageIndex(), true);

                context.setPdfPath(description.getFileSource().getAbsoluteFilePath());
                context.setPdfName(description.getFileSource().getRelativePath());
                // The parent scale is used for both axes, so the PDF context is always scaled
                // uniformly.
                context.setScaleX((float) lepdf.getParentScale());
                context.setScaleY((float) lepdf.getParentScale());
            }
        }

        if (context != null) {
            return context;
        }

        // Non-PDF views get a page index of -1 and a false flag, keeping their size and position.
        return new DisplayContext(view.getWidth(), view.getHeight(), view.getLeft(), view.getTop(), 0, -1, false);
    }

    @Override
    public Context getApplicationContext() {
        ReaderView rv = this._readerViewRef.get();
        if (rv == null) {
            return null;
        }
        // Reached through the reader view, so the result is null whenever the view has been
        // collected.
        return rv.getContext().getApplicationContext();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this._readerActivity.get();
    }
}
