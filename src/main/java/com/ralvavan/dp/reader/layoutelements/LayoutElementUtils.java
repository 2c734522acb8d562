/*
 * Converts a layout element's page-relative frame into absolute bounds by multiplying its
 * fractional coordinates by the original page size and a zoom factor. The window-aware overload
 * then shrinks the result uniformly to fit the window. When page data is missing, it falls back to
 * the element's non-page bounds.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LayoutElementUtils
{

	public LayoutElementUtils() {
		super();
	}

	/**
	 * For example, a relative x of 0.25 on a page 800 wide at zoom 2 gives 0.25*800*2 = 400.
	 * Widths and heights use the page width and height the same way.
	 */
	public static Constants.Rect getOriginalBounds(LayoutElementDescription description, double zoom) {
		Constants.Rect toReturn = new Constants.Rect();
		Constants.Rect relativeFrame = description.getRelativeFrame();
		Constants.Size originalPageSize = description.getOriginalPageSize();
		// If either the frame or the page size is null, the Rect is returned exactly as
		// constructed.
		if (relativeFrame != null && originalPageSize != null) {
			toReturn.origin.x = relativeFrame.origin.x * originalPageSize.width * zoom;
			toReturn.origin.y = relativeFrame.origin.y * originalPageSize.height * zoom;
			toReturn.size.width = relativeFrame.size.width * originalPageSize.width * zoom;
			toReturn.size.height = relativeFrame.size.height * originalPageSize.height * zoom;
		}
		return toReturn;
	}

	public static Constants.Rect getOriginalBounds(LayoutElementDescription description, Point windowSize, double zoom) {
		Constants.Rect toReturn = new Constants.Rect();
		Constants.Rect relativeFrame = description.getRelativeFrame();
		Constants.Size originalPageSize = description.getOriginalPageSize();
		if(relativeFrame != null && originalPageSize != null) {
			toReturn.origin.x = relativeFrame.origin.x * originalPageSize.width * zoom;
			toReturn.origin.y = relativeFrame.origin.y * originalPageSize.height * zoom;
			toReturn.size.width = relativeFrame.size.width * originalPageSize.width * zoom;
			toReturn.size.height = relativeFrame.size.height * originalPageSize.height * zoom;

			// If the element is wider than the window, everything, origin included, is scaled by
			// the same ratio. For example, a width of 1200 in a window 600 wide gives a ratio of
			// 0.5, so height 400 becomes 200.
			if (toReturn.size.width / (float) windowSize.x > 1) {
				double ratio = (double) windowSize.x / toReturn.size.width;
				toReturn.origin.x *= ratio;
				toReturn.origin.y *= ratio;
				toReturn.size.width *= ratio;
				toReturn.size.height *= ratio;
			}
			// The height check runs after the width fit, so a rect can shrink twice. The second
			// pass only applies if it is still taller than the window.
			if (toReturn.size.height / (float) windowSize.y > 1) {
				double ratio = (double) windowSize.y / toReturn.size.height;
				toReturn.origin.x *= ratio;
				toReturn.origin.y *= ratio;
				toReturn.size.width *= ratio;
				toReturn.size.height *= ratio;
			}
		} else { //LayoutElement without page info
			// With empty non-page bounds, the Rect is returned exactly as constructed.
			if (!description.getNonPageRelativeBounds().isEmpty()) {
				toReturn.set(description.getNonPageRelativeBounds());
				toReturn = toReturn.scale(zoom);
				if(toReturn.size.width > windowSize.x) {
					toReturn = toReturn.scale(windowSize.x / toReturn.size.width);
				}
				if(toReturn.size.height > windowSize.y) {
					toReturn = toReturn.scale(windowSize.y / toReturn.size.height);
				}
			}
		}
		return toReturn;
	}
}
