package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.SideToolbarBar;
import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Side toolbar view built from the document's side toolbar description and the reader view's
 * action controller. The reader view is read only during construction.
 */
public class SideToolbarBarOld extends SideToolbarBar.SideToolbarView {
    protected TocBar.TocContentAdapter _adapter;

    public SideToolbarBarOld(Context context, AVEDocument doc, final ReaderView _readerView) {
        super(context, doc.getSideToolbarDescription(), _readerView.getAveActionController());
    }
}
