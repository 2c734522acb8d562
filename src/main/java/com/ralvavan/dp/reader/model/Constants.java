/*
 * Gathers the model's shared helpers: static parsers that turn attribute strings into float, int,
 * boolean and color values and fall back to a default instead of throwing, enums that map numeric
 * or text codes to constants, and double-based geometry types. Rect.rectFromXML ties these
 * together by reading DOM attributes through attributeValue and parseFloat. Most enum lookups
 * return a fixed constant for an unknown code rather than failing. Rect methods differ in what
 * they change: intersect overwrites its argument and set overwrites this rect, while union, scale
 * and addMargin return new instances.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Node;

public class Constants {

	// HELPERS
	// --------------------------------------------------------------

	public static float parseFloat(String toParse) {
        // Null, empty or unparsable input returns -1, so a missing value and a parsed "-1" give
        // the same result; a bad number is also logged with its stack trace.
        float value = -1;
		try {
            if (toParse != null && toParse.length() != 0) {
                value = Float.parseFloat(toParse);

            }
        } catch (NumberFormatException e) {
			Log.e("AVEDocumentParser", e.toString());
			e.printStackTrace();
		}

		return value;
	}

	public static float parseFloat(String toParse, float defValue) {
        // Same rules as the one-argument version, except that null, empty or unparsable text
        // yields defValue.
        float value = defValue;
		try {
            if (toParse != null && toParse.length() != 0) {
                value = Float.parseFloat(toParse);

            }
        } catch (NumberFormatException e) {
			Log.e("AVEDocumentParser", e.toString());
			e.printStackTrace();
		}

		return value;
	}

	public static int parseColor(String toParse, int defaultValue) {

		int value = defaultValue;
		try {
			/*
			 * If there are 8 Hexa characters, transform to an ARGB color (AARRGGBB). If there are 6, transform to RGB
			 * (FFRRGGBB). Otherwise keep the default value.
			 */
			if (toParse.length() == 9) {
				// Hex digits 7-8, which hold the alpha, move to the top byte and digits 1-6 fill
				// RGB; index 0 is skipped without being checked. "#11223344" gives 0x44112233.
				int alpha = (Integer.parseInt(toParse.substring(7, 9), 16) & 0x000000FF) << 24;
				value = alpha | (Integer.parseInt(toParse.substring(1, 7), 16) & 0x00FFFFFF);
			} else if (toParse.length() == 7) {
				// Six hex digits get full opacity: "#112233" gives 0xFF112233.
				int alpha = 255 << 24;
				value = alpha | (Integer.parseInt(toParse.substring(1, 7), 16) & 0x00FFFFFF);
			}
		} catch (Exception e) {
			// Catching Exception also covers a null string, whose length() call throws, so null
			// yields defaultValue.
			Log.e("Constants", "Can't parse color: " + toParse);
			e.printStackTrace();
		}
		return value;
	}

	public static int parseInt(String toParse) {
		// Unlike parseFloat, a failure is logged only as a warning with no stack trace; null,
		// empty or unparsable input returns -1.
		try {
            if (toParse != null && toParse.length() != 0) {
                return Integer.parseInt(toParse);
            }
		} catch (NumberFormatException e) {
			Log.w("AVEDocumentParser", e.toString());
		}
		return -1;
	}

	public static int parseInt(String toParse, int defaultValue) {
		// Null, empty or unparsable input returns defaultValue.
		try {
			if (toParse != null && toParse.length() != 0) {
				return Integer.parseInt(toParse);
			}
		} catch (NumberFormatException e) {
			Log.w("AVEDocumentParser", e.toString());
		}
		return defaultValue;
	}

	public static boolean parseBoolean(String value) {
		boolean result = false;
		try {
			// A single character is read as a digit: "1" is true and any other digit false, while
			// a non-digit such as "y" throws and is caught, leaving false. Longer text is true
			// only when it is exactly "true" (case-sensitive), and null is false.
			if (value != null && value.length() == 1) {
				result = (Integer.parseInt(value) == 1) ? true : false;
			} else {
				result = "true".equals(value);
			}
		} catch (Exception e) {
			Log.e("AVEDocumentParser", e.toString());
			e.printStackTrace();
		}

		return result;
	}

	public static boolean parseBoolean(String value, boolean defaultValue) {
		boolean result = defaultValue;

		// Only one-character values are examined: any non-zero digit gives true and "0" gives
		// false. A non-digit single character, null, or longer text such as "true" leaves
		// defaultValue.
		if (value != null && value.length() == 1) {
			try {
				result = (Integer.parseInt(value) == 0) ? false : true;
			} catch (Exception e) {
				Log.e("AVEDocumentParser", e.toString());
				e.printStackTrace();
			}
		}

		return result;
	}

	public static String attributeValue(Node parent, String name) {
		// getAttributes() is null for DOM nodes that are not elements, so such nodes, and elements
		// that lack the attribute, give null.
		if (parent.getAttributes() != null) {
			Node node = parent.getAttributes().getNamedItem(name);
			if (node != null) {
				return node.getNodeValue();
			}
		}
		return null;
	}

	
	/**
	 * convert a Rect to a RectF
	 * 
	 * @param rect
	 * @return a RectF
	 */
	public static RectF convertToAndroidRect(Rect rect) throws IllegalArgumentException {
		// A null rect is reported as IllegalArgumentException. A null origin or size inside it is
		// swallowed, and the method then returns null.
		RectF result = null;
		// RectF takes left, top, right, bottom, so right and bottom are built by adding width and
		// height to the origin.
		try {
			result = new RectF((float) rect.origin.x, (float) rect.origin.y, (float) rect.origin.x + (float) rect.size.width, (float) rect.origin.y
					+ (float) rect.size.height);

		} catch (NullPointerException e) {
			if (rect == null) {
				throw new IllegalArgumentException(" com.ralvavan.dp.model.Constants#convertToAndroidRect(Rect input) => input can't be null !", e);
			}
		}
		return result;

	}

	/**
	 * convert a RGBA to ARGB color
	 * 
	 * @param rgbaColor a RGBA color
	 * @return the ARGB color, or the input unchanged when it can't be converted
	 */
	public static String RGBAtoARGB(String rgbaColor) {
		// RGBA "#11223344" becomes ARGB "#44112233" by moving the last two characters in front of
		// the six color characters. An eight-character string without '#' gets one prepended and
		// goes through the recursive call. Null, empty text and other lengths are returned
		// unchanged.
		if (!TextUtils.isEmpty(rgbaColor)) {
			if (rgbaColor.length() == 9) {
				StringBuilder builder = new StringBuilder();
				builder.append("#");
				builder.append(rgbaColor.substring(7));
				builder.append(rgbaColor.subSequence(1, 7));
				return builder.toString();
			} else if (rgbaColor.length() == 8 && !rgbaColor.startsWith("#"))
				return RGBAtoARGB("#" + rgbaColor);
		}
		return rgbaColor;
	}

	// UTILS OBJECT
	// --------------------------------------------------------------

    public static enum ReadingZoneType {

        ReadingZoneTypeImage(600), ReadingZoneTypeText(610), ReadingZoneTypeTitle(604);

        private int readingZoneType;

        private ReadingZoneType(int type) {
            this.readingZoneType = type;
        }

        public static ReadingZoneType getReadingZoneType(int type) {
            // Only 604 and 600 are matched, so every other code, not just 610, gives
            // ReadingZoneTypeText.
            switch (type) {
                case 604:
                    return ReadingZoneTypeTitle;
                case 600:
                    return ReadingZoneTypeImage;
                default:
                    return ReadingZoneTypeText;
            }

        }

        public int getReadingZoneType() {
            return readingZoneType;
        }
    }

    public static enum FileSourceType implements Cloneable, Serializable {

        QPS(850), File(851), MediaList(852), URL(853), Folder(854), Flux(855);

        private static final long serialVersionUID = 1L;

        private int _fileSourceType;

        private FileSourceType(int type) {
            this._fileSourceType = type;
        }

        public static FileSourceType getFileSourceType(int type) {
            // Each of 850-855 maps back to its own constant, so
            // getFileSourceType(t.getFileSourceType()) returns t. Code 0 also means File, and any
            // unknown code falls back to URL.
            switch (type) {
                case 850:
                    return QPS;
                case 0:
                case 851:
            		return FileSourceType.File;
                case 852:
                    return MediaList;
                case 853:
                    return URL;
                case 854:
                    return Folder;
                case 855:
                    return Flux;
                default:
                    return URL;
            }

        }

        public int getFileSourceType() {
            return this._fileSourceType;
        }
    }

	public static enum PageDisplay {

		
		PageDisplayDefault(0),
		PageDisplayFillWithoutScroll(1),
		PageDisplayFill(920), PageDisplayFit(921), PageDisplaySmartFitCenter(922), PageDisplaySmartFit(923), PageDisplaySmartFill(924),
		PageDisplayFullscreen(-900);

		private int _value;

		private PageDisplay(int value) {
			this._value = value;
		}

		public static PageDisplay getPageDisplay(int value) {
			PageDisplay result = PageDisplayDefault;
			// Only 920-924 are recognised; any other value, including 1 and -900, yields
			// PageDisplayDefault.
			switch (value) {
			case 920:
				result = PageDisplayFill;
				break;
			case 921:
				result = PageDisplayFit;
				break;
			case 922:
				result = PageDisplaySmartFitCenter;
				break;
			case 923:
				result = PageDisplaySmartFit;
				break;
			case 924:
				result = PageDisplaySmartFill;
				break;
			}
			return result;
		}

		/** @return true for the smart fit modes **/
		public static boolean isSmart(PageDisplay pageDisplay) {
			// PageDisplaySmartFill is not counted here, only the two SmartFit variants.
			return pageDisplay == PageDisplay.PageDisplaySmartFitCenter || pageDisplay == PageDisplay.PageDisplaySmartFit;
		}

		public static int getValue(PageDisplay pageDisplay) {
			int result = 0;
			// The static getValue covers only 920-923. PageDisplaySmartFill,
			// PageDisplayFillWithoutScroll, PageDisplayFullscreen and the default all give 0. The
			// instance getValue returns the stored code instead, for example 924 for
			// PageDisplaySmartFill.
			switch (pageDisplay) {
			case PageDisplayFill:
				result = 920;
				break;
			case PageDisplayFit:
				result = 921;
				break;
			case PageDisplaySmartFitCenter:
				result = 922;
				break;
			case PageDisplaySmartFit:
				result = 923;
				break;
			default:
				result = 0;
				break;
			}
			return result;
		}

		public int getValue() {
			return _value;
		}
	}

    public static enum PageCaptionSummary {

        PageIndex(900), PageName(911);

        private int _pageCaptionSummary;

        private PageCaptionSummary(int type) {
            this._pageCaptionSummary = type;
        }

        public static PageCaptionSummary getPageCaption(int type) {
            // Anything other than 911 gives PageIndex.
            switch (type) {
                case 911:
                    return PageName;
                case 900:
                    return PageIndex;
                default:
                    return PageIndex;
            }
        }

        public int getPageCaptionSummary() {
            return this._pageCaptionSummary;
        }
    }

	
	public static enum MediaType {
		MediaTypeSound(1000), MediaTypeVideo(1001), MediaTypeImage(1002);

		private int mediaType;

		private MediaType(int mediaType) {
			this.mediaType = mediaType;
		}

		public static MediaType getMediaType(int mediaType) {

			// Codes outside 1000-1002 fall back to MediaTypeImage.
			switch (mediaType) {
			case 1000:
				return MediaTypeSound;
			case 1001:
				return MediaTypeVideo;
			case 1002:
				return MediaTypeImage;
			}
			return MediaTypeImage;
		}

		public int getMediaType() {
			return mediaType;
		}
	}

	public static enum ReaderType {
		/**
		 * ReaderTypeMag has two aliases, "Mag" and "magazine"; getReaderType() returns only the
		 * first of them.
		 */
		ReaderTypePdf("PDF"), ReaderTypeMag("Mag", "magazine"), ReaderTypeReflowHTML("reflowHTML"), ReaderTypeReflowNextgen("webReflow");

		private String[] readerTypes;

		private ReaderType(String... readerTypes) {
			this.readerTypes = readerTypes;
		}

		public static boolean isReaderType(String tested, ReaderType readerType) {
			// tested is compared against every alias of readerType, so "magazine" matches
			// ReaderTypeMag.
			for (String type : readerType.getReaderTypes()) {
				if (type.equals(tested)) {
					return true;
				}
			}

			return false;
		}

		public static ReaderType getReaderType(String readerType) {
			// A switch on a String calls hashCode, so a null argument throws NullPointerException;
			// unknown text falls back to ReaderTypePdf.
			switch (readerType) {
			case "PDF":
				return ReaderTypePdf;
			case "Mag":
				return ReaderTypeMag;
			case "magazine":
				return ReaderTypeMag;
			case "reflowHTML":
				return ReaderTypeReflowHTML;
			case "webReflow":
				return ReaderTypeReflowNextgen;
			}
			return ReaderTypePdf;
		}

		public String getReaderType() {
			return readerTypes[0];
		}

		public String[] getReaderTypes() {
			return readerTypes;
		}
	}

	public static enum AVEDocumentType {
		AVEDocumentTypePdf("PDF"), AVEDocumentTypeMag("Mag"), AVEDocumentTypeReflow("Reflow");

		private String documentType;

		private AVEDocumentType(String documentType) {
			this.documentType = documentType;
		}

		public String getDocumentType() {
			return documentType;
		}
	}

	// GEOMETRY
	// --------------------------------------------------------------

	public static class Point implements Cloneable, Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Coordinates are public doubles, and Rect writes to them directly.
		 */
		public double x;
		public double y;

		public Point() {
			this.x = 0;
			this.y = 0;
		}

		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * The Android point's int coordinates are widened to double.
		 */
		public Point(android.graphics.Point point) {
			this.x = point.x;
			this.y = point.y;
		}

		public Point(Point point) {
			this.x = point.x;
			this.y = point.y;
		}

		public String toString() {
			return "Point [x=" + x + ", y=" + y + "]";
		}

		public Object clone() {
			Point clonedPoint = null;
			try {
				// Point holds only primitives, so the field copy made by Object.clone is already
				// independent of the original.
				clonedPoint = (Point) super.clone();

			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return clonedPoint;
		}
	}

	public static class Size implements Cloneable, Serializable, Parcelable {
		private static final long serialVersionUID = 1L;
		public double width;
		public double height;

		public Size(double width, double height) {
			this.width = width;
			this.height = height;
		}

		public String toString() {
			return "Size [width=" + width + ", height=" + height + "]";
		}

		public Size clone() {
			Size size = null;
			try {
				size = (Size) super.clone();

			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			return size;

		}
		
		public boolean hasSimilarRatio (Size toCompareSize){
            // Compares height/width ratios with a tolerance of 0.1. For example, 100x200 (2.0) and
            // 110x215 (about 1.955) differ by about 0.045, so they count as similar.
            float epsilon = 0.1f;
			
			double originalRatio = this.height / this.width;
			double newRatio = toCompareSize.height / toCompareSize.width;
			
			return (Math.abs(originalRatio - newRatio) < epsilon);
		}
		
		public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {  
	        public Size createFromParcel(Parcel in) {
	            return new Size(in);   
	        }  
	  
	        public Size[] newArray(int size) {  
	            return new Size[size];  
	        } 

	    };
	    
	    /**
	     * Fields are read in the order writeToParcel writes them, width then height; changing one
	     * order without the other would swap the two values.
	     */
	    private Size(Parcel in) {
	    	width = in.readDouble();
	    	height = in.readDouble();
	    }
	  
	    @Override public int describeContents() {  
	    	return 0;  
	    } 
	  
	    @Override  
	    public void writeToParcel(Parcel out, int additionalFlags) {  
	        out.writeDouble(width);
	        out.writeDouble(height);
	    }

        public void set(double wd, double ht)
        {
            width = wd;
            height = ht;
        }
	    
	};

	/**
	 * Axis-aligned rectangle stored as a top-left origin plus a size, with right and bottom
	 * derived from them.
	 */
	public static class Rect implements Cloneable, Serializable {
		private static final long serialVersionUID = 1L;
		public Point origin;
		public Size size;

		public Rect() {
			// Allocates origin and size because set, intersect and rectFromXML write into them
			// field by field.
			origin = new Point(0, 0);
			size = new Size(0, 0);
		}

		public Rect(Point origin, Size size) {
			// Keeps the given objects rather than copies, so later changes to them show through
			// this rect.
			this.origin = origin;
			this.size = size;
		}

		public Rect(double x, double y, double width, double height) {
			this.origin = new Point(x, y);
			this.size = new Size(width, height);
		}

		public Rect(RectF f) {
			this.origin = new Point(f.left, f.top);
			this.size = new Size(f.width(), f.height());
		}

		public Rect(Rect r) {
			// Builds a new Point and Size so that the copy shares nothing with r.
			this.origin = new Point(r.origin.x, r.origin.y);
			this.size = new Size(r.size.width, r.size.height);
		}

		public static Rect rectFromXML(Node node) {
			Rect rect = new Rect();
			// A missing or unparsable attribute leaves -1 from parseFloat, not 0.
			rect.origin.x = parseFloat(attributeValue(node, "x"));
			rect.origin.y = parseFloat(attributeValue(node, "y"));
			rect.size.width = parseFloat(attributeValue(node, "width"));
			rect.size.height = parseFloat(attributeValue(node, "height"));
			return rect;
		}

		public double left() {
			return origin.x;
		}

		public double right() {
			return origin.x + size.width;
		}

		public double top() {
			return origin.y;
		}

		public double bottom() {
			return origin.y + size.height;
		}

		/**
		 * Writes the result into other and leaves this rect unchanged. With no overlap, other is
		 * zeroed.
		 */
		public void intersect(Constants.Rect other) {
			// Example: this (0,0,10,10) with other (5,5,10,10) sets other to origin (5,5) and size
			// 5x5. Rects that only touch still pass isIntersect and end with a zero width or
			// height.
			if (isIntersect(other)) {
				double x1 = Math.max(origin.x, other.origin.x);
				double y1 = Math.max(origin.y, other.origin.y);

				double x2 = Math.min(origin.x + size.width, other.origin.x + other.size.width);
				double y2 = Math.min(origin.y + size.height, other.origin.y + other.size.height);

				other.origin.x = x1;
				other.origin.y = y1;

				other.size.width = x2 - x1;
				other.size.height = y2 - y1;
			} else {
				other.origin.x = 0;
				other.origin.y = 0;
				other.size.width = 0;
				other.size.height = 0;
			}
		}

		public boolean isIntersect(Rect other) {

			// The comparisons are strict, so rects that only share an edge still count as
			// intersecting.
			if (other.origin.x > origin.x + size.width || other.origin.x + other.size.width < origin.x || other.origin.y > origin.y + size.height
					|| other.origin.y + other.size.height < origin.y) {
				return false;
			}

			return true;
		}

		public boolean isEqual(Constants.Rect other) {
			return (other.origin.x == origin.x && other.origin.y == origin.y && other.size.width == size.width && other.size.height == size.height);
		}

		public Point getCenter() {
			return new Point(origin.x + size.width / 2, origin.y + size.height / 2);
		}

		public boolean contains(Point point) {
			// The bounds are inclusive on all four sides.
			if (point.x >= origin.x && point.x <= origin.x + size.width && point.y >= origin.y && point.y <= origin.y + size.height) {
				return true;
			}

			return false;
		}

		public boolean contains(float x1, float y1, float x2, float y2) {
			// True only when both (x1,y1) and (x2,y2) lie inside the inclusive bounds.
			if (x1 >= origin.x && x1 <= origin.x + size.width && y1 >= origin.y && y1 <= origin.y + size.height && x2 >= origin.x && x2 <= origin.x + size.width
					&& y2 >= origin.y && y2 <= origin.y + size.height) {
				return true;
			}

			return false;
		}

		public Constants.Rect union(Rect rect) {
			// Returns the bounding box of both rects: (0,0,10,10) with (5,5,10,10) gives
			// (0,0,15,15).
			double x1 = Math.min(left(), rect.left());
			double x2 = Math.max(right(), rect.right());
			double y1 = Math.min(top(), rect.top());
			double y2 = Math.max(bottom(), rect.bottom());

			return new Constants.Rect(x1, y1, x2 - x1, y2 - y1);
		}

		public Constants.Rect scale(double factor) {
			// The origin is scaled too, so the rect moves relative to (0,0): (1,2,3,4) scaled by 2
			// gives (2,4,6,8).
			double x = origin.x * factor;
			double y = origin.y * factor;
			double w = size.width * factor;
			double h = size.height * factor;

			return new Constants.Rect(x, y, w, h);
		}

		public double percentSurface(Rect range) {
			// range is copied into tmp because intersect overwrites its argument; this rect is
			// left unchanged.
			Rect tmp = new Rect();
			tmp.set(range);

			this.intersect(tmp);

			double surface = this.size.height * this.size.width;
			double commonSurface = tmp.size.width * tmp.size.height;

			// Example: this (0,0,10,10) and range (5,5,10,10) overlap in 5x5, so the result is 25
			// / 100 * 100 = 25 percent. The share is measured against this rect's area, not
			// range's.
			return (commonSurface / surface) * 100;
		}

		/**
		 * Add a margin to a rect and return as a new instance.
		 * 
		 * @param margin
		 * @return the rect with the added margin
		 */
		public Rect addMargin(float margin) {
			// Example: a margin of 2 on (10,10,20,20) gives (8,8,24,24); a negative margin shrinks
			// the rect.
			Rect result = new Rect();
			result.origin.x = origin.x - margin;
			result.origin.y = origin.y - margin;
			result.size.width = size.width + margin * 2;
			result.size.height = size.height + margin * 2;
			return result;
		}

		public String toString() {
			// Includes hashCode(), which Rect does not override, so the text identifies the
			// instance rather than only its values.
			return "Rect(" + hashCode() + ") : Rect [origin=" + origin + ", size=" + size + "]";
		}

		public RectF toRectF() {
			return new RectF((float) origin.x, (float) origin.y, (float) (origin.x + size.width), (float) (origin.y + size.height));
		}

		public Object clone() {
			Rect clonedRect = null;
			try {
				clonedRect = (Rect) super.clone();

			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			// super.clone copies only references, so origin and size are cloned separately to keep
			// the copy independent.
			if (origin != null) {
				clonedRect.origin = (Point) origin.clone();
			}
			if (size != null)
				clonedRect.size = size.clone();
			return clonedRect;
		}

		/**
		 * check if the rectangle has no area. Note: it will return true even if the rectangle position (and/or origin) is undefined.
		 * You can not use this method for that check.
		 * 
		 * @return true if the width or the height of this rectangle is not greater than zero, false if both are greater than zero.
		 */
		public boolean isEmpty() {
			return size.width <= 0 || size.height <= 0;
		}

		/**
		 * check if this rectangle has relative values or absolute (view size) values.
		 * 
		 * @return true if both width and height are at most 5 in absolute value, false otherwise.
		 */
		public boolean isRelative() {
			// Example: width 0.5 and height 0.8 count as relative, while a width of 6 makes the
			// rect absolute.
			return Math.abs(size.width) <= 5 && Math.abs(size.height) <= 5;
		}

		public void set(Rect rect) {
			// Values are copied into the existing origin and size, so objects passed in through
			// the Rect(Point, Size) constructor change too.
			origin.x = rect.origin.x;
			origin.y = rect.origin.y;

			size.width = rect.size.width;
			size.height = rect.size.height;
		}

		/**
		 * Unlike setByPoints, x2 and y2 are stored directly as width and height.
		 */
		public void set(int x1, int y1, int x2, int y2) {
			origin.x = x1;
			origin.y = y1;

			size.width = x2;
			size.height = y2;
		}

		public void setByPoints(int x1, int y1, int x2, int y2) {
			origin.x = x1;
			origin.y = y1;

			// The corners are turned into a size: (2,3) to (10,13) gives width 8 and height 10.
			size.width = x2 - x1;
			size.height = y2 - y1;
		}
	}
}
