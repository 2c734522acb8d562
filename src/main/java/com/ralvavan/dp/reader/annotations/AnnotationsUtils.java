package com.ralvavan.dp.reader.annotations;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for building the annotation metadata.
 */
public class AnnotationsUtils {

    /**
     * Creates a JSON object which contains some additional informations (page name and global page index)
     * @param readerView the reader view showing the current page
     * @return the JSON object as a string
     */
    public static String createMetadata(ReaderView readerView) {
        JSONObject jsonObject = new JSONObject();
        try {
            Page page = readerView.getCurrentLayoutContainer().getPageModel();
            // The global index is stored 1-based. Example: index 0 is stored as 1.
            jsonObject.put("globalIndex", SpreadHelper.getPageIndex(page, readerView.getCurrentLayoutContainer().getCurrentPageIndexInSpread()) + 1);
            jsonObject.put("pageName", SpreadHelper.getPageCaptionForDisplay(page, page.getIndexInSpread()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
