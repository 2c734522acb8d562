package com.ralvavan.dp.reader.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.ralvavan.dp.reader.model.Constants.PageCaptionSummary;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;

public class SpreadHelper {

	private static final String LOG_TAG = "SpreadHelper";

	/**
	 * Splits a semicolon-separated list such as "0;1" into its entries in order. A null name gives
	 * an empty list, never null. Empty entries between separators are kept, but trailing empty
	 * ones are dropped by String.split.
	 */
	public static List<String> splitString(String name){
		List<String> pageNumbers = new ArrayList<String>();
		if(name != null){
			String[] pageArray = name.split(";");
			for (int i = 0; i < pageArray.length; i++) {
				pageNumbers.add(pageArray[i]);
			}
		}
		return pageNumbers;
	}
	
	/**
	 * Returns the zero-based index stored for the given frame of a spread. A frameIndex past the
	 * end falls back to the first entry. A page with no entries yields 0. A non-numeric entry
	 * throws NumberFormatException to the caller.
	 */
	public static int getPageIndex(Page page, int frameIndex) {
		List<String> pageNumbers = splitString(page.getPageIndex());
		
		int pageIndex = 0;
		
		int pageSize = pageNumbers.size();
		// A negative frameIndex passes this test and makes get() throw.
		if(frameIndex < pageSize){
			pageIndex = Integer.parseInt(pageNumbers.get(frameIndex));
		}else{
			// fall back to the page index of the first frame
			if (pageNumbers.size() > 0) {
				pageIndex = Integer.parseInt(pageNumbers.get(0));
			}
		}
		return pageIndex;
	}
	
	/**
	 * Converts the stored zero-based indexes to one-based and joins them with "-" in stored order.
	 * For example, "4;5" becomes "5-6" and no entries give "".
	 */
	public static String getPageIndexForDisplay(Page page){
		String stringPageIndex = "";
		List<String> pageNumbers = splitString(page.getPageIndex());
		int pageIndex;
		for (String pageNumber : pageNumbers) {
			pageIndex = Integer.parseInt(pageNumber) + 1;
			stringPageIndex = stringPageIndex + pageIndex + "-";
		}
		if (stringPageIndex.length() != 0) {
			// Drops the trailing "-" left by the loop. The length check keeps substring from
			// running on an empty string.
			stringPageIndex = stringPageIndex.substring(0, stringPageIndex.length() -1);
		}
		return stringPageIndex ;
	}
	
	/**
	 * With the PageIndex summary, the caption is the one-based indexes in ascending order with
	 * duplicates removed. For example, "5;4;4" becomes "5-6". Otherwise the page name entries are
	 * joined with "-" as they stand.
	 */
	public static String getPageCaptionForDisplay(Page page){
		String captionForDisplay = "";
		if (page.getReaderSettings().getPageCaptionSummary() != null &&
				page.getReaderSettings().getPageCaptionSummary().equals(PageCaptionSummary.PageIndex)) {
			List<String> pageNumbers = splitString(page.getPageIndex());
			SortedSet<Integer> sortedPageIndex = new TreeSet<Integer>();
			for (String pageNumber : pageNumbers) {
				sortedPageIndex.add(Integer.parseInt(pageNumber) + 1);
			}
			
			for (Integer pageIndex : sortedPageIndex) {
				captionForDisplay = captionForDisplay + pageIndex + "-";
			}
			if (captionForDisplay.length() != 0) {
				captionForDisplay = captionForDisplay.substring(0, captionForDisplay.length() -1);
			}
		}else{
			List<String> pageNumbers = splitString(page.getName());
			for (String pageNumber : pageNumbers) {
				captionForDisplay = captionForDisplay + pageNumber + "-";
			}
			if (captionForDisplay.length() != 0) {
				captionForDisplay = captionForDisplay.substring(0, captionForDisplay.length() -1);
			}
		}
		return captionForDisplay ;
	}
	
	/**
	 * Returns one caption entry per frame instead of a joined string. Unlike
	 * getPageCaptionForDisplay, indexes keep their stored order and duplicates stay.
	 */
	public static List<String> getPagesDisplay(Page page) {
		List<String> pagesList = new ArrayList<String>();
		
		if (page.getReaderSettings().getPageCaptionSummary() != null &&
				page.getReaderSettings().getPageCaptionSummary().equals(PageCaptionSummary.PageIndex)) {
			List<String> pageNumbers = splitString(page.getPageIndex());
			SortedSet<Integer> sortedPageIndex = new TreeSet<Integer>();
			for (String pageNumber : pageNumbers) {
				pagesList.add(((Integer) (Integer.parseInt(pageNumber) + 1)).toString());
			}
		}else{
			for (String pageNumber : splitString(page.getName())) {
				pagesList.add(pageNumber);
			}
		}
		
		return pagesList;
	}

	/**
	 * Caption for a single frame of a spread. A null page, null settings or a frameIndex past the
	 * last entry gives "".
	 */
	public static String getPageCaptionForDisplay(Page page, int frameIndex){
		String captionForDisplay = "";

		if (page == null)
			return "";

		ReaderSettings readerSettings = page.getReaderSettings();

		if (readerSettings == null)
			return "";
		
		// Only NullPointerException is caught here. A non-numeric index or a negative frameIndex
		// still throws to the caller.
		try {
			if (readerSettings.getPageCaptionSummary() != null &&
					readerSettings.getPageCaptionSummary().equals(PageCaptionSummary.PageIndex)) {

				List<String> pageNumbers = splitString(page.getPageIndex());
				if (frameIndex < pageNumbers.size())
					captionForDisplay = Integer.toString(Integer.parseInt(pageNumbers.get(frameIndex)) + 1);

			}else{
				List<String> pageNumbers = splitString(page.getName());
				if (frameIndex < pageNumbers.size())
					captionForDisplay = pageNumbers.get(frameIndex);

			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}

		return captionForDisplay ;
	}
	
	/**
	 * Create one bitmap from a list of bitmaps, placed side by side.
	 * 
	 * @param paths List of complete path to bitmaps to concat
	 * @return Concat bitmap
	 */
	public static Bitmap concatBitmaps(List<String> paths) {
		InputStream stream = null;
		BitmapFactory.Options optionsSize = new BitmapFactory.Options();
		optionsSize.inJustDecodeBounds = true;

		int totalWidth = 0;
		int maxHeight = 0;

		// Retrieve size of each bitmap to create destination bitmap
		
		for (String path : paths) {
			try {
				stream = InputStreamFactory.getInstance().createInputStream(path);
				BitmapFactory.decodeStream(stream, null, optionsSize);
				totalWidth += optionsSize.outWidth;
				if (maxHeight < optionsSize.outHeight)
					maxHeight = optionsSize.outHeight;
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + path);
				e.printStackTrace();

			} finally {
				IOUtils.closeQuietly(stream);
			}
		}

		// Create the destination bitmap where to concat the separate bitmaps
		if (totalWidth == 0 || maxHeight == 0) {
			return null;
		}
		Bitmap dest = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.RGB_565);
		// The bitmaps are drawn left to right, each starting where the previous decoded one ended.
		// A source that fails to decode leaves its measured width unused at the right edge.
		Canvas canvas = new Canvas();
		canvas.setBitmap(dest);            
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int xpos = 0;

		// Concat each page
		for (String source : paths) {
			try {
				stream = InputStreamFactory.getInstance().createInputStream(source);
				Bitmap topBitmap = BitmapFactory.decodeStream(stream);
				if (topBitmap != null) {
					canvas.drawBitmap(topBitmap, xpos, 0, paint);
					xpos += topBitmap.getWidth();
					topBitmap.recycle();
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + source);
				e.printStackTrace();

			} finally {
				IOUtils.closeQuietly(stream);
			}
		}
		return dest;
	}
	
	/**
	 * Get the total width and the max height of a list of bitmaps without creating them
	 * 
	 * @param paths List of complete path to bitmaps to concat
	 * @return integer array with two elements. index 0 contains the width and index 1 contains the height
	 */
	public static int[] decodeSizeBitmaps(List<String> paths) {
		// Sums the widths and takes the tallest height using bounds-only decoding, so no pixel
		// memory is allocated. A path that throws adds nothing to either value.
		InputStream stream = null;
		BitmapFactory.Options optionsSize = new BitmapFactory.Options();
		optionsSize.inJustDecodeBounds = true;

		int totalWidth = 0;
		int maxHeight = 0;

		// Retrieve size of each bitmap to create destination bitmap
		for (String path : paths) {
			try {
				stream = InputStreamFactory.getInstance().createInputStream(path);
				BitmapFactory.decodeStream(stream, null, optionsSize);
				totalWidth += optionsSize.outWidth;
				if (maxHeight < optionsSize.outHeight)
					maxHeight = optionsSize.outHeight;
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + path);
				e.printStackTrace();

			} finally {
				IOUtils.closeQuietly(stream);
			}
		}

		return new int[] { totalWidth, maxHeight };
	}
	
	
	/**
	 * Width and height of one image. Both stay 0 if opening the stream throws.
	 */
	public static int[] decodeSizeBitmaps(String path) {
		InputStream stream = null;
		BitmapFactory.Options optionsSize = new BitmapFactory.Options();
		optionsSize.inJustDecodeBounds = true;

		int width = 0;
		int height = 0;

		// Retrieve size of the bitmap
			try {
				stream = InputStreamFactory.getInstance().createInputStream(path);
				BitmapFactory.decodeStream(stream, null, optionsSize);
				width = optionsSize.outWidth;
				height = optionsSize.outHeight;
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + path);
				e.printStackTrace();

			} finally {
				IOUtils.closeQuietly(stream);
			}

		return new int[]{width, height};
	}
	
	
	/**
	 * Create one bitmap from a list of bitmaps, placed side by side.
	 * 
	 * @param paths List of complete path to bitmaps to concat
	 * @param preview Constraint used to adjust the concat bitmap
	 * @return Concat bitmap, could be null if fails
	 */
	public static Bitmap concatBitmaps(List<String> paths, PreviewConstraint preview) {
		// Each decode uses inSampleSize 1 here, so the destination is always full size before the
		// optional exact resize.
		InputStream stream = null;
		BitmapFactory.Options optionsSize = new BitmapFactory.Options();
		optionsSize.inJustDecodeBounds = true;

		int totalWidth = 0;
		int maxHeight = 0;

		// Retrieve size of each bitmap to create destination bitmap
		for (String path : paths) {
			try {
				stream = InputStreamFactory.getInstance().createInputStream(path);
				BitmapFactory.decodeStream(stream, null, optionsSize);
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + path);
				e.printStackTrace();

			} finally {
				IOUtils.closeQuietly(stream);
			}
			totalWidth += optionsSize.outWidth;
			if (maxHeight < optionsSize.outHeight)
				maxHeight = optionsSize.outHeight;
		}
		
		if(Debug.LOGENABLED)
			Log.v("concatBitmaps", totalWidth + "/" + maxHeight);
		
		int size = 0;
		int nextSampleSize = 1;
		float factor = 1;
		
		if(preview != null){
			if(preview.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				size = maxHeight; // limit by height
			} else if(preview.orientation != PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				size = totalWidth; // limit by width
			} else {
				size = Math.max(totalWidth, maxHeight); // limit by width and height (oversize)
			}
			
			// The factor is the ratio of the measured side to the target size, clamped to at least
			// 1 so that images are never enlarged. For example, width 3000 with preview.size 1000
			// gives a factor of 3.
			factor = size * ((float) 1.0 / preview.size);
			if (factor < 1) {
				factor = 1;
			}
		} else {
			Log.w(LOG_TAG, "Preview constraint is null => can't scale preview!");
		}
		
		// avoid div0 error
		if (totalWidth == 0 || maxHeight == 0) {
			// No readable source means no dimensions, so null is returned rather than creating a
			// 0-sized bitmap, which would throw.
			return null;
		}
		
		// Create the destination bitmap where to concat the separate bitmaps
		Bitmap dest = Bitmap.createBitmap(totalWidth / nextSampleSize, maxHeight / nextSampleSize, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas();
		canvas.setBitmap(dest);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int xpos = 0;
		
		// Concat each page
		for (String source : paths) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = nextSampleSize;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			try {
				stream = InputStreamFactory.getInstance().createInputStream(source);
				Bitmap topBitmap = BitmapFactory.decodeStream(stream, null, options);
				if (topBitmap != null) {
					canvas.drawBitmap(topBitmap, xpos, 0, paint);
					xpos += topBitmap.getWidth();
					topBitmap.recycle();
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + source);
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(stream);
			}
		}
		
		// An exact preview scales the whole result so that its constrained side equals
		// preview.size. For example, a destination 2000 wide with size 1000 gives coef 0.5. Adding
		// 0.5 before the int cast rounds to the nearest pixel. The unscaled bitmap is recycled
		// because only the scaled one is returned.
		if(preview!= null && preview.exactly){
			// resize to max size the largest side
			if(size == maxHeight){
				size = dest.getHeight();
			}else
				size = dest.getWidth();
			float coef = 1.0f * preview.size / size;
			Bitmap scaled = Bitmap.createScaledBitmap(dest, (int) ((dest.getWidth() * coef + 0.5f)), (int) ((dest.getHeight() * coef + 0.5f)), true);
			dest.recycle();
			dest = scaled;
		}
		
		return dest;
	}
	
	/**
	 * Create one bitmap from a list of bitmaps, placed side by side.
	 * 
	 * @param paths List of complete path to bitmaps to concat
	 * @param preview Constraint used to adjust the concat bitmap
	 * @param displaySize Display size used to sample each bitmap
	 * @return Concat bitmap, could be null if fails
	 */
	public static Bitmap concatBitmaps(List<String> paths, PreviewConstraint preview, Point displaySize) {
		// Each source gets its own sample size from getScale, stored by position in insampleSize.
		// The concat loop reads it back in the same order, so the paths list must not change in
		// between.
		InputStream stream = null;
		BitmapFactory.Options optionsSize = new BitmapFactory.Options();
		optionsSize.inJustDecodeBounds = true;
		
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = true;
        int[] insampleSize = new int[paths.size()];

		int totalWidth = 0;
		int maxHeight = 0;

		// Retrieve size of each bitmap to create destination bitmap
		int index = 0;
		for (String path : paths) {
			try {
				stream = InputStreamFactory.getInstance().createInputStream(path);
				BitmapFactory.decodeStream(stream, null, optionsSize);
				
				insampleSize[index] = getScale(optionsSize, displaySize);
				decodeOptions.inSampleSize = insampleSize[index];
				IOUtils.closeQuietly(stream);
				stream = InputStreamFactory.getInstance().createInputStream(path);
				BitmapFactory.decodeStream(stream, null, decodeOptions);
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + path);
				e.printStackTrace();

			} finally {
				IOUtils.closeQuietly(stream);
			}
			// These values come from decodeOptions, so the layout is measured at the sampled size
			// of each source.
			totalWidth += decodeOptions.outWidth;
			if (maxHeight < decodeOptions.outHeight)
				maxHeight = decodeOptions.outHeight;
			index ++;
		}
		
		if(Debug.LOGENABLED)
			Log.v("concatBitmaps", totalWidth + "/" + maxHeight);
		
		int size = 0;
		int nextSampleSize = 1;
		float factor = 1;
		
		if(preview != null){
			if(preview.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				size = maxHeight; // limit by height
			} else if(preview.orientation != PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				size = totalWidth; // limit by width
			} else {
				size = Math.max(totalWidth, maxHeight); // limit by width and height (oversize)
			}
			
			factor = size * ((float) 1.0 / preview.size);
			if (factor < 1) {
				factor = 1;
			}
		} else {
			Log.w(LOG_TAG, "Preview constraint is null => can't scale preview!");
		}
		
		// avoid div0 error
		if (totalWidth == 0 || maxHeight == 0) {
			return null;
		}

		// largest power of two below the scale factor
		if (factor <= 1) {
			nextSampleSize = 1;
		} else {

			// Searches for the largest power of two below the factor. Factor 3 checks 2, then 4,
			// and gives 2. Factor 4 stops at 4 and also gives 2. Factor 1.5 gives 1.
			int nextSize = 2;
			while(true) {
				if (factor <= nextSize) {
					nextSampleSize = nextSize / 2;
					break;
				} else {
					nextSize *= 2; // SampleSize only works with power of 2
				}
			}
		}
		
		// Create the destination bitmap where to concat the separate bitmaps
		Bitmap dest = Bitmap.createBitmap(totalWidth / nextSampleSize, maxHeight / nextSampleSize, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas();
		canvas.setBitmap(dest);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int xpos = 0;
		
		canvas.scale(1.0f / nextSampleSize, 1.0f / nextSampleSize);
		// Concat each page
		int sourceI = 0;
		for (String source : paths) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = insampleSize[sourceI];
			options.inJustDecodeBounds = false;
			
			try {
				stream = InputStreamFactory.getInstance().createInputStream(source);
				Bitmap topBitmap = BitmapFactory.decodeStream(stream, null, options);
				if (topBitmap != null) {
					canvas.drawBitmap(topBitmap, xpos, 0, paint);
					xpos += topBitmap.getWidth();
					topBitmap.recycle();
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + source);
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(stream);
			}
			sourceI++;
		}
		
		return dest;
	}
	
	public static int getScale(BitmapFactory.Options options, Point displaySize){
		 int scale = 1;
		   //find a scale that keeps the relationship
		   if (options.outHeight > displaySize.y || options.outWidth > displaySize.x) {
		     // The larger display-relative ratio is not used. Instead, the smaller of the rounded
		     // height and width ratios is kept, so neither side is shrunk more than the other. For
		     // example, height 1600 on 800 gives 2 and width 3000 on 1000 gives 3, so 2 is kept.
		     // Math.round can give 1 for sizes only slightly over the display.
		     scale = Math.round((float) options.outHeight / (float) displaySize.y);
		     final int widthScale = Math.round((float) options.outWidth / (float) displaySize.x);
		     if (scale > widthScale) {
		       scale = widthScale;
		     }
		   }
		   return scale;
	 }
	
	/**
	 * Get the size of the concat bitmap without create it
	 */
	public static Size getSizeOfConcatBitmaps(List<String> paths, PreviewConstraint preview) {
		// Predicts the size the concat would have, using bounds-only decoding so no pixels are
		// loaded. It returns null when nothing could be measured.
		InputStream stream = null;
		BitmapFactory.Options optionsSize = new BitmapFactory.Options();
		optionsSize.inJustDecodeBounds = true;

		int totalWidth = 0;
		int maxHeight = 0;

		// Retrieve size of each bitmap to create destination bitmap
		for (String path : paths) {
			try {
				stream = InputStreamFactory.getInstance().createInputStream(path);
				BitmapFactory.decodeStream(stream, null, optionsSize);
				totalWidth += optionsSize.outWidth;
				if (maxHeight < optionsSize.outHeight)
					maxHeight = optionsSize.outHeight;
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + path);
				e.printStackTrace();

			} finally {
				IOUtils.closeQuietly(stream);
			}
		}
		
		int size = 0;
		int nextSampleSize = 1;
		float factor = 1;
		
		if(preview != null){
			if(preview.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				size = maxHeight; // limit by height
			} else if(preview.orientation != PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				size = totalWidth; // limit by width
			} else {
				size = Math.max(totalWidth, maxHeight); // limit by width and height (oversize)
			}
			
			factor = size * ((float) 1.0 / preview.size);
			if (factor < 1) {
				factor = 1;
			}
		} else {
			Log.w(LOG_TAG, "Preview constraint is null => can't scale preview!");
		}
		
		// avoid div0 error
		if (totalWidth == 0 || maxHeight == 0) {
			return null;
		}

		// largest power of two below the scale factor
		if (factor <= 1) {
			nextSampleSize = 1;
		} else {

			int nextSize = 2;
			while(true) {
				if (factor <= nextSize) {
					nextSampleSize = nextSize / 2;
					break;
				} else {
					nextSize *= 2; // SampleSize only works with power of 2
				}
			}
		}
		
		// Integer truncation matches the division used when creating the destination bitmap. For
		// example, width 3001 with sample size 2 gives 1500.
		float coefFactor = (1.0f/(float)nextSampleSize);
		
		int width = (int) (totalWidth * coefFactor);
		int height = (int) (maxHeight * coefFactor);
		
		if(preview!= null && preview.exactly){
			float coef = 1.0f * preview.size / size;
			width = (int) (totalWidth * coef + 0.5f);
			height = (int) (maxHeight * coef + 0.5f);
		}
		
		return new Size(width, height);
	}
}
