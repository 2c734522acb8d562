/*
 * Builds a list item for an annotation whose location is a page position, with or without a
 * section. The location is mapped to an internal section, spread and page, the page is looked up,
 * and a preview path and display label are chosen. Any other location type, or a missing page,
 * returns null.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.Arrays;

public class AnnotationItemFactory {
	
	public static AnnotationItem create(Context context, AVEDocument document, IAnnotation annotation) {
		AnnotationItem item = null;
		
		// annotation.getLocation() must not be null, because both type checks call it directly.
		if (annotation.getLocation().getLocationType() == ReaderLocation.LOCATION_TYPE_PAGE_POSITION || annotation.getLocation().getLocationType() == ReaderLocation.LOCATION_TYPE_PAGE_POSITION_NO_SECTION) {
			InternalPagePositionLocation tempLocation = (InternalPagePositionLocation) document.mapToInternalLocation(annotation.getLocation());
			
			String previewPath = null;
			String[] spreadPreviewPaths = new String[0];
			String pageNumber = null;
			
			Page page = document.getPage(context, tempLocation.getNumSection(), tempLocation.getNumSpread());
			if (page != null) {
				previewPath = page.getThumbnailFilePath();
				if (previewPath != null) {
					// The thumbnail string can hold one path per page of the spread, separated by
					// ';', and the page index picks one. "a;b" with page 1 gives "b". "a;" splits
					// to ["a"], so "a" is used; an out-of-range index with several parts keeps the
					// whole string.
					spreadPreviewPaths = previewPath.split(";");
					if (!TextUtils.isEmpty(previewPath) && previewPath.contains(";")) {
						if (tempLocation.getNumPage() < spreadPreviewPaths.length) {
							previewPath = spreadPreviewPaths[tempLocation.getNumPage()];
						}else if (spreadPreviewPaths.length == 1) {
							previewPath = spreadPreviewPaths[0];
						}
					}
				} else {
					// The fallback preview string is split only for the spread list, while
					// previewPath keeps the whole value.
					previewPath = page.getPreviewFilePath();
					if (previewPath != null) {
						spreadPreviewPaths = previewPath.split(";");
					}
				}
				
				String pageCaptionForDisplay = SpreadHelper.getPageCaptionForDisplay(page, tempLocation.getNumPage());
				// When the page has no display caption, its numeric page index is used as the
				// label.
				pageNumber = TextUtils.isEmpty(pageCaptionForDisplay) ? Integer.toString(SpreadHelper.getPageIndex(page, tempLocation.getNumPage())) : pageCaptionForDisplay;

				// Both preview paths null leaves the spread array empty, so an empty list is
				// passed.
				item = new AnnotationItem(previewPath, pageNumber, tempLocation, Arrays.asList(spreadPreviewPaths), annotation);
			}
		}

		return item;
	}
}
