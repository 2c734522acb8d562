/*
 * Service contract for the open document. getActiveDocument gives a Document with thumbnails,
 * titles, a PageIterator and first, last and summary PagePositionLocations. The service also
 * splits the document into DocParts, each with a float progress and its first and last pages.
 * Listeners for part progress and for flow changes register here, and the matching public dispatch
 * methods fire them.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.sdk.Location.PagePositionLocation;

import java.io.File;
import java.util.Collection;

/**
 * The open document, its parts and its page flow.
 */
public interface DocumentService extends Service {

    interface Document {

        File getThumbnail(Location location);

        String getSectionTitle(int index);

        String getPageTitle(PagePositionLocation location);

        PageIterator createPageIterator();

        PagePositionLocation getSummaryLocation();

        PagePositionLocation getFirstLocation();

        PagePositionLocation getLastLocation();

        boolean isLinearized();

        boolean isRTL();
    }

    interface PageIterator {

        PagePositionLocation next();
    }

    interface DocPart {

        float getProgress();

        PagePositionLocation getFirstPage();

        PagePositionLocation getLastPage();
    }

    interface MultipartDownloadListener {

        void onMultipartProgressChanged(float progress, DocPart part);
    }

    interface FlowChangeListener {

        /**
         * A flow change carries the current location together with the first and last of the flow,
         * the same three values that dispatchFlowChange takes.
         */
        void onFlowChanged(PagePositionLocation current, PagePositionLocation first, PagePositionLocation last);
    }

    Document getActiveDocument();

    Collection<DocPart> getParts();

    DocPart getPartByLocation(PagePositionLocation location);

    void addMultipartDownloadListener(MultipartDownloadListener listener);

    void removeMultipartDownloadListener(MultipartDownloadListener listener);

    void dispatchMultipartProgress(float percent, DocPart part);

    void addFlowChangeListener(FlowChangeListener listener);

    void removeFlowChangeListener(FlowChangeListener listener);

    void dispatchFlowChange(PagePositionLocation current, PagePositionLocation first, PagePositionLocation last);
}
