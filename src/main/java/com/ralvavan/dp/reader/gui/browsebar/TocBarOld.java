package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.glasspane.TocView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.graphics.AQColorUtils;

/**
 * Table-of-contents view that navigates through a BrowseBarListener with animation. It is filled
 * from the children of the document's PDF table of contents. setBackgroundFromDescription then
 * derives the item, active and list colours from a MenuBarDescription.
 */
public class TocBarOld extends TocView {
    protected TocBar.TocContentAdapter _adapter;

    public TocBarOld(Context context, AVEDocument doc, final BrowseBar.BrowseBarListener browseBarListener) {
        super(context, new TocBar.TocBarImplementation() {
            @Override
            public void goToLocation(ReaderLocation location) {
                // Entries without a location are ignored instead of being passed on.
                if (location != null) {
                    browseBarListener.goToLocation(location, true);
                }
            }
        });

        // Adapter
        _adapter = new TocBar.TocContentAdapter(context, this, doc.getTocPdfContent().getChildren());
        // The tree adapter receives the top-level entries of the PDF table of contents.
        _listView.setTreeAdapter(_adapter);
    }

    public void setBackgroundFromDescription(MenuBarDescription param_aBackground) {
        // An alpha of 192 is about 75% opaque and is used when the description is translucent.
        int iAlpha = (param_aBackground.isTranslucent() ? 192 : 255);
        // The description's alpha byte is replaced. For example, colour 0x123456 with translucent
        // set gives 0xC0123456.
        _itemBackground = iAlpha << 24 | (param_aBackground.getColor() & 0xFFFFFF);
        _activeBackground = AQColorUtils.scaleLuminosity(_itemBackground, 0.75f);

        for (MenuBarItemDescription itemDesc : param_aBackground.getItems())
            if (itemDesc.getType() == 20) {
                _itemTextColor = itemDesc.getTextColor();
                _activeTextColor = AQColorUtils.scaleLuminosity(_itemTextColor, .75f);
            }

        // Change background-color of listView
        _listView.setBackgroundColor(AQColorUtils.scaleLuminosity(_itemBackground, .80f));
    }
}
