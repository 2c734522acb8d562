package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryGroup;
import com.ralvavan.dp.reader.model.gallery.AVEGallerySort;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class who contains data to show in gallery.
 */
public class GalleryControler {

	private AVEGallery _gallery;

	private int _itemPosition;

	private static GalleryControler _sInstance;

	private Map<String, List<LEImageDescription>> _grouped;

	private List<String> _groups;

	private List<Integer> _groupsSize;

	public static float HEIGHT_DISPLAY;

	public static float WIDTH_DISPLAY;

	/**
	 * Fit size of zoom image in gallery view.
	 */
	public static float MAX_WIDTH = 0;

	private Context _context;

	private int _maxGallerySize;

	private boolean _quitGallery;

	/**
	 * Margin left and right item
	 */
	public static final int ITEM_MARGIN_LEFT_AND_RIGHT = 30;

	/**
	 * Padding color in detail activity
	 */
	public static final int DETAIL_ACTIVITY_PAGER_PADDING = 20;

	/**
	 * Shadow color in detail activity
	 */
	public static final int DETAIL_ACTIVITY_ITEM_SHADOW = 10;

	/**
	 * Spacing item in HorizontalListView
	 */
	public static final int SPACING_ITEM_HLV = 100;

	/**
	 * Galery of already started or not
	 */
	private boolean _galleryLunch;

	/**
	 * Groups are built at once with the first sort type when the gallery is given.
	 */
	private GalleryControler(final Context context, final AVEGallery gallery) {
		_gallery = gallery;
		_itemPosition = 0;
		_grouped = new LinkedHashMap<String, List<LEImageDescription>>();
		_groups = new ArrayList<String>();
		_groupsSize = new ArrayList<Integer>();
		_context = context;
		_maxGallerySize = -1;
		measureMaxItemWidth(_context);
		if (_gallery != null) {
			final String[] types = getSortType();
			if (types != null && types.length > 0) {
				sortBy(types[0]);
			}
		}
	}

	/**
	 * Measure maximal width of item
	 *
	 * @param context
	 * @return the width of item, the position and scale depend of this
	 */
	public static float measureMaxItemWidth(final Context context) {
		final Point size = DeviceUtils.getDisplaySize(context);
		// Display size is refreshed on every call, but MAX_WIDTH is computed only once while it is
		// 0.
		HEIGHT_DISPLAY = size.y;
		WIDTH_DISPLAY = size.x;
		// FIT MAX_WIDTH
		if (MAX_WIDTH == 0) {
			float width = WIDTH_DISPLAY > HEIGHT_DISPLAY ? WIDTH_DISPLAY : HEIGHT_DISPLAY;
			// Two fifths of the longer display side, e.g. 1920x1080 gives 768.
			MAX_WIDTH = (width * 2 / 5);
		}
		return MAX_WIDTH;
	}

	/**
	 * @return the instance of singleton
	 */
	public static GalleryControler getInstance() {
		return _sInstance;
	}

	/**
	 * Throws if no instance exists; a later getInstance(context, gallery) builds a new one.
	 */
	public static void release() {
		_sInstance._context = null;
		_sInstance = null;
	}

	/**
	 * @param context
	 * @param gallery
	 * @return {@link GalleryControler}
	 */
	public static GalleryControler getInstance(final Context context, final AVEGallery gallery) {
		// The first caller's context and gallery win; later arguments are ignored while the
		// instance exists.
		if (_sInstance == null) {
			_sInstance = new GalleryControler(context, gallery);
		}
		return _sInstance;
	}

	/**
	 * @return the gallery
	 */
	public AVEGallery getGallery() {
		return _gallery;
	}

	/**
	 * @param gallery
	 *            the _gallery to set
	 */
	public void setGallery(final AVEGallery gallery) {
		this._gallery = gallery;
	}

	/**
	 * @return position of item in gallery
	 */
	public int getItemPosition() {
		return _itemPosition;
	}

	/**
	 * @param itemPosition
	 *            the _itemPosition to set
	 */
	public void setItemPosition(final int itemPosition) {
		this._itemPosition = itemPosition;
	}

	/**
	 * Get position of item in the gallery
	 *
	 * @param name
	 *            of item
	 * @return the index of this item
	 */
	public int getPositionOf(final String name) {
		return _gallery.getPositionOf(name);
	}

	/**
	 * @return types of sort
	 */
	public String[] getSortType() {
		String[] types = null;
		if (_gallery != null) {
			final List<AVEGallerySort> sorts = _gallery.getSorts();
			// Duplicate sort names are kept once, in first-seen order.
			List<String> sortsString = new ArrayList<String>();
			types = new String[sorts.size()];
			for (AVEGallerySort sort : sorts) {
				if (!sortsString.contains(sort.getName())) {
					sortsString.add(sort.getName());
				}
			}
			// toArray reuses the array only when sizes match; with duplicates a smaller array is
			// returned.
			types = sortsString.toArray(types);
		}
		return types;
	}

	/**
	 * @param sort
	 *            the sort to do
	 */
	public void sortBy(final String sort) {
		if (sort != null) {
			// Unknown or null sort names fall back to sorting by "author".
			AVEGallerySort sortNamed = _gallery.getSortNamed(sort);
			if (sortNamed != null) {
				_gallery.sortImagesBy(sortNamed.getSort());
			} else {
				_gallery.sortImagesBy("author");
			}
		} else {
			_gallery.sortImagesBy("author");
		}
		_grouped = new LinkedHashMap<String, List<LEImageDescription>>();
		final List<LEImageDescription> les = _gallery.getImageCollection();
		List<LEImageDescription> imagesGroup = new ArrayList<LEImageDescription>();
		LEImageDescription previousImage = null;
		if (les.size() > 0) {
			previousImage = les.get(0);
			// / GROUPED BY
			for (LEImageDescription image : les) {
				// Images with no compared value join the current group instead of starting a new
				// one.
				if (_gallery.getDataCompared(previousImage) == null || _gallery.getDataCompared(image) == null) {
					imagesGroup.add(image);
				} else {
					// A new group starts only when the compared value changes between neighbouring
					// images, so grouping needs a sort first.
					if (!_gallery.getDataCompared(previousImage).equals(_gallery.getDataCompared(image))) {
						if (imagesGroup.size() > 0) {
							_grouped.put(_gallery.getDataCompared(previousImage), imagesGroup);
						}
						imagesGroup = new ArrayList<LEImageDescription>();
					}
					imagesGroup.add(image);
				}
				previousImage = image;
			}
			if (imagesGroup != null) {
				_grouped.put(_gallery.getDataCompared(previousImage), imagesGroup);
			}
			// cache group keys and sizes
			_groups.clear();
			_groups.addAll(getGroupKeys());
			_groupsSize.clear();
			_groupsSize.addAll(getGroupSizes());
		}
	}

	/**
	 * @return size of every group in pixels
	 */
	public List<Integer> getGroupSizes() {
		List<Integer> size = new ArrayList<Integer>();
		for (Map.Entry<String, List<LEImageDescription>> entry : _grouped.entrySet()) {
			size.add(getSizeOfGroup(_grouped.get(entry.getKey())));
		}
		return size;
	}

	/**
	 * @param key
	 * @return size of group
	 */
	public int getSizeOfGroup(final String key) {
		float sum = 0;
		// Before the cache is filled, the size is computed directly.
		if (_groupsSize.size() < 1) {
			sum = getSizeOfGroup(_grouped.get(key));
		} else {
			sum = _groupsSize.get(_groups.indexOf(key));
		}
		return (int) sum;
	}

	/**
	 * @param list
	 * @return sum of images width in list
	 */
	public Integer getSizeOfGroup(final List<LEImageDescription> list) {
		float sum = 0;
		if (list != null) {
			for (LEImageDescription image : list) {
				// first and last items of the gallery get a smaller margin
				if (getPositionOf(image.getDisplayName()) == 0 || getPositionOf(image.getDisplayName()) == getImagesCount() - 1) {
					// Item width is MAX_WIDTH scaled by its gallery scale over the largest scale,
					// e.g. 768 at half the max scale gives 384, plus 50 spacing and 30 margin.
					sum += (MAX_WIDTH * (image.getGalleryScale() / _gallery.getMaxGalleryScale())) + SPACING_ITEM_HLV / 2 + ITEM_MARGIN_LEFT_AND_RIGHT;
				} else {
					sum += (MAX_WIDTH * (image.getGalleryScale() / _gallery.getMaxGalleryScale())) + SPACING_ITEM_HLV + ITEM_MARGIN_LEFT_AND_RIGHT;
				}
			}
		}
		return (int) sum;
	}

	public float getMaxGalleryScale() {
		return _gallery.getMaxGalleryScale();
	}

	/**
	 * @param key
	 * @return group description matching the key
	 */
	public AVEGalleryGroup getGroupOfKey(final String key) {
		int index = getGroupKeys().indexOf(key);
		List<?> groupsOrdered = _gallery.getGalleryDescription().getGroups();
		int numberGroups = _gallery.getGalleryDescription().getGroups().size();
		// Modulo wraps group descriptions, so more data groups than descriptions reuse them in
		// order; zero descriptions throws.
		int position = index % numberGroups;
		return (AVEGalleryGroup) groupsOrdered.get(position);
	}

	/**
	 * @return _groups
	 */
	public List<String> getGroups() {
		return _groups;
	}

	/**
	 * @return keys of the groups
	 */
	public List<String> getGroupKeys() {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, List<LEImageDescription>> entry : _grouped.entrySet()) {
			list.add(entry.getKey());
		}
		return list;
	}

	/**
	 * @return list of LEImageDescription corresponding to key
	 */
	public List<LEImageDescription> getLEOfKey(final String key){
		return _grouped.get(key);
	}

	/**
	 * @param name
	 * @return group of item
	 */
	public AVEGalleryGroup getGroupOfItem(final String name) {
		return _gallery.getGroupOf(name);
	}

	/**
	 * @return height of groups
	 */
	public int getGroupHeight() {
		return _gallery.getGalleryDescription().getGroupsHeight();
	}

	/**
	 * @return count of images in gallery
	 */
	public int getImagesCount() {
		return _gallery.getImageCollection().size();
	}

	/**
	 * @param index
	 * @return position of group where is index || -1
	 */
	public int getGroupPosition(final int index) {
		return _groups.indexOf(_gallery.getDataCompared(_gallery.getImageCollection().get(index)));
	}

	/**
	 * @param group
	 *            index of the group
	 * @param position
	 *            position of the item in the gallery
	 * @return distance to scroll in pixels
	 */
	public int getDistanceToSroll(final int group, final int position) {
		measureMaxItemWidth(_context);// refresh display size
		int i = 0;
		float width = 0;
		float distance = 0;
		// The first and last images never need a scroll.
		if (position == 0 || position == getImagesCount() - 1) {
			return 0;
		}
		List<LEImageDescription> list = _grouped.get(_gallery.getDataCompared(_gallery.getImageCollection().get(position)));
		float groupWidth = _groupsSize.get(group);
		if (list != null) {
			for (i = 0; i < list.size(); i++) {
				LEImageDescription image = list.get(i);
				if (image.equals(_gallery.getImageCollection().get(position))) {
					break;
				}
				if (getPositionOf(list.get(i).getDisplayName()) == 0 || getPositionOf(list.get(i).getDisplayName()) == getImagesCount() - 1) {
					distance += (MAX_WIDTH * (list.get(i).getGalleryScale() / _gallery.getMaxGalleryScale())) + SPACING_ITEM_HLV / 2 + ITEM_MARGIN_LEFT_AND_RIGHT;
				} else {
					distance += (MAX_WIDTH * (list.get(i).getGalleryScale() / _gallery.getMaxGalleryScale())) + SPACING_ITEM_HLV + ITEM_MARGIN_LEFT_AND_RIGHT;
				}
			}
			// i points at the target image, or past the list if not found, which throws here.
			width = (int) (MAX_WIDTH * (list.get(i).getGalleryScale() / _gallery.getMaxGalleryScale()) + ITEM_MARGIN_LEFT_AND_RIGHT);
			distance += SPACING_ITEM_HLV / 2;
		}
		// Groups in the second half measure from the group's far end instead of its start.
		if (group > _groups.size() / 2) {
			distance = Math.abs(groupWidth - (width + distance));
			if (position > _gallery.getImageCollection().size() / 2) {
				distance = -distance;
			}
		} else if (group == 1 && _groups.size() < 3) {
			distance = -distance;
		}
		if (position <= _gallery.getImageCollection().size() / 2 && group > _groups.size() / 2 && WIDTH_DISPLAY < groupWidth) {
			distance = -(groupWidth - WIDTH_DISPLAY - SPACING_ITEM_HLV / 2);
		} else if (position > _gallery.getImageCollection().size() / 2 && group <= _groups.size() / 2 && WIDTH_DISPLAY < groupWidth) {
			distance = (groupWidth - WIDTH_DISPLAY - SPACING_ITEM_HLV / 2);
		} else if (position > _gallery.getImageCollection().size() / 2 && group <= _groups.size() / 2) {
			distance = -(WIDTH_DISPLAY - (groupWidth - distance));
		}
		return (int) distance;
	}

	/**
	 * @param position
	 * @return size of group in pixels
	 */
	public int getSizeOfGroup(final int position) {
		return _groupsSize.get(position);
	}

	/**
	 * @return context
	 */
	public Context getContext() {
		return _context;
	}

	/**
	 * @param context
	 */
	public void setContext(final Context context) {
		_context = context;
	}

	/**
	 * @return max size of scroll
	 */
	public int getSizeMaxOfScroll() {
		// The sum starts from the initial -1 and is cached, so it is computed once and ends one
		// below the total.
		if (_maxGallerySize < 0) {
			for (int size : _groupsSize) {
				_maxGallerySize += size;
			}
		}
		return _maxGallerySize;
	}

	public void galleryActivityRun() {
		_galleryLunch = true;
	}

	public void galleryActivityFinish() {
		_galleryLunch = false;
	}

	public boolean isGalleryActivityRun() {
		return _galleryLunch;
	}

	public void notQuitGallery() {
		this._quitGallery = false;
	}

	public void quitGallery() {
		this._quitGallery = true;
	}

	public boolean isGalleryQuitted() {
		return this._quitGallery;
	}

	public void sortByDefault() {
		String[] types = getSortType();
		if (types != null && types.length > 0) {
			sortBy(types[0]);
		}
	}
}
